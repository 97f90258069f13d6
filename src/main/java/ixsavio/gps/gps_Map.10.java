package ixsavio.gps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.view.View;
import android.widget.ArrayAdapter;
import java.util.ArrayList;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Concat_DB;
import ixsavio.base.dialogs.frag_Dialog_Create_DB;
import ixsavio.base.myToast;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_Add_Desant;
import ixsavio.gps.dialogs.frag_Dialog_Awerage_Wind;
import ixsavio.gps.dialogs.frag_Dialog_Back;
import ixsavio.gps.dialogs.frag_Dialog_Cache_Map_Del;
import ixsavio.gps.dialogs.frag_Dialog_Create_Cache;
import ixsavio.gps.dialogs.frag_Dialog_Del_ZT;
import ixsavio.gps.dialogs.frag_Dialog_Fly_Orbita;
import ixsavio.gps.dialogs.frag_Dialog_Load_List;
import ixsavio.gps.dialogs.frag_Dialog_Packet_Del;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.dialogs.frag_Dialog_Prolet;
import ixsavio.gps.dialogs.frag_Dialog_Save_List;
import ixsavio.gps.dialogs.frag_Dialog_ShPP;

public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener, SensorEventListener, GPS_NMEAListener {

    // region ##### Static поля на уровне класса ######################################################
    public static double cur_W; // текущий ветер
    /**
     * -1 means no active route. Code that indexes routes with this value must test it first.
     */
    public static int N_rou_Active = -1; //  номер активного маршрута
    static ArrayAdapter<String> aa_ILS;
    public static boolean[] bo_Lock_WP;
    /**
     * The starting position is used until a fix arrives. It is also the point copied into new
     * bearing and ZT points.
     */
    public static GeoPoint cur_GP = new GeoPoint(55.754d, 37.62d); // текущие коорддинаты
    public static ArrayList<ROUTE> routes = new ArrayList<>();
    public static ArrayList<ZAKREP> zakrep = new ArrayList<>();
    public static PPM ppm_end = new PPM();
    public static String list_name = ""; // имя сохраняемого списка
    // endregion
    SharedPreferences Options;
    public MapView mapView;
    public frag_Dialog_Awerage_Wind f_d_Awerage_Wind = new frag_Dialog_Awerage_Wind();
    frag_Dialog_ShPP f_d_ShPP = new frag_Dialog_ShPP();
    public boolean bo_activity = false; // признак запуска своей активити

    //region ##### Обработка меню ####################################################################

    /***********************************************************************************************
     * Основное меню
     *
     */
    private boolean action_MainMenu(int item_Id){

        // Most menu items map to a fixed command number passed to exe_Command. Items that need a
        // check or a dialog are handled inline.
        switch(item_Id){

            case R.id.menu_name_map:             exe_Command(27); return true;
            case R.id.menu_day_mode:             exe_Command(28); return true;
            case R.id.menu_fast:                 exe_Command(75); return true;
            case R.id.menu_near:                 exe_Command(23); return true;
            case R.id.menu_find:                 exe_Command(22); return true;
            case R.id.menu_find_fast:            exe_Command(69); return true;
            case R.id.menu_show_obj_db:          exe_Command(29); return true;

            case R.id.menu_start_bt_gps:         exe_Command(30); return true;
            case R.id.menu_sim:                  exe_Command(31); return true;
            case R.id.menu_trk_new:              exe_Command(32); return true;
            case R.id.menu_trk_save:             exe_Command(33); return true;
            case R.id.menu_load_route:           exe_Command(4); return true;
            case R.id.menu_set_vet:              exe_Command(72); return true;
            case R.id.menu_trk_open:             exe_Command(80); return true;
            case R.id.menu_trk_stop:             exe_Command(79); return true;
            case R.id.menu_trk_pause:            exe_Command(78); return true;
            case R.id.menu_trk_clear:            exe_Command(81); return true;
            case R.id.menu_trk_graf:             exe_Command(82); return true;
            case R.id.menu_trk_auto:             exe_Command(84); return true;
            case R.id.menu_trk_start:            exe_Command(85); return true;

            case R.id.menu_add_there:            exe_Command(5); return true;
            case R.id.menu_fly_there:            exe_Command(6); return true;
            case R.id.menu_move_ppm_there:       exe_Command(7); return true;
            case R.id.menu_add_mark:             exe_Command(24); return true;
            case R.id.menu_add_ap:               exe_Command(62); return true;
            case R.id.menu_add_wp:               exe_Command(61); return true;
            case R.id.menu_add_area:             exe_Command(63); return true;
            case R.id.menu_hold_pattern:         exe_Command(67); return true;
            case R.id.menu_add_label:            exe_Command(101); return true;
            case R.id.menu_add_aw:               exe_Command(103); return true;
            case R.id.menu_create_rou_wp:        exe_Command(105); return true;
            case R.id.menu_create_rou_aw:        exe_Command(104); return true;
            case R.id.menu_create_rou_string:    exe_Command(106); return true;
            case R.id.menu_list_route:           exe_Command(8); return true;
            case R.id.menu_del_mark:             exe_Command(25); return true;
            case R.id.menu_polosa:
                // Command 88 runs only when at least one route is loaded; otherwise a red error
                // toast is shown.
                if (routes.size() > 0) {
                    exe_Command(88);
                } else {
                    myToast.make_Red(this, R.string.err_Current_Route, 0).show();
                }
                return true;
            case R.id.menu_trk_concat:  frag_Dialog_Pick_File.init(11, IxsaVio.pathIxsaVio + "Tracks"); new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File"); return true;
            case R.id.menu_add_peleng:
                // ppm_end is replaced by a fresh point named "MC" at a copy of the current
                // position before commands 86 and 94 run. Copying the GeoPoint keeps later updates
                // of cur_GP from moving this point.
                ppm_end = new PPM();
                ppm_end.GP = new GeoPoint(cur_GP);
                ppm_end.Name = "MC";
                exe_Command(86); return true;
            case R.id.menu_add_zt:
                ppm_end = new PPM();
                ppm_end.GP = new GeoPoint(cur_GP);
                ppm_end.Name = "MC";
                exe_Command(94); return true;
            case R.id.menu_load_sid:                exe_Command(91); return true;
            case R.id.menu_clear_peleng:            exe_Command(87); return true;
            case R.id.menu_clear_zt:                exe_Command(95); return true;
            case R.id.menu_del_peleng:   new frag_Dialog_Del_ZT().show(getFragmentManager(), "frag_Dialog_Del_ZT"); return true;
            case R.id.menu_load_peleng:  new frag_Dialog_Load_List().show(getFragmentManager(), "frag_Dialog_Load_List"); return true;
            case R.id.menu_save_peleng:  frag_Dialog_Save_List.init(list_name);   new frag_Dialog_Save_List().show(getFragmentManager(), "frag_Dialog_Save_List");   return true;
            case R.id.menu_multi_routes:            exe_Command(65); return true;
            case R.id.menu_fly_to_obj:              exe_Command(70); return true;
            case R.id.menu_fly_orbita:
                // The orbit dialog starts with an empty name, centred on the current position.
                frag_Dialog_Fly_Orbita.init("", cur_GP);
                new frag_Dialog_Fly_Orbita().show(getFragmentManager(), "frag_Dialog_Fly_Orbita");
                return true;

            case R.id.menu_save_route:                exe_Command(2); return true;
            case R.id.menu_save_route_kak:            exe_Command(3); return true;
            case R.id.menu_reverse_route:             exe_Command(9); return true;
            case R.id.menu_end_route:                 exe_Command(10); return true;
            case R.id.menu_end_zahod:                 exe_Command(109); return true;
            case R.id.menu_share_route:  exe_Command(111); break;
            case R.id.menu_del_route:
                // N_rou_Active of -1 means no route is active and must be checked before
                // routes.get. With an active named route, the picker opens on that name; otherwise
                // it opens on the Routes folder.
                if (N_rou_Active >= 0 && routes.get(N_rou_Active).name.length() >= 1){
                    frag_Dialog_Pick_File.init(4, routes.get(N_rou_Active).name);
                } else {
                    frag_Dialog_Pick_File.init(4, IxsaVio.pathIxsaVio + "Routes");
                }
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                return true;

            case R.id.menu_ras_vet_mk_w:              exe_Command(11); return true;
            case R.id.menu_ras_vet_DISS:              exe_Command(12); return true;
            case R.id.menu_ras_vet_2w:                exe_Command(13); return true;
            case R.id.menu_ras_vet_3w:                exe_Command(14); return true;
            case R.id.menu_ras_gfs:                   exe_Command(15); return true;
            case R.id.menu_ras_t_zad:                 exe_Command(16); return true;
            case R.id.menu_ras_desant_1:              exe_Command(17); return true;
            case R.id.menu_ras_desant_2:              exe_Command(18); return true;
            case R.id.menu_ras_bomba:                 exe_Command(19); return true;
            case R.id.menu_ras_axp:                   exe_Command(20); return true;
            case R.id.menu_ras_tar_point:             exe_Command(21); return true;
            case R.id.menu_ras_average_wind:
                f_d_Awerage_Wind.show(getFragmentManager(), "frag_Dialog_Awerage_Wind");
                return true;
            case R.id.menu_ras_nav:                   exe_Command(57); return true;
            case R.id.menu_ras_last:                  exe_Command(58); return true;
            case R.id.menu_ras_qfe:                   exe_Command(98); return true;
            case R.id.menu_ras_razrez:                exe_Command(107); return true;
            case R.id.menu_ras_prolet:
                new frag_Dialog_Prolet().show(getFragmentManager(), "frag_Dialog_Prolet");
                return true;

            case R.id.menu_back:                   new frag_Dialog_Back().show(getFragmentManager(), "frag_Dialog_Back");    return true;
            // bo_activity is set before starting the Options activity, marking this as the app's
            // own activity launch.
            case R.id.menu_opt:              bo_activity = true;  startActivity(new Intent(this, Options.class));        return true;

            case R.id.menu_shpp: // Расчитать ШПП
                // The ShPP dialog needs an active route. Without one, the item is still reported
                // as handled, so the system does not process it further.
                if (N_rou_Active <0 ) return true;
                f_d_ShPP.show(getFragmentManager(), "frag_Dialog_ShPP");
                return true;
            case R.id.menu_uprav_DB:                exe_Command(89); return true;
            case R.id.menu_xron:                    exe_Command(110); return true;
            case R.id.menu_trk_info:                exe_Command(102); return true;
            case R.id.menu_trk_del:                 exe_Command(83); return true;

            // Дополнительное поведение
            case R.id.menu_create_cache:
                // Building a tile cache needs an online tile source. Offline or local sources get
                // an error toast instead.
                if(mapView.getTileProvider().getTileSource() instanceof OnlineTileSourceBase) {
                    new frag_Dialog_Create_Cache().show(getFragmentManager(), "frag_Dialog_Create_Cache");
                }else {
                    myToast.make_Red(this, R.string.GPS_Error_Cache, 0).show();
                }
                return true;

            case R.id.menu_del_cache:
                // Cache deletion has the same rule: it applies only to an online tile source.
                if(mapView.getTileProvider().getTileSource() instanceof OnlineTileSourceBase) {
                    new frag_Dialog_Cache_Map_Del().show(getFragmentManager(), "frag_Dialog_Cache_Map_Del");
                }else {
                    myToast.make_Red(this, R.string.GPS_Error_Cache, 0).show();
                }
                return true;

            case R.id.menu_add_des:
                // The add-desant dialog starts from the last used database, read under
                // "last_DB_Use" with 0 as the default, and from the current coordinates.
                frag_Dialog_Add_Desant.init(get_Last_DB_Use("last_DB_Use", 0), cur_GP.getLatitude(), cur_GP.getLongitude());
                new frag_Dialog_Add_Desant().show(getFragmentManager(), "frag_Dialog_Add_Desant");
                return true;

            case R.id.menu_add_DB:
                new frag_Dialog_Create_DB().show(getFragmentManager(), "frag_Dialog_Create_DB");
                return true;

            case R.id.menu_concat_DB:
                new frag_Dialog_Concat_DB().show(getFragmentManager(), "frag_Dialog_Concat_DB");
                return true;

            case R.id.menu_share_DB:
                frag_Dialog_Pick_File.init(9, IxsaVio.pathIxsaVio + "GPSMap");
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                return true;

            case R.id.menu_packet_del:
                new frag_Dialog_Packet_Del().show(getFragmentManager(), "frag_Dialog_Packet_Del");
                return true;

        }
        // Ids not handled here return false, so the caller can pass the item on to other handlers.
        return false;
    }
    /**
     *   Обработчики долгих нажатий
     * @param v
     * @return
     */
    @Override
    public boolean onLongClick(View v) {
        // Each view runs the command number stored under its own "control_longN" key. The second
        // argument is the default used when the key is unset; 0 is the default for most views.
        switch(v.getId()){
            case R.id.tv_curK:     exe_Command(Options.getInt("control_long18",   0)); break;
            case R.id.tv_dM:       exe_Command(Options.getInt("control_long19",   0)); break;
            case R.id.tv_LBU_L:    exe_Command(Options.getInt("control_long20",   0)); break;
            case R.id.tv_LBU_R:    exe_Command(Options.getInt("control_long21",   0)); break;
            case R.id.tv_GPS_Time: exe_Command(Options.getInt("control_long22",   0)); break;
            case R.id.tv_Info:     exe_Command(Options.getInt("control_long23",   0)); break;

            case R.id.tv_Sat:      exe_Command(Options.getInt("control_long17",   49));break;
            case R.id.tv_FL:       exe_Command(Options.getInt("control_long28",   0)); break;
            case R.id.tv_R:        exe_Command(Options.getInt("control_long29",   0)); break;
            case R.id.tv_Vet:      exe_Command(Options.getInt("control_long27",   0)); break;

            case R.id.tv_Scale:    exe_Command(Options.getInt("control_long16",   100));break;

            case R.id.iv_User:     exe_Command(Options.getInt("control_long24",   0)); break;

            case R.id.iv_Mark:     exe_Command(Options.getInt("control_long10",   24));break;
            case R.id.iv_Compas:   exe_Command(Options.getInt("control_long9",    29));break;
            case R.id.iv_PPM_Plus: exe_Command(Options.getInt("control_long14",   50));break;

            case R.id.iv_In:       exe_Command(Options.getInt("control_long11",   0)); break;
            case R.id.iv_Out:      exe_Command(Options.getInt("control_long12",   0)); break;
            case R.id.iv_To:       exe_Command(Options.getInt("control_long13",   0)); break;

            case R.id.iv_PPM_Minus:  exe_Command(Options.getInt("control_long15", 50));break;
        }
        // The long press is always reported as consumed, even for a view id not listed above, so
        // no ordinary click follows it.
        return true;
    }

    /**
     * Контроль закрепленного номера вида, если изменился W, на основании которого происходил выбор.
     * Подставляется первый доступный вид рядом
     * @param PPM = 1-6
     * @return correct PPM
     */
    public int get_Valid_Vid(int PPM){
        // Если все виды запрещены - СВЫ не нужно
        if (!bo_Lock_WP[1]&&!bo_Lock_WP[2]&&!bo_Lock_WP[3]&&!bo_Lock_WP[4]&&!bo_Lock_WP[5]&&!bo_Lock_WP[6]){
            aa_ILS.clear();
            return -1;}

        // Если ветер мал, или если задано всегда брать ветер по умолчанию
        if (cur_W < 2 || Options.getBoolean("lock_WP_Use_Default_W", false)) {
            cur_W = Options.getFloat("lock_WP_W", 0f);
        }

        // Ограничения по входным данным
        if (PPM > 6 || PPM < 1) PPM = 1;

        // Первый подходящий
        while ( ! gps_Map.bo_Lock_WP[PPM]     // выбранный вид запрещен
                || (PPM >4 && cur_W < 2)    // при слабом ветре виды 5-6 не используются
                ){
            if (++PPM > 6) PPM = 1;
        }
        return PPM;
    }

    /**
     * Контроль номеров СВЫ, вызывается при изменении W
     */
    public void check_All_Valid_Vids() {
        for (int i = 0; i < zakrep.size(); i++) {
            for (int j = 0; j < 4; j++) {
                zakrep.get(i).set_Vid(j, get_Valid_Vid(zakrep.get(i).get_Vid(j)));
            }
        }
    }
}
