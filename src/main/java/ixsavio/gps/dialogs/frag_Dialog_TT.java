/*
 * Shows a dialog table of the active route's points and their labels, each with an RVP time and
 * one OVP column whose content can be switched, plus three GPS value cells and two text bars taken
 * from the gps_Map activity. put_Data_to_TT reads the static route state in gps_Map and builds
 * rows into al_TT. It sorts them by remaining distance and pushes them to the list through sa_TT.
 * onResume first calls gps_Map.get_D_Time_PPM and then builds the rows; the checkbox, taps on RVP
 * or OVP, and every point action rebuild them again. Tapping a point's name opens an action menu
 * that changes gps_Map's route, pinned list or active point directly, or opens another dialog, and
 * then redraws the map.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.LABEL;
import ixsavio.gps.PPM;
import ixsavio.gps.ZAKREP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

import static ixsavio.base.IxsaVio.Options;

/**
 * A DialogFragment whose row, grid and adapter fields stay with the instance, so each rebuild
 * clears or replaces their contents rather than making new lists.
 */
public class frag_Dialog_TT extends DialogFragment
{
    /**
     * Mirrors of the activity's tv_LBU_L and tv_LBU_R; their text is copied at the end of every
     * rebuild.
     */
    TextView tv_LBU_L, tv_LBU_R;
    CheckBox cb_W;
    /**
     * Each row map holds Type, D_ost, n_PPM, Name, RVP and OVP. Only Name, RVP and OVP are bound
     * to views; Type picks colors, D_ost is the sort key and n_PPM is the point index used when
     * the name is tapped.
     */
    ArrayList<Map<String,String>> al_TT = new ArrayList<>();
    /**
     * Always three cells for the grid; the placeholders made in onCreateDialog are replaced by
     * maps taken from gps_Map.listGPS.
     */
    ArrayList<Map<String,String>> listGPS = new ArrayList<>();
    SimpleAdapter sa_TT, sa_GPS;

    /**
     * Font size for the row texts, read in onResume; 0 leaves the sizes from the item layout.
     */
    float t_size = 0;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The throwaway LinearLayout only supplies layout params for inflation; attach is false
        // because the AlertDialog receives the view through setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_total_time, new LinearLayout(getActivity()), false);
        cb_W = (CheckBox)v.findViewById(R.id.cb_TT_W);
        // The default true matches the one used in onResume, so an unset preference gives the same
        // value in both places.
        cb_W.setChecked(Options.getBoolean("cbp_GPS_TOT",true));
        cb_W.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The preference is stored before the rebuild. The rebuild itself does not call
                // get_D_Time_PPM, so the new value is passed there at the next onResume.
                IxsaVio.Options.edit().putBoolean("cbp_GPS_TOT", cb_W.isChecked()).apply();
                put_Data_to_TT();
            }
        });

        tv_LBU_L = (TextView)v.findViewById(R.id.tv_LBU_L);
        tv_LBU_R = (TextView)v.findViewById(R.id.tv_LBU_R);
        // Both bars use the same two preference keys and defaults for their text and background
        // colors.
        tv_LBU_L.setTextColor(Options.getInt("color_GPS_LBU_text", Color.WHITE));
        tv_LBU_R.setTextColor(Options.getInt("color_GPS_LBU_text", Color.WHITE));
        tv_LBU_L.setBackgroundColor(Options.getInt("color_GPS_LBU_fon", 0xc00000ff));
        tv_LBU_R.setBackgroundColor(Options.getInt("color_GPS_LBU_fon", 0xc00000ff));

        // listGPS is a field, so it is cleared first; otherwise a second onCreateDialog on the
        // same fragment would add three more cells.
        listGPS.clear();
        // Three empty cells, so the grid has its size before put_Data_to_TT puts real values in
        // slots 0 to 2.
        for(int i=0; i<3; i++)
        {
            HashMap<String, String> map = new HashMap<>();
            map.put("Z", "");
            map.put("S", "");
            map.put("V", "");
            listGPS.add(map);
        }

        sa_GPS = new SimpleAdapter(getActivity(), listGPS , R.layout.item_gv_gps,
                new String[]{"Z","S","V"},
                new int[]{ R.id.tv_GPS_Zag, R.id.tv_GPS_Solve, R.id.tv_GPS_Value})
        {
            // Runs each time a cell receives its text, so the colors follow the current
            // preferences at every refresh. The view id picks which pair of color keys applies.
            @Override
            public void setViewText(TextView view, String text)
            {
                super.setViewText(view, text);
                if(view.getId() == R.id.tv_GPS_Zag)
                {
                    view.setTextColor(Options.getInt("color_GPS_Zag_text", Color.YELLOW));
                    view.setBackgroundColor(Options.getInt("color_GPS_Zag_fon", 0xc0808080));
                }
                if(view.getId() == R.id.tv_GPS_Solve)
                {
                    view.setTextColor(Options.getInt("color_GPS_Solve_text", 0xff00ffff));
                    view.setBackgroundColor(Options.getInt("color_GPS_Solve_fon", 0xc0808080));
                }
                if(view.getId() == R.id.tv_GPS_Value)
                {
                    view.setTextColor(Options.getInt("color_GPS_Value_text", Color.WHITE));
                    view.setBackgroundColor(Options.getInt("color_GPS_Value_fon", 0xc00000ff));
                }
            }
        };
        ((GridView)v.findViewById(R.id.gv_GPS)).setAdapter(sa_GPS);

        ListView lv = (ListView)v.findViewById(R.id.lv_TT);
        sa_TT = new SimpleAdapter(getActivity(), al_TT, R.layout.item_total_time,
                new String[]{ "Name", "RVP", "OVP"},
                new int[]{ R.id.tv_TT_Name, R.id.tv_TT_RVP, R.id.tv_TT_OVP} )
        {
             @Override
             public View getView(final int position, View convertView, ViewGroup parent)
             {
                 // Views are recycled, so the listeners and sizes are set again on every call, and
                 // the name listener captures this call's position.
                 View v = super.getView(position, convertView, parent);
                 final TextView tv = ((TextView)v.findViewById(R.id.tv_TT_Name));
                 tv.setOnClickListener(new View.OnClickListener()
                 {
                     @Override
                     public void onClick(View v)
                     {
                         // The header row carries n_PPM "-1", so it stops here; point 0 also
                         // stops, so only points from index 1 open the menu.
                         final int pos_ppm = Integer.parseInt(al_TT.get(position).get("n_PPM"));
                         if(pos_ppm < 1) return;
                         // The name is read once at tap time. It is used as the menu title, as
                         // ppm_end's name and for the pinned entry.
                         final String sName = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).Name;
                         AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setTitle(sName)
                                 .setItems(getResources().getStringArray(R.array.list_Actions_PPM),new DialogInterface.OnClickListener()
                                 {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which)
                                     {
                                         // The tapped point, which actions 4 and 5 and the dialogs of actions 8 to 10 read.
                                         gps_Map.ppm_end = new PPM();
                                         gps_Map.ppm_end.Name = sName;
                                         gps_Map.ppm_end.GP = new GeoPoint(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).GP);
                                         // which is the index in the list_Actions_PPM array, so
                                         // that array's order must match these cases.
                                         switch (which)
                                         {
                                             case 0: // Активировать.
                                                 gps_Map.N_ppm_Active = pos_ppm; //активируем от начала выбранного 'лишнего' ППМ,
                                                 overlayRoute.GPs_LFP.clear();   //очищаем фигурные скобки,
                                                 break;
                                             case 1: // Редактировать.
                                                 // The target dialog is configured through its static
                                                 // init before it is shown.
                                                 frag_Dialog_Add_PPM.init(1, pos_ppm, gps_Map.N_rou_Active);
                                                 new frag_Dialog_Add_PPM().show(getFragmentManager(), "frag_Dialog_Add_PPM");
                                                 break;
                                             case 2: // Найти на карте (найти 0 в списке - свой самолет нельзя).
                                                 frag_Dialog_Find.init(1, pos_ppm, gps_Map.N_rou_Active);
                                                 new frag_Dialog_Find().show(getFragmentManager(), "frag_Dialog_Find");
                                                 break;
                                             case 3: // Удалить.
                                                 // Removing a point shifts later indexes down, so the
                                                 // active index moves down when an earlier point is
                                                 // removed and is clamped to the new last index.
                                                 // Then the near target, the route line and the
                                                 // reference point are recomputed in that order.
                                                 // Removing the last remaining point stops the whole
                                                 // route instead.
                                                 gps_Map.routes.get(gps_Map.N_rou_Active).ppms.remove(pos_ppm);
                                                 // Example: with active index 3, removing point 1
                                                 // gives 2, so the same point stays active; removing
                                                 // point 3 leaves 3, which now refers to the point
                                                 // that followed it.
                                                 if(pos_ppm < gps_Map.N_ppm_Active) gps_Map.N_ppm_Active--;
                                                 if(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() > 0) //Удаление не последнего ППМ.
                                                 {
                                                     if(gps_Map.N_ppm_Active > gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1)
                                                         gps_Map.N_ppm_Active = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1;
                                                     //Активировать слежение за рубежной ближней целью!
                                                     ((gps_Map)getActivity()).set_Near_Target();
                                                     //Заново определяем ВПЛЗ.
                                                     gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(getActivity());
                                                     //Заново определяем ограничения и опорную точку.
                                                     ((gps_Map)getActivity()).set_GP_opor();
                                                 }
                                                 else    //Удаляем последний ППМ --> удаляем маршрут.
                                                 {
                                                     ((gps_Map)getActivity()).stopRoute(true);
                                                 }
                                                 ((gps_Map)getActivity()).setTitleText();
                                                 break;
                                             case 4: // Лететь на заданный.
                                                 // Static fields of frag_Dialog_View_Obj are set
                                                 // before the dialog is shown.
                                                 frag_Dialog_View_Obj.type  = 3;
                                                 frag_Dialog_View_Obj.id_obj  = pos_ppm;
                                                 new frag_Dialog_Fly_MK_zad().show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                                                 break;
                                             case 5: // Вход в круг.
                                                 // K is copied into ppm_end as well, and it is passed
                                                 // to the hold dialog as a float.
                                                 gps_Map.ppm_end.K  = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).K;
                                                 frag_Dialog_Hold_Pattern.init(gps_Map.ppm_end.Name, gps_Map.ppm_end.GP, (float)gps_Map.ppm_end.K);
                                                 new frag_Dialog_Hold_Pattern().show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
                                                 break;
                                             case 6: // Добавить на закрепленную
                                                 //Если старая закрепка содержит warn_да-да,
                                                 if(gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn())
                                                     gps_Map.zakrep.remove(0);
                                                 // The name is cut to its first six characters, e.g.
                                                 // "ABCDEFGH" becomes "ABCDEF"; shorter names are
                                                 // kept whole.
                                                 gps_Map.zakrep.add(0,new ZAKREP((sName.length()<6)? sName: sName.substring(0,6),
                                                         gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).GP, 0));
                                                 // Flags 0 to 3 of the new entry come from
                                                 // get_Valid_Vid(1) to get_Valid_Vid(4).
                                                 for(int i=0;i<4;i++)
                                                    gps_Map.zakrep.get(0).set_Vid(i,((gps_Map)getActivity()).get_Valid_Vid(i+1));
                                                 break;
                                             case 7: // Перенести в текущее положение.
                                                 // The point's own GeoPoint is changed in place, and
                                                 // set_LZP is then run again so the route geometry
                                                 // follows the move.
                                                 gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).GP.setLatitude(gps_Map.cur_GP.getLatitude());
                                                 gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).GP.setLongitude(gps_Map.cur_GP.getLongitude());
                                                 gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(getActivity());
                                                 break;
                                             case 8: // Добавить на карту
                                                 // At least one navigation database is needed to
                                                 // create an object. The position and name come from
                                                 // ppm_end, the tapped point.
                                                 if(gps_Map.nav_dbs.size() < 1)
                                                 {
                                                     myToast.make_Red(getActivity(), R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
                                                     break;
                                                 }
                                                 Bundle b = new Bundle();
                                                 // Keys read by frag_Dialog_Add_WP.init: the database
                                                 // index from get_Last_DB_Use, id -1, and the tapped
                                                 // point's position and name.
                                                 b.putInt    ("dbs",  ((gps_Map)getActivity()).get_Last_DB_Use("last_DB_Use",0));
                                                 b.putInt    ("id",   -1);
                                                 b.putDouble ("Lat",  gps_Map.ppm_end.GP.getLatitude());
                                                 b.putDouble ("Lon",  gps_Map.ppm_end.GP.getLongitude());
                                                 b.putString ("name", gps_Map.ppm_end.Name);
                                                 frag_Dialog_Add_WP.init(b);
                                                 new frag_Dialog_Add_WP().show(getFragmentManager(), "frag_Dialog_Add_WP");
                                                 break;
                                             case 9: // Отнесение к...
                                                 frag_Dialog_Otnosit_Obj.init(gps_Map.ppm_end.GP);
                                                 new frag_Dialog_Otnosit_Obj().show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
                                                 break;
                                             case 10: // Берем пеленг
                                                 new frag_Dialog_Peleng().show(getFragmentManager(), "frag_Dialog_Peleng");
                                                 break;
                                             case 11: // Изменить признак цели.
                                                 // After the target flag is flipped, set_Near_Target
                                                 // runs again so the near-target tracking sees the
                                                 // change.
                                                 gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).target =
                                                         ! gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).target;
                                                 ((gps_Map)getActivity()).set_Near_Target();
                                                 break;
                                         }
                                         // Runs after every action, including those that only open
                                         // another dialog, so the table and map show the state as
                                         // it is at this moment.
                                         put_Data_to_TT(); ((gps_Map)getActivity()).mapView.invalidate();
                                     }
                                 }).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener()
                                 {
                                     @Override
                                     public void onClick(DialogInterface dialogInterface, int i)
                                     {
                                         dialogInterface.cancel();
                                     }
                                 })
                                 .setCancelable(false);
                         adb.create().show();
                     }
                 });
                 final TextView tv2 = ((TextView)v.findViewById(R.id.tv_TT_RVP));
                 tv2.setOnClickListener(onClick);
                 final TextView tv3 = ((TextView)v.findViewById(R.id.tv_TT_OVP));
                 tv3.setOnClickListener(onClick);
                 // A size of 0 or less keeps the layout's sizes.
                 if(t_size > 0)
                 {
                     tv.setTextSize(t_size);
                     tv2.setTextSize(t_size);
                     tv3.setTextSize(t_size);
                 }

                 // Every row built by put_Data_to_TT has a Type, so the color branches below run
                 // for all of them.
                 String type = al_TT.get(position).get("Type");
                 if(type == null) return v;
                 // The header gets its own three colors. Other rows get the RVP and OVP colors,
                 // and then the name color is set by the row's Type: point, label or target.
                 if(type.contains("zag")) { tv.setBackgroundColor(0xff9090d0); tv2.setBackgroundColor(0xff50b050); tv3.setBackgroundColor(0xff05b0b0); } else
                 { tv2.setBackgroundColor(0xff039000); tv3.setBackgroundColor(0xff009090); }
                 if(type.contains("ppm")) { tv.setBackgroundColor(0xff000090); }
                 if(type.contains("lab")) { tv.setBackgroundColor(0xff808000); }
                 if(type.contains("tar")) { tv.setBackgroundColor(0xffd00000); }
                 return v;
            }
        };
        lv.setAdapter(sa_TT);

        // Not cancelable, so only the Close button dismisses the table.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.GPS_Dial_TT_Title)
                .setView(v)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() { //Кнопка ЗАКРЫТЬ.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.cancel();
                    }
                })
                .setCancelable(false).create();
    }

    // При нажатии на кнопки в RVP или OVP.
    View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The old value is compared before the increment, so mode runs 0, 1, 2, 3 and back to
            // 0; from 3 it briefly becomes 4 and is then reset.
            if(mode++ > 2) mode = 0;
            put_Data_to_TT();
        }
    };

    /**
     * Shared by the RVP and OVP tap handlers. Values 0 to 3 choose what OVP shows: time, distance,
     * height or Vy, matching the header labels.
     */
    public int mode = 0;
    @Override
    public void onResume()
    {
        super.onResume();
        // The size is stored as a string preference; the default "0" keeps the layout sizes.
        t_size = Float.parseFloat(IxsaVio.Options.getString("size_GPS_TT_Font", "0"));
        // Must run before put_Data_to_TT, because the rows read the d_ost and t_ost values of the
        // points and labels.
        gps_Map.get_D_Time_PPM(false, IxsaVio.Options.getBoolean("cbp_GPS_TOT",true));
        put_Data_to_TT();
    }

    public void put_Data_to_TT()
    {
        al_TT.clear();
        // With no active route there is nothing to list, so the dialog closes itself instead.
        if(gps_Map.N_rou_Active < 0) { getDialog().cancel(); return; }
        Map<String, String> map;
        map = new HashMap<>();
        // The header row uses D_ost -1 so that the sort keeps it ahead of rows with non-negative
        // distances. Its n_PPM -1 makes a tap on it do nothing.
        map.put("Type",  "zag");
        map.put("D_ost", "-1");
        map.put("n_PPM", "-1");
        map.put("Name", getString(R.string.st_Name));
        map.put("RVP",  getString(R.string.GPS_ETA));
        switch (mode)
        {
            case 0: map.put("OVP", getString(R.string.GPS_RTF)); break;
            case 1: map.put("OVP", "D "+F.getS(getActivity()));     break;
            case 2: map.put("OVP", "H "+F.getH(getActivity()));     break;
            case 3: map.put("OVP", "Vy "+F.getVy(getActivity()));   break;
        }
        al_TT.add(map);

        // Starts at the point before the active one. Example: active 3 of 6 points gives rows for
        // points 2 to 5; with active 0 the index -1 is skipped.
        for (int i = gps_Map.N_ppm_Active - 1; i < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size(); i++)
        {
            if (i < 0) continue;
            map = new HashMap<>();
            if(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).target) map.put("Type", "tar");   //Зависит от признака цели на этой точке.
            else                                                map.put("Type", "ppm");
            // Distance is truncated to int for the sort key, e.g. 1234.9 becomes "1234".
            map.put("D_ost", String.valueOf((int) gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).d_ost));
            map.put("n_PPM", String.valueOf(i));
            map.put("Name", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).Name);
            // The point before the active one is already passed, so it shows dashes, and only its
            // labels flagged posle_PPM are listed.
            if (i == gps_Map.N_ppm_Active - 1) //значит СЛЕДУЮЩИЙ уже ожидается и его-то не надо рисовать!
            {
                map.put("RVP", "--:--:--");
                switch (mode)
                {
                    case 0: map.put("OVP", "-:--:--");   break;
                    case 1: map.put("OVP", "--.-");   break;
                    case 2: map.put("OVP", "----");   break;
                    case 3: map.put("OVP", "--.-");   break;
                }
                al_TT.add(map);
                if(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).labels != null)
                for(LABEL lab: gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).labels)
                {
                    if( ! lab.posle_PPM) continue;
                    // Labels with d_ost below 1 are left out.
                    if(lab.d_ost < 1) continue;
                    map = new HashMap<>();
                    map.put("Type", "lab");
                    map.put("D_ost", String.valueOf((int) lab.d_ost));
                    map.put("n_PPM", String.valueOf(i));
                    // Types 1 and 2 prefix the height change with a sign and use Text_1 or Text_2.
                    // Types 3 and 4 show Text_1, and any other type shows both texts.
                    switch (lab.Type)
                    {
                        case 1: map.put("Name","+dH: "+lab.Text_1);                 break;
                        case 2: map.put("Name", "-dH: "+lab.Text_2);                break;
                        case 3: map.put("Name",lab.Text_1);                         break;
                        case 4: map.put("Name",lab.Text_1);                         break;
                        default: map.put("Name",lab.Text_1+" / "+lab.Text_2);       break;
                    }
                    // Arrival time is the current hour plus the remaining hours, wrapped past
                    // midnight. Example: 22.5 + 3.0 = 25.5 becomes 1.5; exactly 24 stays 24.
                    double tmp = gps_Map.cur_T_hour + lab.t_ost;
                    while (tmp > 24) tmp -= 24;
                    map.put("RVP", F.TimeToStr(tmp, gps_Map.f_Time));
                    switch (mode)
                    {
                        case 0: map.put("OVP", F.TimeToStr(lab.t_ost, gps_Map.f_Time));   break;
                        case 1: map.put("OVP", F.RoundToStr(F.toS(lab.d_ost,"m",F.getS(getActivity())),10));   break;
                        case 2:
                            // Height at arrival: base height (cur_H when type_H is below 2, else
                            // cur_H_bar) plus dH plus cur_Vy times the remaining seconds. Example:
                            // 1000 + 0 + 5 × (0.1 × 3600) = 2800.
                            double H = (gps_Map.type_H<2) ? gps_Map.cur_H : gps_Map.cur_H_bar; H += gps_Map.dH + gps_Map.cur_Vy * lab.t_ost * 3600;
                            if (gps_Map.type_H == 1 && gps_Map.alt_dbs != null)
                            {
                                // The first database whose negated altitude comes out below 9000
                                // is used; d starts at 9999, so an empty list leaves the plain
                                // height.
                                double d = 9999; for (int n = 0; n < gps_Map.alt_dbs.size(); n++) { d = - gps_Map.alt_dbs.get(n).getAlt(lab.GP); if (d < 9000) break; }
                                // Heights adjusted by terrain are clamped at 0 and shown in
                                // parentheses; unadjusted heights are shown without them.
                                if(d < 9000) { H += d; if(H<0) H=0; map.put("OVP", "("+Math.round(F.toH(H,"m",F.getH(getActivity())))+")");    }
                                else  map.put("OVP", "" + Math.round(F.toH(H,"m",F.getH(getActivity()))));
                            }
                            else map.put("OVP", ""+Math.round(F.toH(H,"m",F.getH(getActivity()))));
                            break;
                        case 3: map.put("OVP", "--.-");     break;
                    }
                    al_TT.add(map);
                }
            }
            else
            {
                // Same midnight wrap as for labels, applied to the point's own t_ost.
                double tmp = gps_Map.cur_T_hour + gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).t_ost;
                while (tmp > 24) tmp -= 24;
                map.put("RVP", F.TimeToStr(tmp, gps_Map.f_Time));
                switch (mode)
                {
                    // t_ost is in hours, the same unit as cur_T_hour, and it is formatted with the
                    // chosen time format.
                    case 0: map.put("OVP", F.TimeToStr(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).t_ost, gps_Map.f_Time)); break;
                    // Remaining distance is converted from meters to the user's distance unit
                    // before formatting.
                    case 1: map.put("OVP", F.RoundToStr(F.toS(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).d_ost,"m",F.getS(getActivity())),10)); break;
                    case 2:
                        // Same height estimate as for labels, with the point's t_ost as the
                        // remaining time.
                        double H = (gps_Map.type_H<2) ? gps_Map.cur_H : gps_Map.cur_H_bar; H += gps_Map.dH + gps_Map.cur_Vy * gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).t_ost * 3600.;
                        if (gps_Map.type_H == 1 && gps_Map.alt_dbs != null)
                        {
                            double d = 9999;
                            for (int n = 0; n < gps_Map.alt_dbs.size(); n++)
                            {
                                d = - gps_Map.alt_dbs.get(n).getAlt(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).GP);  // К выс. по радару добавляем высоту рельефа - получаем БРО.
                                if(d < 9000) break;
                            }
                            if(d < 9000) { H += d; if(H<0) H=0; map.put("OVP","("+Math.round(F.toH(H,"m",F.getH(getActivity())))+")");    }
                            else  map.put("OVP", "" + Math.round(F.toH(H,"m",F.getH(getActivity()))));
                        }
                        else map.put("OVP", ""+Math.round(F.toH(H,"m",F.getH(getActivity()))));
                        break;
                    case 3:
                        // The check on d_ost keeps the division below from dividing by zero, and
                        // the check on cur_W requires a speed above 2; otherwise dashes are shown.
                        if(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).d_ost != 0 && gps_Map.cur_W > 2)
                        {
                            double h = (gps_Map.type_H<2) ? gps_Map.cur_H : gps_Map.cur_H_bar; h += gps_Map.dH;
                            // Vertical speed needed to reach the point's H: height difference ×
                            // speed / distance. Example: (2000 − 1000) × 100 / 10000 = 10.
                            double tmpVy = (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H - h) * gps_Map.cur_W / gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).d_ost;
                            // Only positive values get an explicit "+". The break here leaves the
                            // switch, so the dash branch is skipped.
                            map.put("OVP", (tmpVy>0?"+":"")+F.RoundToStr(F.toVy(tmpVy,"m",F.getVy(getActivity())),10));     break;
                        }
                        else    map.put("OVP", "--.-");
                        break;
                }
                al_TT.add(map); //нарисуем сначала ППМ.
                // Points without a label list add only their own row.
                if(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).labels == null) continue;
                for(LABEL lab: gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).labels)
                {
                    // For points that are not yet passed, all labels are listed whatever their
                    // posle_PPM flag, as long as their distance is at least 1.
                    if(lab.d_ost < 1) continue;
                    map = new HashMap<>();
                    map.put("Type", "lab");
                    map.put("D_ost", String.valueOf((int) lab.d_ost));
                    map.put("n_PPM", String.valueOf(i));
                    switch (lab.Type)
                    {
                        case 1: map.put("Name","+dH: "+lab.Text_1);           break;
                        case 2: map.put("Name", "-dH: "+lab.Text_2);          break;
                        case 3: map.put("Name",lab.Text_1);                   break;
                        case 4: map.put("Name",lab.Text_1);                   break;
                        default: map.put("Name",lab.Text_1+" / "+lab.Text_2); break;
                    }
                    tmp = gps_Map.cur_T_hour + lab.t_ost;
                    while (tmp > 24) tmp -= 24;
                    map.put("RVP", F.TimeToStr(tmp, gps_Map.f_Time));
                    switch (mode)
                    {
                        case 0: map.put("OVP", F.TimeToStr(lab.t_ost, gps_Map.f_Time));   break;
                        case 1: map.put("OVP", F.RoundToStr(F.toS(lab.d_ost,"m",F.getS(getActivity())),10));   break;
                        case 2:
                            double H = (gps_Map.type_H<2) ? gps_Map.cur_H : gps_Map.cur_H_bar; H += gps_Map.dH + gps_Map.cur_Vy * lab.t_ost * 3600;
                            if (gps_Map.type_H == 1 && gps_Map.alt_dbs != null)
                            {
                                double d = 9999; for (int n = 0; n < gps_Map.alt_dbs.size(); n++)
                                {
                                    d = - gps_Map.alt_dbs.get(n).getAlt(lab.GP); if (d < 9000) break;
                                }
                                if(d < 9000) { H += d; if(H<0) H=0; map.put("OVP", "("+Math.round(F.toH(H,"m",F.getH(getActivity())))+")");    }
                                else                                          map.put("OVP", "" + Math.round(F.toH(H,"m",F.getH(getActivity()))));
                            }
                            else map.put("OVP", ""+Math.round(F.toH(H,"m",F.getH(getActivity()))));
                            break;
                        case 3: map.put("OVP", "--.-");  break;
                    }
                    al_TT.add(map);
                }
            }
        }

        // Sorting by remaining distance interleaves labels between points. Collections.sort is
        // stable, so a point keeps its place before its own label when both have the same
        // distance.
        Collections.sort(al_TT,new Comparator<Map<String, String>>()
        {
            @Override
            public int compare(Map<String, String> lhs, Map<String, String> rhs)
            {
                // Both keys are parsed back from the strings stored in D_ost, and their difference
                // gives the ascending order.
                return Integer.parseInt(lhs.get("D_ost")) - Integer.parseInt(rhs.get("D_ost"));
            }
        });

        // The adapter holds al_TT itself, so this notify is enough to show the new rows.
        sa_TT.notifyDataSetChanged();

        int j;
        // Looks through the options ind0 to ind8 for the value 1, where an unset option defaults
        // to its own index. A match below 8 puts that gps_Map.listGPS map, the same object, into
        // cell 0. The next two lines do the same for values 2 and 5 in cells 1 and 2.
        for(j=0; j<9; j++) if(Options.getInt("ind"+j, j) == 1) break;  if(j<8) listGPS.set(0, gps_Map.listGPS.get(j));
        for(j=0; j<9; j++) if(Options.getInt("ind"+j, j) == 2) break;  if(j<8) listGPS.set(1, gps_Map.listGPS.get(j));
        for(j=0; j<9; j++) if(Options.getInt("ind"+j, j) == 5) break;  if(j<8) listGPS.set(2, gps_Map.listGPS.get(j));
        // Cells whose search found no index keep their previous content.
        sa_GPS.notifyDataSetChanged();

        // The bar texts are copied from the activity's views on each rebuild, so they do not
        // update between rebuilds.
        tv_LBU_L.setText(((gps_Map)getActivity()).tv_LBU_L.getText());
        tv_LBU_R.setText(((gps_Map)getActivity()).tv_LBU_R.getText());
    }

}  //************  КОНЕЦ класса frag_Dialog_TT
