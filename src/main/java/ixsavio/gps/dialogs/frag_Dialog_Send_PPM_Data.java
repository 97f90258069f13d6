/*
 * Lets the user copy chosen flight properties from one route point to other points of the same
 * route. The static route and point indexes must be set through init before the dialog is shown.
 * onCreateDialog then builds an expandable list with a property group and a target-point group,
 * and each row keeps its own "0"/"1" check flag in its map. Row taps and the spinner-driven action
 * button only flip those flags. The positive button reads them, writes the checked properties from
 * the source point into each checked target, sets the LZP again and refreshes either the route
 * screen or the map.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

public class frag_Dialog_Send_PPM_Data extends DialogFragment
{
    /**
     * Index of the source point inside its route, shared by every instance of the dialog. It is
     * read for the title, the similar-height filter and the copy, so it must stay a valid index
     * until the positive button runs.
     */
    static int num_ppm; //номер пп в маршруте
    /**
     * Index into gps_Map.routes of the route being edited; set together with num_ppm through init.
     */
    static int num_rou; //нимер маршрута
    /**
     * Two child lists: index 0 holds the twelve property rows, whose positions are tied one to one
     * to PPM fields when copying, and index 1 holds the other points of the route. Each row map
     * stores its check state under "check" as ZERO or ONE.
     */
    ArrayList<ArrayList<Map<String, String>>> childData;
    ArrayList<Map<String, String>> groupData;
    ExpandableListView elv;
    SimpleExpandableListAdapter elvAdapter;
    /**
     * Scratch variable reused while filling the lists; a fresh HashMap is assigned before each
     * row, so no two rows share a map.
     */
    Map<String, String> m;
    /**
     * Check flags are strings and are tested with contains rather than equals, which works because
     * only these two single-character values are ever stored.
     */
    static final String
            ZERO = "0",
            ONE = "1";
    Spinner sp_Act;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Получим доступ к разметке окна
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Serves only as the parent for inflation, so the root's layout params can be resolved;
        // the inflated view is not attached to it.
        LinearLayout ll = new LinearLayout(getActivity());
        //Получим диалоговое окно
        @SuppressLint("InflateParams") View dv = inflater.inflate(R.layout.dialog_send_ppm_data, ll, false);
        // The dialog content gets a minimum height of 90% of the visible window frame, e.g. a
        // 1000-pixel frame gives a 900-pixel minimum.
        Rect rect = new Rect();
        //получим размер рабочей области экрана
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //установим размеры диалогового окна
        dv.setMinimumHeight((int) (rect.height() * 0.9f));

        //Спинер - добавим адаптер, установим позицию
        sp_Act = dv.findViewById(R.id.sp_Action);
        // Action entries are coloured in three bands that match the list groups. Positions 0–3 act
        // on the property group and share its blue, 4–8 act on the point group and share its
        // yellow, and 9 onward (collapsing the lists) are orange.
        sp_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_Act_in_Send_Data_PPM))
        {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent)
            {
                //вызываем реализацию от предка
                convertView = super.getView(position, convertView, parent);
                //устаннавливаем размер
                ((TextView) convertView).setTextSize(18);

                //устанавливаем цвет
                if (position < 4)
                    ((TextView) convertView).setTextColor(Color.rgb(0, 128, 255));
                else
                    if (position < 9)
                        ((TextView) convertView).setTextColor(Color.YELLOW);
                    else
                        ((TextView) convertView).setTextColor(0xFFFF8000);

                return convertView;
            }

            // Drop-down rows are built through the same base getView, with larger text and the
            // same colour bands.
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
            {
                //вызываем реализацию от предка
                convertView = super.getView(position, convertView, parent);
                //устаннавливаем размер
                ((TextView) convertView).setTextSize(22);
                //устанавливаем цвет
                if (position < 4)
                    ((TextView) convertView).setTextColor(Color.rgb(0, 128, 255));
                else
                    if (position < 9)
                        ((TextView) convertView).setTextColor(Color.YELLOW);
                    else
                        ((TextView) convertView).setTextColor(0xFFFF8000);

                return convertView;
            }
        });
        // Starts on the last action entry; if the array holds ten entries this is position 9,
        // which only collapses the groups and leaves every check mark as it is.
        sp_Act.setSelection(sp_Act.getAdapter().getCount() - 1);

        elv = dv.findViewById(R.id.elv);

        // Group 0 is the property list and group 1 the target points; the adapter colours, the
        // action switch and the copy loop all rely on this order.
        groupData = new ArrayList<>();
        m = new HashMap<>();
        m.put("groupName", getString(R.string.send_Data_PPM_Group_1));
        groupData.add(m);
        m = new HashMap<>();
        m.put("groupName", getString(R.string.send_Data_PPM_Group_2));
        groupData.add(m);

        childData = new ArrayList<>();
        childData.add(new ArrayList<Map<String, String>>());
        childData.add(new ArrayList<Map<String, String>>());

        // заполняем список атрибутов для каждой группы
        m = new HashMap<>();
        m.put("childName", getString(R.string.st_tv_V));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.st_tv_H));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.VNAV_Vy));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.VNAV_dH));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.VNAV_dD));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        //убираем угол у курса
        m.put("childName", getString(R.string.st_tvTurn_K).replace(", °", ""));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.tl_PPM_Turn));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.tl_Razm_Gt));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.st_tv_T));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.st_tv_Veter));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.st_tv_U));
        m.put("check", ZERO);
        childData.get(0).add(m);
        m = new HashMap<>();
        m.put("childName", getString(R.string.st_cbGPS_Vis));
        m.put("check", ZERO);
        childData.get(0).add(m);

        // Every point of the route except the source becomes a target row. "num" keeps the real
        // route index, because list positions shift past the source, and "H" keeps the height as
        // text for the similar-height filter. Example: with five points and num_ppm 2, the rows
        // hold route indexes 0, 1, 3 and 4 and are labelled 1., 2., 4. and 5.
        for (int i = 0; i < gps_Map.routes.get(num_rou).ppms.size(); i++)
        {
            //если не текучий пп, добавляем его
            if (i != num_ppm)
            {
                m = new HashMap<>();
                m.put("childName", (i+1) + ". " + gps_Map.routes.get(num_rou).ppms.get(i).Name);
                m.put("H", String.valueOf(gps_Map.routes.get(num_rou).ppms.get(i).H));
                m.put("num", String.valueOf(i));
                m.put("check", ZERO);
                childData.get(1).add(m);
            }
        }

        // список аттрибутов групп для чтения
        String groupFrom[] = new String[] {"groupName"};
        // список ID view-элементов, в которые будет помещены аттрибуты групп
        int groupTo[] = new int[] {android.R.id.text1};
        // список аттрибутов элементов для чтения
        String childFrom[] = new String[] {"childName"};
        // список ID view-элементов, в которые будет помещены аттрибуты элементов
        int childTo[] = new int[] {android.R.id.text1};

        // Rows bind only "childName"; the base adapter ignores "check", so getChildView applies it
        // itself.
        elvAdapter = new SimpleExpandableListAdapter(
                getActivity(),
                groupData,
                android.R.layout.simple_expandable_list_item_1,
                groupFrom,
                groupTo,
                childData,
                android.R.layout.simple_list_item_checked,
                childFrom,
                childTo)
        {
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                ((TextView) v).setTextSize(22);
                ((TextView) v).setTypeface(null, Typeface.BOLD);
                if (groupPosition < 1)
                    ((TextView) v).setTextColor(Color.rgb(0, 128, 255));
                else
                    ((TextView) v).setTextColor(Color.YELLOW);
                return v;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                // A recycled CheckedTextView keeps its last checked state, so the state is set
                // again from the row map on every bind. Without this, marks would show on the
                // wrong rows after scrolling or toggling.
                View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                ((CheckedTextView) v).setTextSize(22);
                if (groupPosition < 1)
                    ((CheckedTextView) v).setTextColor(0xFF80A0FF);
                else
                    ((CheckedTextView) v).setTextColor(0xFFFFFF60);
                ((CheckedTextView) v).setChecked(childData.get(groupPosition).get(childPosition).get("check").contains(ONE));
                return v;
            }
        };
        elv.setAdapter(elvAdapter);

        //обработчик выбора пункта
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // A tap toggles only that row's flag in childData and redraws; returning false leaves
            // the click to the list's default handling.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // инвертируем признак check элементов:
                if (childData.get(groupPosition).get(childPosition).get("check").contains(ONE))
                    childData.get(groupPosition).get(childPosition).put("check", ZERO);
                else
                    childData.get(groupPosition).get(childPosition).put("check", ONE);

                // и отображаем изменения
                elvAdapter.notifyDataSetChanged();

                return false;
            }
        });

        // Applies the chosen bulk operation to the check flags only; nothing is copied until the
        // positive button is pressed.
        Button bt = dv.findViewById(R.id.bt_Act);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (sp_Act.getSelectedItemPosition()) {
                    //первые восемь полей
                    case 0:
                        // Case 0 checks property rows 0–7, which the copy loop maps to V through
                        // Gt, and clears the rest.
                        for (int i = 0; i < childData.get(0).size(); i++) {
                            //ставим галочки
                            if (i < 8)
                                childData.get(0).get(i).put("check", ONE);
                            else
                                childData.get(0).get(i).put("check", ZERO);
                        }
                        break;
                    //поля начиная с девятого, без поля ВИС
                    case 1:
                        // Case 1 checks rows 8 and up, then clears the last row, which is copied
                        // into vis_Name. With twelve rows this leaves rows 8–10 (th, Vet, U)
                        // checked.
                        for (int i = 0; i < childData.get(0).size(); i++) {
                            //ставим галочки
                            if (i > 7)
                                childData.get(0).get(i).put("check", ONE);
                            else
                                childData.get(0).get(i).put("check", ZERO);
                        }
                        //убираем признак ВИС
                        childData.get(0).get(childData.get(0).size() - 1).put("check", ZERO);
                        break;
                    // Отметить все
                    case 2:
                        for (int i = 0; i < childData.get(0).size(); i++) {
                            //ставим галочки
                            childData.get(0).get(i).put("check", ONE);
                        }
                        break;
                    // Убрать все
                    case 3:
                        for (int i = 0; i < childData.get(0).size(); i++) {
                            //убираем галочки
                            childData.get(0).get(i).put("check", ZERO);
                        }
                        break;
                    // Последующие ППМ
                    case 4:
                        // The source point is left out of group 1, so list position i equals the
                        // route index for points before the source and the route index minus one
                        // for points after it. So i >= num_ppm picks exactly the points after the
                        // source. Example: num_ppm 2 in a five-point route checks list rows 2 and
                        // 3, which are route indexes 3 and 4.
                        for (int i = 0; i < childData.get(1).size(); i++) {
                            //ставим галочки
                            if (i >= num_ppm)
                                childData.get(1).get(i).put("check", ONE);
                            else
                                childData.get(1).get(i).put("check", ZERO);
                        }
                        break;
                    // Предыдущие ППМ
                    case 5:
                        // The same shift makes i < num_ppm pick exactly the points before the
                        // source.
                        for (int i = 0; i < childData.get(1).size(); i++) {
                            //ставим галочки
                            if (i < num_ppm)
                                childData.get(1).get(i).put("check", ONE);
                            else
                                childData.get(1).get(i).put("check", ZERO);
                        }
                        break;
                    // ППМ имеющие сходную высоту
                    case 6:
                        //задаем интервал отбора по высоте
                        // +- 500 от высоты контрольного пп
                        final int Razn = 500;
                        // значение высоты контрольного пп
                        double H_ppm = gps_Map.routes.get(num_rou).ppms.get(num_ppm).H;
                        // Both bounds are strict: with a source height of 1000, targets at 600 or
                        // 1499 are checked, while 500 and 1500 are not.
                        for (int i = 0; i < childData.get(1).size(); i++) {
                            //ставим галочки
                            double dH = Double.parseDouble(childData.get(1).get(i).get("H"));

                            if (dH > (H_ppm - Razn) && dH < (H_ppm + Razn))
                                childData.get(1).get(i).put("check", ONE);
                            else
                                childData.get(1).get(i).put("check", ZERO);

                        }
                        break;
                    // Отметить все
                    case 7:
                        for (int i = 0; i < childData.get(1).size(); i++) {
                            //ставим галочки
                            childData.get(1).get(i).put("check", ONE);
                        }
                        break;
                    // Убрать все
                    case 8:
                        for (int i = 0; i < childData.get(1).size(); i++) {
                            //убираем галочки
                            childData.get(1).get(i).put("check", ZERO);
                        }
                        break;
                    // Свернуть списки
                    case 9:
                        //сворачиваем ветки дерева
                        elv.collapseGroup(0);
                        elv.collapseGroup(1);
                        break;

                }

                //обновим
                elvAdapter.notifyDataSetChanged();
            }
        });


        //создадим диалоговое окно с компонентами
        return new AlertDialog.Builder(getActivity())
                .setTitle((num_ppm + 1) + ". " + gps_Map.routes.get(num_rou).ppms.get(num_ppm).Name)
                .setView(dv)
                .setPositiveButton(R.string.st_Exe, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The source point; each checked field of it is assigned to every checked
                        // target.
                        final PPM ppm = gps_Map.routes.get(num_rou).ppms.get(num_ppm);

                        for (int i = 0; i < childData.get(1).size(); i++)
                        {
                            // A target is written when its flag is not ZERO, that is when it is
                            // ONE. Its route index comes from "num", not from the list position.
                            if (!childData.get(1).get(i).get("check").contains(ZERO))
                            {
                                int ppm_num = Integer.parseInt(childData.get(1).get(i).get("num"));
                                //получаем свойства
                                if (childData.get(0).get(0).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).V = ppm.V;
                                // Property row k is tied to a fixed PPM field by position alone,
                                // so reordering or inserting rows in group 0 also requires
                                // changing these index checks, or the wrong fields get copied.
                                if (childData.get(0).get(1).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).H = ppm.H;
                                if (childData.get(0).get(2).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).Vy = ppm.Vy;
                                if (childData.get(0).get(3).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).dH = ppm.dH;
                                if (childData.get(0).get(4).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).dD = ppm.dD;
                                if (childData.get(0).get(5).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).Kren = ppm.Kren;
                                if (childData.get(0).get(6).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).Turn = ppm.Turn;
                                if (childData.get(0).get(7).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).Gt = ppm.Gt;
                                if (childData.get(0).get(8).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).th = ppm.th;
                                if (childData.get(0).get(9).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).Vet = ppm.Vet;
                                if (childData.get(0).get(10).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).U = ppm.U;
                                if (childData.get(0).get(11).get("check").contains(ONE))
                                    gps_Map.routes.get(num_rou).ppms.get(ppm_num).vis_Name = ppm.vis_Name;
                            }
                        }


                        // Exact class comparison: only a host whose class is gps_Route itself
                        // takes the first branch; any other host, a subclass included, is cast to
                        // gps_Map.
                        if (getActivity().getClass().equals(gps_Route.class))
                        {
                            //установим ЛЗП по новым данным
                            ((gps_Route) getActivity()).route.set_LZP(getActivity());
                            //обновим данные маршрута
                            ((gps_Route) getActivity()).put_PPM_to_Data();
                        } else {
                            //установили ЛЗП данному пп
                            gps_Map.routes.get(num_rou).set_LZP(getActivity());
                            //обновили карту
                            ((gps_Map) getActivity()).mapView.invalidate();
                            //закрыли окно, в других случаях оно само закрывается
                            dialog.cancel();
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    // setCancelable(false) below blocks back-key and outside-touch dismissal, so
                    // the two buttons are the only way to close the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog reads both indexes. They
     * are static, so the values stay in place for every later instance until init is called again.
     */
    public static void init(int num_ppm, int num_rou) {
        frag_Dialog_Send_PPM_Data.num_ppm = num_ppm;
        frag_Dialog_Send_PPM_Data.num_rou = num_rou;
    }
}
