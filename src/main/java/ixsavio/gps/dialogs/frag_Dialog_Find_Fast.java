/*
 * Searches every navigation database in gps_Map.nav_dbs for waypoints and airports whose fields
 * start with the typed text. It lists each match with its course and distance from gps_Map.cur_GP,
 * then runs an action on the row the user picks. Typing at least two characters refills list_Find
 * in place, and saList shows that same list. When exactly one row remains, exe_Act runs on it at
 * once. exe_Act stores the chosen object in the shared gps_Map.ppm_end, and the static mode
 * decides whether the spinner's action, fly-to, or handing coordinates to the label dialog
 * follows; the dialog then closes.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.AP;
import ixsavio.gps.PPM;
import ixsavio.gps.WP;
import ixsavio.gps.ZAKREP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;

public class frag_Dialog_Find_Fast extends DialogFragment {
    /**
     * Static, so a caller sets it before showing the dialog; onCreateDialog and exe_Act both read
     * it. Any other value gives an empty title, leaves both panels as the layout has them, and
     * exe_Act then uses the spinner's action.
     */
    public static int mode; // 0 - быстрый поиск, 1 - полет на объект, 2 - выбор точки для метки
    SharedPreferences Options;
    EditText et_Az, et_Name;
    RadioButton rb_IK, rb_MK;
    Spinner sp_Act; // Действия над выбранным объектом
    LinearLayout ll_fast, ll_fly;
    InputMethodManager imm;
    ListView lv;
    /**
     * Rows shown through the keys Zag, MK and Inf. The keys dbs, Vid, Num, name, Lat and Lon are
     * read only by exe_Act. saList holds this same list, so it is cleared and refilled in place
     * and followed by notifyDataSetChanged.
     */
    ArrayList<HashMap<String, Object>> list_Find = new ArrayList<>();
    SimpleAdapter saList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Options = PreferenceManager.getDefaultSharedPreferences(getActivity());
        LayoutInflater li = getActivity().getLayoutInflater();
        // Inflating against a throwaway LinearLayout with attach set to false resolves the root's
        // layout params, while setView on the builder attaches the view.
        View vi = li.inflate(R.layout.dialog_find_fast, new LinearLayout(getActivity()), false);

        Rect r = new Rect();
        Window w = getActivity().getWindow();
        w.getDecorView().getWindowVisibleDisplayFrame(r);
        // The minimum height is 90% of the visible window frame, for example a 1000 px frame gives
        // 900 px, so the list area does not collapse when there are few rows.
        vi.setMinimumHeight((int) (r.height() * 0.9F));

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        String dlg_title;
        ll_fast = (LinearLayout) vi.findViewById(R.id.ll_fast_find);
        ll_fly = (LinearLayout) vi.findViewById(R.id.ll_fly_on);

        switch (mode) {
            case 0:
                dlg_title = getString(R.string.GPS_Fast);
                ll_fly.setVisibility(View.GONE);
                ll_fast.setVisibility(View.VISIBLE);
                if (imm != null) {
                    // Modes 0 and 2 open the keyboard for typing; exe_Act toggles it again before
                    // dismissing.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                break;
            case 1:
                dlg_title = getString(R.string.GPS_Fly_To_Obj);
                ll_fly.setVisibility(View.VISIBLE);
                ll_fast.setVisibility(View.GONE);
                break;
            case 2:
                dlg_title = getString(R.string.GPS_Fast);
                ll_fly.setVisibility(View.GONE);
                ll_fast.setVisibility(View.GONE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                break;
            default:
                dlg_title = "";
        }

        rb_IK = (RadioButton) vi.findViewById(R.id.rb_IK);
        rb_MK = (RadioButton) vi.findViewById(R.id.rb_MK);
        // Only a stored value of 1 checks the magnetic-course button; any other value, including a
        // missing key, checks the other one.
        if (Options.getInt("sw_Type_Kurs", 0) == 1) {
            rb_MK.setChecked(true);
        } else {
            rb_IK.setChecked(true);
        }
        et_Az = (EditText) vi.findViewById(R.id.et_Az);
        et_Name = (EditText) vi.findViewById(R.id.et_Name);
        // The typed text is restored before the watcher is attached; the search is rerun once the
        // result list exists, and no action runs while the dialog is still being built.
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            et_Name.setText(savedInstanceState.getString("name", ""));
        }
        et_Name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Below two characters no query runs and the list is emptied, and the adapter is
                // still notified so old rows disappear.
                if (editable.length() < 2) {
                    if (list_Find.size() > 0) {
                        list_Find.clear();
                    }
                    saList.notifyDataSetChanged();
                } else {
                    put_Data_To_Adapter(editable.toString());
                }

                // Если получилось всего одна запись, то сразу выполнить Действие и закрыть диалог
                if (list_Find.size() == 1) {
                    // exe_Act also dismisses the dialog, so a query that narrows to one match ends
                    // the search without a tap.
                    exe_Act(0);
                }
            }
        });
        // Адаптер Спинера
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.list_Actions_Fast)) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(0xFFFF0080);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // Drop-down rows are built from getView, so they carry the same colour, with
                // larger text and 5 px of bottom padding.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                v.setPadding(0, 0, 0, 5);
                return v;
            }
        };
        sp_Act = (Spinner) vi.findViewById(R.id.sp_Action);
        sp_Act.setAdapter(adapter);
        // Restores the index last saved at the listener below, so the spinner reopens on the
        // previously used action.
        sp_Act.setSelection(Options.getInt("fast_Act", 0));
        sp_Act.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Options.edit().putInt("fast_Act", i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // список для заполнения
        saList = new SimpleAdapter(getActivity(), list_Find, R.layout.item_wp_gps,
                new String[]{"Zag", "MK", "Inf"}, new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
        lv = (ListView) vi.findViewById(R.id.lv);
        lv.setAdapter(saList);
        // Refills the list from text restored from saved state, since the watcher was attached
        // after setText and did not fire.
        if (et_Name.length() >= 2) {
            put_Data_To_Adapter(et_Name.getText().toString());
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                exe_Act(position);
            }
        });

        // Only a Close button is given; picking a row is the other way out.
        AlertDialog dk = new AlertDialog.Builder(getActivity())
                .setTitle(dlg_title)
                .setView(vi)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        return dk;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back as "name" in onCreateDialog when the dialog is recreated.
        outState.putString("name", et_Name.getText().toString());
    } // onSaveInstanceState

    /**
     * Runs two prefix queries on each database: first waypoints, then airports. The result is that
     * all waypoint rows come before airport rows. The query is bound as an argument, but % or _
     * typed by the user still act as LIKE wildcards.
     */
    private void put_Data_To_Adapter(String query) {
        HashMap<String, Object> hm;
        list_Find.clear();

        // The stored "lpGP" string plus one, for example "2" gives 3, is the precision argument
        // passed to F.DegToStr; parseInt throws if the preference is not an integer.
        int sl = Integer.parseInt(Options.getString("lpGP", "0")) + 1;
        Cursor c;

        // WP
        for (int k = 0; k < gps_Map.nav_dbs.size(); k++) {
            c = gps_Map.nav_dbs.get(k).rawQuery("SELECT * FROM wps " +
                    "WHERE Name LIKE ? OR Sign LIKE ?", new String[]{query + "%", query + "%"});
            // One WP and one GeoPoint are reused for every row; hm receives strings and primitive
            // coordinates, not the object, so later rows do not overwrite earlier ones.
            WP wp = new WP();
            wp.GP = new GeoPoint(0D, 0D);

            if (c.moveToFirst()) {
                do {
                    // Column 5 is the usage field; a row whose usage contains LAND in any letter
                    // case is left out. The indexes below depend on the column order of the wps
                    // table.
                    if (!c.getString(5).toUpperCase().contains("LAND")) { // если НЕ LANDMARK

                        wp.Name = c.getString(1);
                        wp.Sign = c.getString(2);
                        wp.Type = c.getString(4);
                        wp.Usage = c.getString(5);
                        wp.Freq = c.getString(3);
                        wp.GP.setCoords(c.getDouble(6), c.getDouble(7));

                        hm = new HashMap<>();
                        // When the sign column is empty, the name alone is the title whatever
                        // "name_RNT_to_PPM" says, so no title starts or ends with a bare "-".
                        if (!c.getString(2).isEmpty()) {
                            // For example, with column 1 "ABC" and column 2 "XY", the setting 1
                            // gives "ABC-XY", 2 gives "XY", 3 gives "XY-ABC", and any other value
                            // gives "ABC".
                            switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
                                case 1: // Номер-Имя
                                    hm.put("Zag", c.getString(1) + "-" + c.getString(2));                 // Название (Zag)
                                    break;
                                case 2: // Имя
                                    hm.put("Zag", c.getString(2));                 // Название (Zag)
                                    break;
                                case 3: // Имя-Номер
                                    hm.put("Zag", c.getString(2) + "-" + c.getString(1));
                                    break;
                                default: // Номер
                                    hm.put("Zag", c.getString(1));                 // Название (Zag)
                                    break;
                            }
                        } else {
                            hm.put("Zag", c.getString(1));                 // Название (Zag)
                        }
                        // The course is the bearing from cur_GP minus gps_Map.dM plus
                        // overlayInfo.dA_2, passed through F.to360. For example, bearing 100, dM
                        // 10 and dA_2 0 give 90 before wrapping. The distance is converted by
                        // F.toS into the unit suffix from F.getS.
                        hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00B0/%2.0f" + F.getS(getActivity()),  // МК и дальность
                                F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
                                F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))));
                        // The type is shown in angle brackets, and the sign and frequency in
                        // square brackets only when non-empty. Hemisphere letters come from the
                        // coordinate signs and are followed by absolute values, so latitude -33.5
                        // prints S and DegToStr of 33.5. The second line names the database file.
                        hm.put("Inf", getString(R.string.GPS_Vid_WP) + ", Name: " + wp.Name + " <" + wp.Type + ">, " +
                                (wp.Sign.isEmpty() ? "" : "[" + wp.Sign + "], ") +
                                (wp.Freq.isEmpty() ? "" : "[" + wp.Freq + "], ") +
                                (wp.GP.getLatitude() < 0.0 ? "S" : "N")
                                + F.DegToStr(Math.abs(wp.GP.getLatitude()), sl) + " "
                                + (wp.GP.getLongitude() < 0.0 ? "W" : "E")
                                + F.DegToStr(Math.abs(wp.GP.getLongitude()), sl)
                                + (wp.Usage.equals("") ? "" : ", " + wp.Usage)
                                + "\n(" + new File(gps_Map.nav_dbs.get(k).getPath()).getName() + ")");
                        // Database index, kind and row number let the view dialog reopen this
                        // exact record through frag_Dialog_View_Obj.init.
                        hm.put("dbs", k);                                                     // База данных
                        hm.put("Vid", 1);                                                     // Вид (0 - AP, 1 - WP)
                        hm.put("Num", c.getInt(0));                                            // Номер
                        hm.put("name", wp.Name);
                        hm.put("Lat", wp.GP.getLatitude());
                        hm.put("Lon", wp.GP.getLongitude());
                        list_Find.add(hm);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        // Airports
        for (int k = 0; k < gps_Map.nav_dbs.size(); k++) {
            // Airports match on a prefix of any of three columns, so one airport appears once even
            // if several columns match; the column order read below is 1 iD, 2 name, 3 town, 4 and
            // 5 coordinates, 7 type.
            c = gps_Map.nav_dbs.get(k).rawQuery("SELECT * FROM airports " +
                    "WHERE iD LIKE ? OR Name LIKE ? OR Town LIKE ?",
                    new String[]{query + "%", query + "%", query + "%"});
            AP ap = new AP();
            ap.GP = new GeoPoint(0D, 0D);

            if (c.moveToFirst()) {
                do {
                    ap.iD = c.getString(1);
                    ap.Name = c.getString(2);
                    ap.Town = c.getString(3);
                    ap.Type = c.getString(7);
                    ap.GP.setLatitude(c.getDouble(4));
                    ap.GP.setLongitude(c.getDouble(5));

                    hm = new HashMap<>();
                    // The town is left out when it equals the name, for example iD "AB", name "X"
                    // and town "X" give "AB X".
                    hm.put("Zag", ap.iD + " " + ap.Name + (ap.Name.equals(ap.Town) ? "" : " " + ap.Town)); // Название (Zag)
                    hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00B0/%2.0f" + F.getS(getActivity()),  // МК и дальность
                            F.to360(gps_Map.cur_GP.bearingTo(ap.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(ap.GP), "m", F.getS(getActivity()))));
                    // Airport info has no usage part; the type is bracketed only when non-empty.
                    hm.put("Inf", getString(R.string.GPS_Vid_AP) + ", " + (ap.Type.length() < 1 ? "" : "<" + ap.Type + ">, ") +
                            (ap.GP.getLatitude() < 0.0 ? "S" : "N")
                            + F.DegToStr(Math.abs(ap.GP.getLatitude()), sl) + " "
                            + (ap.GP.getLongitude() < 0.0 ? "W" : "E")
                            + F.DegToStr(Math.abs(ap.GP.getLongitude()), sl)
                            + "\n(" + new File(gps_Map.nav_dbs.get(k).getPath()).getName() + ")");         // Информация (Inf)
                    hm.put("dbs", k);                                                     // База данных
                    hm.put("Vid", 0);                                                     // Вид (0 - AP, 1 - WP)
                    hm.put("Num", c.getInt(0));                                            // Номер
                    // For airports the code, not the name, becomes ppm_end's name and the label
                    // name.
                    hm.put("name", ap.iD);
                    hm.put("Lat", ap.GP.getLatitude());
                    hm.put("Lon", ap.GP.getLongitude());
                    list_Find.add(hm);
                } while (c.moveToNext());
            }
            c.close();
        }

        // One notification after both loops covers every database.
        saList.notifyDataSetChanged();
    } // put_Data_To_Adapter

    /**
     * pos indexes list_Find and comes either from a row tap or from the single-match case, which
     * passes 0. The action comes from the spinner unless mode 1 or 2 overrides it.
     */
    void exe_Act(int pos) {
        int selected_Act = sp_Act.getSelectedItemPosition();
        if (mode == 1) {   // Полет на объект
            selected_Act = 2;
        }
        if (mode == 2) {   // Выбор точки для метки
            selected_Act = -1;
        }
        HashMap<?, ?> hm = list_Find.get(pos);
        // A new PPM is stored before the switch, so it is already current when any branch runs or
        // opens another dialog.
        gps_Map.ppm_end = new PPM();
        gps_Map.ppm_end.Name = hm.get("name").toString();
        // Lat and Lon were stored as Double, so toString and parseDouble give back the same
        // values.
        gps_Map.ppm_end.GP = new GeoPoint(Double.parseDouble(hm.get("Lat").toString()),
                Double.parseDouble(hm.get("Lon").toString()));

        switch (selected_Act) {
            // Передать координаты и имя в диалог добавления метки
            case -1:
                // When the label dialog has no handler nothing is sent, but this dialog is still
                // dismissed below.
                if (frag_Dialog_Add_Label.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("Lat", F.DegToStr(gps_Map.ppm_end.GP.getLatitude(),
                            Integer.parseInt(Options.getString("lpGP", "0")) + 1, false));
                    b.putString("Lon", F.DegToStr(gps_Map.ppm_end.GP.getLongitude(),
                            Integer.parseInt(Options.getString("lpGP", "0")) + 1, false));
                    b.putString("Name", gps_Map.ppm_end.Name);
                    msg.setData(b);
                    frag_Dialog_Add_Label.handler.sendMessage(msg);
                }
                break;

            // Просмотр (редактирование) объекта
            case 0:
                // The static init must come before show so the new dialog has the database, kind
                // and row number.
                frag_Dialog_View_Obj.init(Integer.parseInt(hm.get("dbs").toString()),
                        Integer.parseInt(hm.get("Vid").toString()),
                        Integer.parseInt(hm.get("Num").toString()));
                frag_Dialog_View_Obj dlg_Vo = new frag_Dialog_View_Obj();
                dlg_Vo.show(getFragmentManager(), "frag_Dialog_View_Obj");
                break;

            // Добавить ППМ в маршрут
            case 1:
                // Cases 1 and 2 first stop a loaded route, then change the route or start flying
                // to ppm_end.
                if (gps_Map.dp_Route != null) { // Маршрут загружен
                    ((gps_Map) getActivity()).stopRoute(false);
                }
                ((gps_Map) getActivity()).add_PPM_to_Route(IxsaVio.Options.getBoolean("add_PPM_End", true), true);
                break;

            // Полет на объект
            case 2:
                if (gps_Map.dp_Route != null) { // Маршрут загружен
                    ((gps_Map) getActivity()).stopRoute(false);
                }
                ((gps_Map) getActivity()).fly_On();
                break;

            // Полет по МК на дальность
            case 3:
                frag_Dialog_Fly_MK_zad dlg_Mk_zad = new frag_Dialog_Fly_MK_zad();
                dlg_Mk_zad.show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                break;

            // Полет по орбите
            case 4:
                frag_Dialog_Fly_Orbita.init(gps_Map.ppm_end.Name + "-", gps_Map.ppm_end.GP);
                frag_Dialog_Fly_Orbita dlg_Orbita = new frag_Dialog_Fly_Orbita();
                dlg_Orbita.show(getFragmentManager(), "frag_Dialog_Fly_Orbita");
                break;

            // Закрепить (*)
            case 5:
                // The front entry is replaced only when isWarn reports true; otherwise the new
                // entry is pushed in front of it. Names longer than six characters are cut, so
                // "ABCDEFGH" becomes "ABCDEF".
                if (gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn()) {
                    gps_Map.zakrep.remove(0);
                }
                gps_Map.zakrep.add(0, new ZAKREP(gps_Map.ppm_end.Name.length() < 6 ? gps_Map.ppm_end.Name : gps_Map.ppm_end.Name.substring(0, 6), gps_Map.ppm_end.GP, 0));
                // Fills four kinds on the new entry, at indexes 0 to 3, from get_Valid_Vid(1) to
                // get_Valid_Vid(4).
                for (int i = 0; i < 4; i++) {
                    gps_Map.zakrep.get(0).set_Vid(i, ((gps_Map) getActivity()).get_Valid_Vid(i + 1));
                }
                break;

            // Относительно объекта
            case 6:
                frag_Dialog_Otnosit_Obj.init(gps_Map.ppm_end.GP);
                frag_Dialog_Otnosit_Obj dlg_otn = new frag_Dialog_Otnosit_Obj();
                dlg_otn.show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
                break;

            // Пеленг
            case 7:
                frag_Dialog_Peleng dil = new frag_Dialog_Peleng();
                dil.show(getFragmentManager(), "frag_Dialog_Peleng");
                break;

            // Центрировать карту
            case 8:
                // Runs only when the host activity's class is exactly gps_Map, not a subclass;
                // otherwise nothing is centred.
                if (getActivity().getClass().equals(gps_Map.class)) {
                    gps_Map.cur_GP.setCoords(gps_Map.ppm_end.GP.getLatitude(), gps_Map.ppm_end.GP.getLongitude());
                    ((gps_Map) getActivity()).iv_To.setVisibility(View.VISIBLE);
                    Point p = ((gps_Map) getActivity()).mapView.getProjection().toPixels(gps_Map.cur_GP, null);
                    // Moves the projected point down by half the map height minus overlayInfo.h2;
                    // dist_Scr is then the ground distance from the new cur_GP to the position at
                    // that pixel.
                    p.offset(0, ((gps_Map) getActivity()).mapView.getHeight() / 2 - overlayInfo.h2);
                    // Точка, находящаяся на заданном растоянии от центра экрана
                    gps_Map.dist_Scr = gps_Map.cur_GP.distanceTo(((gps_Map) getActivity()).mapView.getProjection().fromPixels(p.x, p.y));
                    ((gps_Map) getActivity()).setMapCenter();
                    ((gps_Map) getActivity()).tv_Time.setText("");
                }
                break;
        }

        // Перерисовать карту
        if (getActivity().getClass().equals(gps_Map.class)) {
            ((gps_Map) getActivity()).mapView.invalidate();
        }
        // Скрыть клавиатуру
        if (imm != null) {
            // Toggled after every action, so the keyboard opened in modes 0 and 2 is closed.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        // Dismisses after every branch, including those that just opened another dialog and any
        // action index the switch does not handle.
        getDialog().dismiss();
    }  // exe_Act
}
