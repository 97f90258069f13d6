package ixsavio.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_BT_GPS;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.dialogs.frag_Dialog_Load_Opt;
import ixsavio.base.dialogs.frag_Dialog_Set_DB_Mark;
import ixsavio.base.dialogs.frag_Dialog_Tablo_D;
import ixsavio.base.dialogs.frag_Dialog_Type_Kurs;
import ixsavio.base.dialogs.frag_Dialog_Uprav_DB;
import ixsavio.base.myToast;
import ixsavio.gps.bluetooth.EXT_GPS;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_AXP;
import ixsavio.gps.dialogs.frag_Dialog_Add_AP;
import ixsavio.gps.dialogs.frag_Dialog_Add_AW;
import ixsavio.gps.dialogs.frag_Dialog_Add_Area;
import ixsavio.gps.dialogs.frag_Dialog_Add_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Add_WP;
import ixsavio.gps.dialogs.frag_Dialog_Bomba;
import ixsavio.gps.dialogs.frag_Dialog_Create_Route;
import ixsavio.gps.dialogs.frag_Dialog_Del_Peleng;
import ixsavio.gps.dialogs.frag_Dialog_Del_RWEs;
import ixsavio.gps.dialogs.frag_Dialog_Desant_1;
import ixsavio.gps.dialogs.frag_Dialog_Desant_2;
import ixsavio.gps.dialogs.frag_Dialog_Fast_Menu;
import ixsavio.gps.dialogs.frag_Dialog_Find;
import ixsavio.gps.dialogs.frag_Dialog_Find_Fast;
import ixsavio.gps.dialogs.frag_Dialog_Fly_MK_zad;
import ixsavio.gps.dialogs.frag_Dialog_Fly_Orbita;
import ixsavio.gps.dialogs.frag_Dialog_Hold_Pattern;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.dialogs.frag_Dialog_Move_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Multi_Route;
import ixsavio.gps.dialogs.frag_Dialog_NavCalc;
import ixsavio.gps.dialogs.frag_Dialog_Near_Obj;
import ixsavio.gps.dialogs.frag_Dialog_Peleng;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.dialogs.frag_Dialog_Polosa;
import ixsavio.gps.dialogs.frag_Dialog_Property_Rou;
import ixsavio.gps.dialogs.frag_Dialog_Put_Label;
import ixsavio.gps.dialogs.frag_Dialog_QFE_Fakt;
import ixsavio.gps.dialogs.frag_Dialog_Razrez_GPS;
import ixsavio.gps.dialogs.frag_Dialog_Set_Map;
import ixsavio.gps.dialogs.frag_Dialog_Set_Veter;
import ixsavio.gps.dialogs.frag_Dialog_Show_Obj;
import ixsavio.gps.dialogs.frag_Dialog_Sim;
import ixsavio.gps.dialogs.frag_Dialog_Sputnik;
import ixsavio.gps.dialogs.frag_Dialog_Sync_H;
import ixsavio.gps.dialogs.frag_Dialog_TT;
import ixsavio.gps.dialogs.frag_Dialog_Target_Point;
import ixsavio.gps.dialogs.frag_Dialog_Tzad_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Vet_2W;
import ixsavio.gps.dialogs.frag_Dialog_Vet_3W;
import ixsavio.gps.dialogs.frag_Dialog_Vet_DISS;
import ixsavio.gps.dialogs.frag_Dialog_Vet_MK_W;
import ixsavio.gps.dialogs.frag_Dialog_View_Obj;
import ixsavio.gps.dialogs.frag_Dialog_set_H_Vy;
import ixsavio.pog.Pog;
import ixsavio.pog.dialogs.frag_Dialog_Load_Meteo;

/**
 * Map screen activity. It holds navigation state in static fields that the dialogs and overlays
 * read and write directly, so any change to those fields affects every screen that uses them.
 */
public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener, SensorEventListener, GPS_NMEAListener {

    /**
     * Current map/aircraft position, shared by the whole screen. Commands copy it with new
     * GeoPoint(...) before storing it in a route point, so that later position updates do not move
     * points that are already saved.
     */
    public static GeoPoint cur_GP = new GeoPoint(55.754, 37.620);

    public static double
            cur_K,          // Курс
            cur_H,          // Высота
            cur_W;          // Скорость

    public static boolean
            bo_Time_OVP = true,

    write_track = false,
            no_track_Sim = true,    // Для режима симулятора не писать точки трека

    bo_ILS = false,                 // Показать профиль ILS
    bo_sever = false,               // Карта ориентирована на север
    bo_invert = false,              // Ночной режим
    bo_path = false,                // Показ пути
    bo_simTimer = false,            // Работает симулятор

    OBST_Zakrep = true,
            scale_OSM = false,
            show_krest = false;

    /**
     * N_rou_Active is an index into routes, and -1 means no active route. N_ppm_Active is an index
     * into the active route's ppms, or into ils_Route/dp_Route when N_rou_Active is -1.
     */
    public static int
            N_rou_Active = -1,      // Номер текущего маршрута
            N_ppm_Active,           // Точка маршрута
            mode_ILS,               // Вид высоты на схеме ILS
            dist_Scr,
            year,
            month, day, n_Prolet_PPM, n_Minute_S,
            mode_OBST_Peleng = 0,
            track_Auto_W = 0;       // Интервал автозаписи трека

    public static long cur_T_mc;    // Текущее время в миллисекундах

    /**
     * Routes are accessed as routes.get(N_rou_Active). Inserting at index 0 (command 26) shifts
     * every other route's index by one.
     */
    public static ArrayList<ROUTE>
            routes = new ArrayList<>();

    public static ArrayList<ZAKREP>
            zakrep = new ArrayList<>(); // Закрепленные объекты

    public static ArrayList<SQLiteDatabase>
            nav_dbs = null;             // Список БД объектов

    public static ArrayList<Map<String, String>> listGPS;

    public static Location simLoc;  // Текущее положение симулятора

    /**
     * When dp_Route is set, its rou_Active/ppm_Active hold the main route position that command 41
     * returns to once the last dp_Route point is passed.
     */
    public static ROUTE
            hp_Route = null,        // Текущий маршрут ожидания
            ils_Route = null,       // Текущий маршрут ILS
            dp_Route = null;        // Промежуточный маршрут с возвратом к основному

    public static SQLiteDatabase
            trk_cache = null,       // Кеш трека
            trk_view = null;        // Трек для просмотра

    public static PPM
            ppm_end = new PPM();    // Последняя установленная точка маршрута

    // Схема АХП
    public static AREA area_AXP = null;

    // название загруженного списка закрепленных
    public static String list_name = "";

    static ArrayAdapter<String>
            aa_ILS;

    public MapView mapView;

    public Screen_FL scr_FL;

    public TextView tv_Time;

    public ImageView iv_To, iv_PPM_Plus, iv_PPM_Minus;

    ImageView iv_In, iv_Out;

    GridView gv_GPS;

    // БД рельефа
    public static ArrayList<ALT> alt_dbs;

    // Текущий ветер
    VETER cur_Vet;

    Calendar calendar;

    public LocationManager LM_gps = null;

    public EXT_GPS ext_GPS = null;

    ContentValues cv_trk = new ContentValues();
    /**
     * Previous recorded track point. The altitude field carries the timestamp in milliseconds
     * instead of a height (command 32).
     */
    GeoPoint last_GP_trk = new GeoPoint(0.0, 0.0);

    frag_Dialog_Desant_1 f_d_Desant_1 = new frag_Dialog_Desant_1();
    frag_Dialog_Desant_2 f_d_Desant_2 = new frag_Dialog_Desant_2();
    frag_Dialog_Bomba f_d_Bomba = new frag_Dialog_Bomba();
    frag_Dialog_Target_Point f_d_Tar = new frag_Dialog_Target_Point();
    public frag_Dialog_TT f_d_TT = new frag_Dialog_TT();
    frag_Dialog_Sputnik f_d_Sputnik = new frag_Dialog_Sputnik();
    frag_Dialog_Sim f_d_Sim = new frag_Dialog_Sim();

    SharedPreferences Options;

    boolean mode_LBU = true, auto_zoom = true;

    TextView tv_Info;
    public boolean bo_activity = false, bo_time_UTC = false;

    /**
     * Track timestamp format. The 'Z' is a literal and no time zone is set on the formatter, so
     * callers shift the value by the raw zone offset themselves to get UTC text.
     */
    public SimpleDateFormat df_Track = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    /**
     * Dispatches a menu or button command by numeric id. Unknown ids do nothing. Several branches
     * return early when there is no active route or data.
     */
    public void exe_Command(int cmd) {
        switch (cmd) {
            case 1: // Главное меню
                showPopupMenu_Main(tv_Info);
                break;
            case 2: // Сохранить маршрут как
                // Saving is possible only when an ILS route exists or the active route has at
                // least one point. Otherwise a red toast is shown.
                if (gps_Map.ils_Route != null || (gps_Map.N_rou_Active >= 0
                        && gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() >= 1)) {
                    // An unnamed ILS scheme with no active route is saved under
                    // GPSMap/Airports/<last point name>. The folder is chosen from the last ILS
                    // point.
                    if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.ils_Route.name.isEmpty()) {
                        String aer = "GPSMap" + File.separator + "Airports" + File.separator +
                                gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name;
                        // When Hr_min of the last ILS point is below 1, a subfolder named after
                        // its th value is added. Otherwise the airport folder is used directly.
                        aer += (gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Hr_min < 1)
                                ? File.separator + gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th
                                : "";
                        File file = new File(IxsaVio.pathIxsaVio + aer);
                        if (!file.exists()) {
                            // If the directory cannot be created, the branch stops with a toast
                            // before the file picker opens.
                            if (!file.mkdirs()) {
                                myToast.make_Red(this, R.string.error_Create_Folder, 0).show();
                                break;
                            }
                        }
                        // The suggested file name is "<name>-<th>.gpx", built from the last ILS
                        // point.
                        frag_Dialog_Pick_File.init(1, file.getPath() + File.separator +
                                gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name + "-" +
                                gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th + ".gpx");
                        new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                    } else if (gps_Map.N_rou_Active >= 0 && gps_Map.routes.get(gps_Map.N_rou_Active).name.isEmpty()) {
                        frag_Dialog_Pick_File.init(1, get_Route_Name(gps_Map.routes.get(gps_Map.N_rou_Active),
                                "Routes" + File.separator));
                        new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                    } else {
                        // A route that already has a name opens the file list dialog (id 4, mode
                        // 0) instead of the picker.
                        Bundle b = new Bundle();
                        b.putInt("id", 4);
                        b.putInt("mode", 0);
                        frag_Dialog_Load_Files.init(b);
                        new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
                    }
                } else
                    myToast.make_Red(this, R.string.err_Save_Current_Route, 0).show();
                break;
            case 3: // Сохранить маршрут
                // Same precondition as command 2, written the other way round.
                if (gps_Map.ils_Route == null && (gps_Map.N_rou_Active < 0
                        || gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 1))
                    myToast.make_Red(this, R.string.err_Save_Current_Route, 0).show();
                else {
                    if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.ils_Route.name.isEmpty()) {
                        String aer = "GPSMap" + File.separator + "Airports" + File.separator +
                                gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name;
                        aer += (gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Hr_min < 1)
                                ? File.separator + gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th
                                : "";
                        File file = new File(IxsaVio.pathIxsaVio + aer);
                        if (!file.exists()) {
                            if (!file.mkdirs()) {
                                myToast.make_Red(this, R.string.error_Create_Folder, 0).show();
                                break;
                            }
                        }
                        frag_Dialog_Pick_File.init(1, file.getPath() + File.separator +
                                gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name + "-" +
                                gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th + ".gpx");
                        new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                    } else {
                        // Unlike command 2, a named route is saved straight to its existing path
                        // through the picker.
                        if (gps_Map.routes.get(gps_Map.N_rou_Active).name.isEmpty())
                            frag_Dialog_Pick_File.init(1, get_Route_Name(gps_Map.routes.get(gps_Map.N_rou_Active),
                                    "Routes" + File.separator));
                        else
                            frag_Dialog_Pick_File.init(1, gps_Map.routes.get(gps_Map.N_rou_Active).name);
                        new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                    }
                }
                break;
            case 4: // Загрузить маршрут
                // The load picker starts at the active route's file when it has one, otherwise at
                // the Routes folder.
                if (gps_Map.N_rou_Active >= 0 && !gps_Map.routes.get(gps_Map.N_rou_Active).name.isEmpty())
                    frag_Dialog_Pick_File.init(0, gps_Map.routes.get(gps_Map.N_rou_Active).name);
                else
                    frag_Dialog_Pick_File.init(0, IxsaVio.pathIxsaVio + "Routes");
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                break;
            case 5: // Составить маршрут +
                // A fresh PPM replaces ppm_end so that the previous last point, which may already
                // be in a route, is not changed.
                gps_Map.ppm_end = new PPM();
                gps_Map.ppm_end.GP = new GeoPoint(gps_Map.cur_GP);

                // Despite the variable names, these are plain WGS84 degrees taken from the
                // GeoPoint. No conversion is done.
                double WGS84_LatToSK42_Lat_rad1 = gps_Map.ppm_end.GP.getLatitude();
                double WGS84_LonToSK42_Lon_rad1 = gps_Map.ppm_end.GP.getLongitude();

                // The auto name is type prefix + "_" + hemisphere letter + rounded latitude +
                // hemisphere letter + rounded longitude. For example 55.754, 37.620 becomes
                // "<type>_N55.8E37.6" if RoundToStr(x,10) rounds to one decimal.
                gps_Map.ppm_end.Name = getString(R.string.GPS_PPM_Type) + "_" + (WGS84_LatToSK42_Lat_rad1 < 0 ? "S" : "N") +
                        F.RoundToStr(WGS84_LatToSK42_Lat_rad1, 10) + (WGS84_LonToSK42_Lon_rad1 < 0 ? "W" : "E") +
                        F.RoundToStr(WGS84_LonToSK42_Lon_rad1, 10);

                add_PPM_to_Route(Options.getBoolean("add_PPM_End", true), true);

                mapView.invalidate();
                break;
            case 6: // Направление в точку +
                // An active intermediate return route is stopped before a new direct-to point is
                // set.
                if (gps_Map.dp_Route != null) stopRoute(false);

                gps_Map.ppm_end = new PPM();
                gps_Map.ppm_end.GP = new GeoPoint(gps_Map.cur_GP);

                double WGS84_LatToSK42_Lat_rad2 = gps_Map.ppm_end.GP.getLatitude();
                double WGS84_LonToSK42_Lon_rad2 = gps_Map.ppm_end.GP.getLongitude();

                gps_Map.ppm_end.Name = getString(R.string.GPS_PPM_Type) + "_" + (WGS84_LatToSK42_Lat_rad2 < 0 ? "S" : "N") +
                        F.RoundToStr(WGS84_LatToSK42_Lat_rad2, 10) + (WGS84_LonToSK42_Lon_rad2 < 0 ? "W" : "E") +
                        F.RoundToStr(WGS84_LonToSK42_Lon_rad2, 10);

                fly_On();

                mapView.invalidate();
                break;
            case 7: // Редактировать маршрут <->
                // Editing is refused with no active route or points. It is also refused when an
                // ILS route exists and the active point index equals the ILS point count minus 2.
                if (gps_Map.N_rou_Active < 0 || gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 1
                        || gps_Map.ils_Route != null
                        && gps_Map.N_ppm_Active == gps_Map.ils_Route.ppms.size() - 2) return;
                new frag_Dialog_Move_PPM().show(getFragmentManager(), "frag_Dialog_Move_PPM");
                break;
            case 8: // Маршрут ^
                if (gps_Map.N_rou_Active < 0 || gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 1)
                    return;
                // Marks that a child activity was started on purpose, so this screen can tell that
                // from being left.
                bo_activity = true;
                {
                    startActivity(new Intent(this, gps_Route.class));
                }
                break;
            case 9: // Инвертировать маршрут
                if (gps_Map.N_rou_Active < 0 || gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 1)
                    return;
                // Reversing the route also flips each label's before/after flag, because a label
                // that came after a point now comes before it.
                Collections.reverse(gps_Map.routes.get(gps_Map.N_rou_Active).ppms);
                for (PPM pp : gps_Map.routes.get(gps_Map.N_rou_Active).ppms) {
                    if (pp.labels != null)
                        for (LABEL label : pp.labels) {
                            label.posle_PPM = !label.posle_PPM;
                            // У меток типа 3 тексты меняются местами
                            if (label.Type == 3) {
                                String s = label.Text_1;
                                label.Text_1 = label.Text_2;
                                label.Text_2 = s;
                            }
                        }
                }
                set_Near_Target();
                setTitleText();
                // Resets the remembered distance so that the overlay does not compare against the
                // point order before the reversal.
                overlayRoute.D_last = 0;
                gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(this);
                mapView.invalidate();
                break;
            case 10: // Остановить Маршрут
                stopRoute(false);
                setTitleText();
                break;
            case 11: // Ветер по курсу
                // The wind dialogs need a live position. They go ahead if an external GPS is
                // working or the simulator runs. Otherwise they go ahead only if
                // createGpsDisabledAlert returns false.
                if ((ext_GPS == null || !ext_GPS.work) && !bo_simTimer && createGpsDisabledAlert())
                    return;
                new frag_Dialog_Vet_MK_W().show(getFragmentManager(), "frag_Dialog_Vet_MK_W");
                break;
            case 12: // Ветер по углу сноса
                if ((ext_GPS == null || !ext_GPS.work) && !bo_simTimer && createGpsDisabledAlert())
                    return;
                new frag_Dialog_Vet_DISS().show(getFragmentManager(), "frag_Dialog_Vet_DISS");
                break;
            case 13: // 2 Ветра - 2 курса
                if ((ext_GPS == null || !ext_GPS.work) && !bo_simTimer && createGpsDisabledAlert())
                    return;
                new frag_Dialog_Vet_2W().show(getFragmentManager(), "frag_Dialog_Vet_2W");
                break;
            case 14: // 3 Ветра - 3 курса
                if ((ext_GPS == null || !ext_GPS.work) && !bo_simTimer && createGpsDisabledAlert())
                    return;
                new frag_Dialog_Vet_3W().show(getFragmentManager(), "frag_Dialog_Vet_3W");
                break;
            case 15: // Погода на текущей точке
                WP wp = new WP();
                // -9999 means no elevation. Any value at or below -5000 counts as missing, and the
                // first relief database that gives a valid height wins.
                double h = -9999;
                if (alt_dbs != null)
                    for (int i = 0; i < alt_dbs.size(); i++) {
                        h = alt_dbs.get(i).getAlt(cur_GP.getLatitude(), cur_GP.getLongitude());
                        if (h > -5000) break;
                    }
                if (h > -5000) wp.H = (int) Math.round(h);
                wp.GP = new GeoPoint(cur_GP);
                // Sign and Name are reused to hold the latitude and longitude text. Together they
                // form the place label for the weather request.
                wp.Sign = ((wp.GP.getLatitude() < 0) ? "S" : "N") + F.Round(wp.GP.getLatitude(), 10);
                wp.Name = ((wp.GP.getLongitude() < 0) ? "W" : "E") + F.Round(wp.GP.getLongitude(), 10);
                Bundle bundle = new Bundle();
                bundle.putInt("id", 4);
                bundle.putString("title", getString(R.string.st_Tl_Dialog_pd_spin));
                bundle.putString("name", wp.Sign + " " + wp.Name);
                bundle.putString("msg", getString(R.string.Pog_Dial_NoAP_Title) + ": " + wp.Sign + " " + wp.Name);
                // The request URL takes the raw double coordinates, written with Double.toString,
                // with a '.' decimal separator in any locale.
                bundle.putString("url", "http://meteocenter.asia/?m=gcc&Lat=" + cur_GP.getLatitude() + "&Lon=" + cur_GP.getLongitude());
                frag_Dialog_Load_Meteo.init(bundle, wp);
                new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
                break;
            case 16: // Заданное время на ППМ
                new frag_Dialog_Tzad_PPM().show(getFragmentManager(), "frag_Dialog_Tzad_PPM");
                break;
            case 17: // Десантирование 1
                f_d_Desant_1.show(getFragmentManager(), "frag_Dialog_Desant_1");
                break;
            case 18: // Десантирование 2
                f_d_Desant_2.show(getFragmentManager(), "frag_Dialog_Desant_2");
                break;
            case 19: // Бомбометание
                f_d_Bomba.show(getFragmentManager(), "frag_Dialog_Bomba");
                break;
            case 20: // АХП
                new frag_Dialog_AXP().show(getFragmentManager(), "frag_Dialog_AXP");
                break;
            case 21: // Целевая точка
                f_d_Tar.show(getFragmentManager(), "frag_Dialog_Target_Point");
                break;
            case 22: // Найти ^
                frag_Dialog_Find.init(0, -1, -3);
                new frag_Dialog_Find().show(getFragmentManager(), "frag_Dialog_Find");
                if (gps_Map.nav_dbs == null) {
                    Bundle b = new Bundle();
                    b.putBoolean("nav", true);
                    frag_Dialog_Load_Objects.init(b);
                    new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
                }
                break;
            case 23: // Ближайшие объекты ^
                new frag_Dialog_Near_Obj().show(getFragmentManager(), "frag_Dialog_Near_Obj");
                break;
            case 24: // Геометка +
                add_Geo_Mark();
                break;
            case 25: // Сброс РВ
                new frag_Dialog_Del_RWEs().show(getFragmentManager(), "frag_Dialog_Del_RWEs");
                break;
            case 26: // Маркировать или вывод на орбиту 2
                // mark_2_Tap selects the action on a short route: 0 makes a mark, 1 opens the
                // given-course dialog, and any other positive value starts an orbit.
                int mk2tap = Options.getInt("mark_2_Tap", 0);
                // The orbit or course shortcut applies only when the active route has fewer than 3
                // points. It targets the last point of that route.
                if (gps_Map.N_rou_Active >= 0 && gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 3
                        && mk2tap > 0) { // Вывод на орбиту или МК
                    frag_Dialog_View_Obj.type = 3;
                    frag_Dialog_View_Obj.id_obj = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1;
                    frag_Dialog_View_Obj.dbs = gps_Map.N_rou_Active;
                    gps_Map.ppm_end.Name = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(frag_Dialog_View_Obj.id_obj).Name;
                    gps_Map.ppm_end.GP = new GeoPoint(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(frag_Dialog_View_Obj.id_obj).GP);
                    if (mk2tap == 1)
                        new frag_Dialog_Fly_MK_zad().show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                    else {
                        stopRoute(true);

                        frag_Dialog_Fly_Orbita.init(gps_Map.ppm_end.Name, gps_Map.ppm_end.GP);
                        new frag_Dialog_Fly_Orbita().show(getFragmentManager(), "frag_Dialog_Fly_Orbita");
                    }
                    return;
                }
                // Составить маршрут до метки +
                stopRoute(true);
                gps_Map.routes.add(0, new ROUTE());
                gps_Map.routes.get(0).ppms = new ArrayList<>();

                gps_Map.N_rou_Active = 0;
                gps_Map.ppm_end = new PPM();
                gps_Map.ppm_end.GP = new GeoPoint(gps_Map.cur_GP);
                h = -9999;
                if (alt_dbs != null)
                    for (int i = 0; i < alt_dbs.size(); i++) {
                        h = alt_dbs.get(i).getAlt(gps_Map.ppm_end.GP.getLatitude(), gps_Map.ppm_end.GP.getLongitude());
                        if (h > -5000) break;
                    }
                if (h > -5000) gps_Map.ppm_end.H = h;

                // Uses the current GPS time, or the system clock when none has been received
                // (value 0 or less).
                long T_mc = cur_T_mc;
                if (T_mc <= 0) T_mc = System.currentTimeMillis();

                // This adjusts cur_T_mc, the shared clock, and not the local T_mc used for the
                // name below. The name therefore keeps the unshifted time.
                if (bo_time_UTC) cur_T_mc += TimeZone.getDefault().getRawOffset(); //Для формата часового пояса

                // Splits epoch milliseconds into hour, minute and second of the day. For example
                // 3,723,000 ms gives 01:02:03. Hr_min is hours despite its name.
                int Hr_min = (int) (T_mc / (1000 * 60 * 60) % 24), Min = (int) (T_mc / (1000 * 60) % 60), Sek = (int) (T_mc / 1000 % 60);

                gps_Map.ppm_end.Name = Options.getString("mark_WP_Name_Prefix", "M-");

                // Name format options: 0 HH:MM, 1 HH:MM:SS, 2 MM:SS, 3–4 add the day, 5–6 add the
                // day and month, 7–8 add a two-digit year. The day, month and year come from the
                // static fields and not from T_mc.
                switch (Options.getInt("mark_WP_Name", 0)) {
                    case 0:
                        gps_Map.ppm_end.Name += (Hr_min < 10 ? "0" : "") + Hr_min + (Min < 10 ? ":0" : ":") + Min;
                        break;
                    case 1:
                        gps_Map.ppm_end.Name += (Hr_min < 10 ? "0" : "") + Hr_min + (Min < 10 ? ":0" : ":") + Min + (Sek < 10 ? ":0" : ":") + Sek;
                        break;
                    case 2:
                        gps_Map.ppm_end.Name += (Min < 10 ? "0" : "") + Min + (Sek < 10 ? ":0" : ":") + Sek;
                        break;
                    case 3:
                        gps_Map.ppm_end.Name += (day < 10 ? "0" : "") + day + (Hr_min < 10 ? "_0" : "_") + Hr_min + (Min < 10 ? ":0" : ":") + Min;
                        break;
                    case 4:
                        gps_Map.ppm_end.Name += (day < 10 ? "0" : "") + day + (Hr_min < 10 ? "_0" : "_") + Hr_min + (Min < 10 ? ":0" : ":") + Min + (Sek < 10 ? ":0" : ":") + Sek;
                        break;
                    case 5:
                        gps_Map.ppm_end.Name += (day < 10 ? "0" : "") + day + (month < 10 ? "_0" : "_") + month + (Hr_min < 10 ? "_0" : "_") + Hr_min + (Min < 10 ? ":0" : ":") + Min;
                        break;
                    case 6:
                        gps_Map.ppm_end.Name += (day < 10 ? "0" : "") + day + (month < 10 ? "_0" : "_") + month + (Hr_min < 10 ? "_0" : "_") + Hr_min + (Min < 10 ? ":0" : ":") + Min + (Sek < 10 ? ":0" : ":") + Sek;
                        break;
                    case 7:
                        gps_Map.ppm_end.Name += (day < 10 ? "0" : "") + day + (month < 10 ? "_0" : "_") + month + "_" + (year - 2000) + (Hr_min < 10 ? "_0" : "_") + Hr_min + (Min < 10 ? ":0" : ":") + Min;
                        break;
                    case 8:
                        gps_Map.ppm_end.Name += (day < 10 ? "0" : "") + day + (month < 10 ? "_0" : "_") + month + "_" + (year - 2000) + (Hr_min < 10 ? "_0" : "_") + Hr_min + (Min < 10 ? ":0" : ":") + Min + (Sek < 10 ? ":0" : ":") + Sek;
                        break;
                }

                // This assumes nav_dbs is not null. It is dereferenced without the null check used
                // in commands 104–106. When there is no database, or the switch is off, only the
                // label is shown on the map.
                if (gps_Map.nav_dbs.size() >= 1 && Options.getBoolean("sw_Mark_no_BD", true)) {
                    wp = new WP();
                    wp.Name = gps_Map.ppm_end.Name;
                    // The timestamp text without the literal Z is kept in Sign.
                    wp.Sign = df_Track.format(cur_T_mc).replace("Z", "");
                    wp.GP = new GeoPoint(gps_Map.ppm_end.GP);
                    wp.Type = Options.getString("mark_WP_Type", "USER");
                    wp.Usage = "BOTH";
                    // -1 means no database was remembered for marks, so the user is asked to
                    // choose one.
                    int id_dbs = get_Last_DB_Use("name_Mark_DB", -1);
                    if (id_dbs > -1) { // Добавление в указанную БД
                        load_Objects.add_WP_to_DB(gps_Map.nav_dbs.get(id_dbs), wp, -1);
                    } else {
                        frag_Dialog_Set_DB_Mark.init(wp);
                        new frag_Dialog_Set_DB_Mark().show(getFragmentManager(), "frag_Dialog_Set_DB_Mark");
                    }
                } else {
                    gps_Map.ppm_end.vis_Name = true;  // Показ надписи если не БД
                }

                // The file name is taken from the generated point name, so two marks made in the
                // same minute (format 0) get the same path.
                gps_Map.routes.get(gps_Map.N_rou_Active).name = IxsaVio.pathIxsaVio + "Routes" + File.separator + gps_Map.ppm_end.Name + ".gpx";
                gps_Map.routes.get(gps_Map.N_rou_Active).ppms.add(gps_Map.ppm_end);
                gps_Map.N_ppm_Active = 0;

                set_Near_Target();
                iv_PPM_Plus.setVisibility(View.VISIBLE);
                iv_PPM_Minus.setVisibility(View.VISIBLE);

                setTitleText();
                gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(this);
                set_GP_opor();

                mapView.invalidate();
                break;
            case 27: // Настройка карты
                new frag_Dialog_Set_Map().show(getFragmentManager(), "frag_Dialog_Set_Map");
                break;
            case 28: // Переключить день/ночь
                bo_invert = !bo_invert;
                // Loads the night or day colour set and then recreates the activity so that every
                // view picks it up.
                if (bo_invert) frag_Dialog_Load_Opt.loadOpt(IxsaVio.pathIxsaVio + "night.xml", 1);
                else frag_Dialog_Load_Opt.loadOpt(IxsaVio.pathIxsaVio + "day.xml", 1);
                Options.edit().putBoolean("bo_invert", bo_invert).apply();
                recreate();
                break;
            case 29: // Показ объектов
                new frag_Dialog_Show_Obj().show(getFragmentManager(), "frag_Dialog_Show_Obj");
                break;
            case 30: // Выбор источника GPS
                // The source that was active before the dialog was opened. Choosing the same
                // running external source only shows a toast.
                final int last_ext_GPS = Options.getInt("type_GPS", 0);
                AlertDialog.Builder builderBT = new AlertDialog.Builder(this);
                builderBT.setTitle(R.string.menu_BT_GPS)
                        .setSingleChoiceItems(getResources().getStringArray(R.array.list_GPS_Typs),
                                Options.getInt("type_GPS", 0), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The selection is saved at once, and the positive button
                                        // reads it back from preferences.
                                        Options.edit().putInt("type_GPS", id).apply();
                                    }
                                })
                        .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            switch (Options.getInt("type_GPS", 0)) {
                                case 0: // стандартный GPS
                                    if (ext_GPS != null && ext_GPS.work)
                                        ext_GPS.stop_GPS();
                                    // LM_gps is cleared before activateInternalGPS so that the
                                    // internal provider is set up again.
                                    LM_gps = null;
                                    activateInternalGPS();
                                    break;
                                case 1: // Bluetooth
                                    if (ext_GPS != null && ext_GPS.work && last_ext_GPS == 1) {
                                        myToast.make_Green(getBaseContext(), R.string.BT_GPS_Worked, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    if (ext_GPS != null && ext_GPS.work)
                                        ext_GPS.stop_GPS();
                                    if (ext_GPS != null && ext_GPS.is_BT_PossibleEnabled() && !ext_GPS.work) {
                                        // The default update interval is 500. Internal GPS is
                                        // stopped only after the external source has started.
                                        ext_GPS.start_BT_GPS(Options.getInt("GPS_Freq_Update", 500));
                                        stopInternalGPS();
                                    } else
                                        myToast.make_Red(getBaseContext(), R.string.BT_GPS_not_Vkl, Toast.LENGTH_LONG).show();
                                    break;
                                case 2: // USB
                                    if (ext_GPS != null && ext_GPS.work && last_ext_GPS == 2) {
                                        myToast.make_Green(getBaseContext(), R.string.USB_GPS_Worked, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    if (ext_GPS != null && ext_GPS.work)
                                        ext_GPS.stop_GPS();
                                    if (ext_GPS != null && ext_GPS.is_USB_PossibleEnabled() && !ext_GPS.work) {
                                        stopInternalGPS();
                                        ext_GPS.start_USB_GPS(Options.getInt("GPS_Freq_Update", 500));
                                    } else
                                        myToast.make_Red(getBaseContext(), R.string.USB_GPS_not_Vkl, Toast.LENGTH_LONG).show();
                                    break;
                                case 3: // Сетевой (UDP)
                                    if (ext_GPS != null && ext_GPS.work && last_ext_GPS == 3) {
                                        myToast.make_Green(getBaseContext(), R.string.TCP_GPS_Worked, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    if (ext_GPS != null && ext_GPS.work)
                                        ext_GPS.stop_GPS();
                                    if (ext_GPS != null && !ext_GPS.work) {
                                        ext_GPS.start_UDP_GPS(Options.getInt("GPS_Freq_Update", 500));
                                        stopInternalGPS();
                                    } else
                                        myToast.make_Red(getBaseContext(), R.string.TCP_GPS_not_Vkl, Toast.LENGTH_LONG).show();
                                    break;
                            }
                            dialog.cancel();
                        }
                    })
                        .setNegativeButton(R.string.st_Cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).setCancelable(false).create().show();
                break;
            case 31: // Диалог симулятора
                f_d_Sim.show(getFragmentManager(), "frag_Dialog_Sim");
                break;
            case 32: // Записать трек +
                // In simulator mode with no_track_Sim set, recording is refused.
                if (bo_simTimer && no_track_Sim)
                    myToast.make_Red(this, R.string.stop_Record_Trk_Sim, Toast.LENGTH_LONG).show();
                else {
                    // Any track already being recorded is closed without the final save prompt
                    // (false) before a new cache is made.
                    stop_TRK(false);
                    create_TRK();
                    if (simLoc != null)
                        last_GP_trk.setCoords(simLoc.getLatitude(), simLoc.getLongitude());
                    else
                        last_GP_trk.setCoords(cur_GP.getLatitude(), cur_GP.getLongitude());
                    // The altitude slot holds the time in milliseconds, not a height.
                    last_GP_trk.setAltitude(cur_T_mc);
                    cv_trk.clear();//Вставка первого значения
                    cv_trk.put("Lat", last_GP_trk.getLatitude());
                    cv_trk.put("Lon", last_GP_trk.getLongitude());

                    // In the first row last_Lat/Lon equal Lat/Lon, so the first segment adds zero
                    // distance in the statistics.
                    cv_trk.put("last_Lat", last_GP_trk.getLatitude());
                    cv_trk.put("last_Lon", last_GP_trk.getLongitude());

                    cv_trk.put("W", F.RoundToStr(cur_W, 10));
                    cv_trk.put("K", String.valueOf(Math.round(cur_K)));
                    cv_trk.put("H", String.valueOf(Math.round(cur_H)));
                    // The stored UTC is local time minus the raw zone offset. Daylight saving is
                    // not included.
                    cv_trk.put("UTC", df_Track.format(cur_T_mc - TimeZone.getDefault().getRawOffset()));

                    // trk_cache is expected to be non-null once create_TRK has run.
                    trk_cache.insert("trk", null, cv_trk);
                    write_track = true;
                }
                break;
            case 33: // Стоп трека
                if (trk_cache == null)
                    myToast.make_Red(this, R.string.err_Not_Track_Write, Toast.LENGTH_LONG).show();
                else
                    stop_TRK(true);
                break;
            case 34: // Приблизить ^
                mapView.getController().zoomIn();
                break;
            case 35: // Отдалить -
                mapView.getController().zoomOut();
                break;
            case 36: // Время прогноза ^
                bo_Time_OVP = !bo_Time_OVP;
                if (gps_Map.N_rou_Active < 0) {
                    // With no active route, both time fields (modes 0 and 4) are refreshed for the
                    // new forecast setting.
                    setTime(-1, -1, 0);
                    setTime(-1, -1, 4);
                }
                mapView.invalidate();
                break;
            case 37: // Тип курса
                new frag_Dialog_Type_Kurs().show(getFragmentManager(), "frag_Dialog_Type_Kurs");
                break;
            case 38: // Табло ^
                new frag_Dialog_Tablo_D().show(getFragmentManager(), "frag_Dialog_Tablo_D");
                break;
            case 39: // Высота и вертикальная скорость
                if (gps_Map.N_rou_Active < 0 || gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 1)
                    return;
                frag_Dialog_Add_PPM.init(1, gps_Map.N_ppm_Active, gps_Map.N_rou_Active);
                new frag_Dialog_set_H_Vy().show(getFragmentManager(), "frag_Dialog_set_H_Vy");
                break;
            case 40: // ТТ ^
                if (gps_Map.N_rou_Active < 0 || f_d_TT.isAdded()) return;
                f_d_TT.show(getFragmentManager(), "frag_Dialog_TT");
                break;
            case 41: // След точка маршрута ^
                if (gps_Map.N_rou_Active >= 0 || gps_Map.ils_Route != null || gps_Map.dp_Route != null) {
                    gps_Map.N_ppm_Active++;
                    if (gps_Map.N_rou_Active > -1) {
                        // Stepping past the last point wraps to 0. If an ILS scheme waits, the
                        // wrap passes control to ILS instead.
                        if (gps_Map.N_ppm_Active > gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1)
                            gps_Map.N_ppm_Active = 0;
                        if (gps_Map.N_ppm_Active < 1 && gps_Map.ils_Route != null) {
                            gps_Map.N_rou_Active = -1;
                            // A two-point ILS starts at index 1. A longer one starts at 0.
                            if (gps_Map.ils_Route.ppms.size() == 2)
                                gps_Map.N_ppm_Active = 1;
                            else
                                gps_Map.N_ppm_Active = 0;
                            gps_Map.ils_Route.set_LZP(this, true);
                        }
                    } else if (gps_Map.dp_Route != null && gps_Map.N_ppm_Active == gps_Map.dp_Route.ppms.size()) {
                        gps_Map.N_rou_Active = gps_Map.dp_Route.rou_Active;
                        gps_Map.N_ppm_Active = gps_Map.dp_Route.ppm_Active;
                        gps_Map.dp_Route = null;
                        gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(this);
                    } else if (gps_Map.ils_Route != null) {
                        // ILS points wrap from the end back to 0.
                        if (gps_Map.N_ppm_Active == gps_Map.ils_Route.ppms.size())
                            gps_Map.N_ppm_Active = 0;
                        gps_Map.ils_Route.set_LZP(this, true);
                    }
                    set_Near_Target();
                    setTitleText();
                    if (Options.getBoolean("sw_ChO_PPM", true)) set_GP_opor();
                    overlayRoute.D_last = 0;
                    scr_FL.invalidate();
                    setH();
                    mapView.invalidate();
                }
                break;
            case 42: // Предыдущая точка маршрута ^
                if (gps_Map.N_rou_Active >= 0 || gps_Map.ils_Route != null || gps_Map.dp_Route != null) {
                    gps_Map.N_ppm_Active--;
                    // Stepping back from index 0 wraps to the last point of the active route, or
                    // of ILS when no route is active.
                    if (gps_Map.N_ppm_Active < 0 && gps_Map.N_rou_Active >= 0)
                        gps_Map.N_ppm_Active = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1;
                    else if (gps_Map.N_ppm_Active < 0 && gps_Map.ils_Route != null) {
                        gps_Map.N_ppm_Active = gps_Map.ils_Route.ppms.size() - 1;
                        gps_Map.ils_Route.set_LZP(this, true);
                    }
                    set_Near_Target();
                    setTitleText();
                    overlayRoute.D_last = 0;
                    scr_FL.invalidate();
                    if (Options.getBoolean("sw_ChO_PPM", true)) set_GP_opor();
                    setH();
                    mapView.invalidate();
                }
                break;
            case 43: // Синхронизовать высоту с GPS
                new frag_Dialog_Sync_H().show(getFragmentManager(), "frag_Dialog_Sync_H");
                break;
            case 44: // GPS Центр +
                if (simLoc != null) {
                    cur_GP.setCoords(simLoc.getLatitude(), simLoc.getLongitude());
                }
                if (iv_To.getVisibility() == View.VISIBLE) myToast.make_Green(this, R.string.GPS_Privyaz, Toast.LENGTH_SHORT).show();
                iv_To.setVisibility(View.INVISIBLE);
                tv_Time.setText("");
                // Поправка на смещение центра экрана
                Point p = mapView.getProjection().toPixels(cur_GP, null);
                // Moves the point down to where the drawn centre is, relative to the offset info
                // panel (h2). dist_Scr is the ground distance of that offset in metres.
                p.offset(0, mapView.getHeight() / 2 - overlayInfo.h2);
                dist_Scr = cur_GP.distanceTo(mapView.getProjection().fromPixels(p.x, p.y));
                setMapCenter();
                scr_FL.invalidate();
                break;
            case 45: // Вкл выкл кнопки вверх и вниз
                if (iv_In.getVisibility() == ImageView.VISIBLE)
                    iv_In.setVisibility(ImageView.INVISIBLE);
                else
                    iv_In.setVisibility(ImageView.VISIBLE);

                if (iv_Out.getVisibility() == ImageView.VISIBLE)
                    iv_Out.setVisibility(ImageView.INVISIBLE);
                else
                    iv_Out.setVisibility(ImageView.VISIBLE);
                break;
            case 46: // Вкл выкл кнопки Навигации
                if (gps_Map.N_rou_Active < 0 && gps_Map.ils_Route == null) break;

                if (iv_PPM_Plus.getVisibility() == ImageView.INVISIBLE)
                    iv_PPM_Plus.setVisibility(ImageView.VISIBLE);
                else
                    iv_PPM_Plus.setVisibility(ImageView.INVISIBLE);
                if (iv_PPM_Minus.getVisibility() == ImageView.INVISIBLE)
                    iv_PPM_Minus.setVisibility(ImageView.VISIBLE);
                else
                    iv_PPM_Minus.setVisibility(ImageView.INVISIBLE);
                break;
            case 47: // Развернуть как север
                bo_sever = !bo_sever;
                // North-up sets rotation 0. Track-up rotates the map by minus the course.
                mapView.setMapOrientation((double) cur_K * (bo_sever ? 0 : -1));
                setMapCenter();
                scr_FL.invalidate();
                mapView.invalidate();
                break;
            case 48: // сетка флайт-лайн +
                Options.edit().putBoolean("sw_Plane_Setka", !Options.getBoolean("sw_Plane_Setka", true)).apply();
                // The aircraft mark is shown unless it is turned off. When hiding is enabled, it
                // shows only while the grid is on.
                scr_FL.show_Plane = !Options.getBoolean("sw_Plane_Not", false) && (!Options.getBoolean("sw_Plane_Hide", false) || Options.getBoolean("sw_Plane_Setka", true));
                scr_FL.invalidate();
                mapView.invalidate();
                break;
            case 49: // Привязка к точке
                To_Fix_Tap();
                break;
            case 50: // Режим пролета ППМ
                // Switches between fly-by modes 3 and 1. Other values also go to 3.
                if (n_Prolet_PPM == 3) {
                    n_Prolet_PPM = 1;
                    Options.edit().putString("lp_Prolet_PPM", "1").apply();
                    myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_2), 0).show();
                } else {
                    n_Prolet_PPM = 3;
                    Options.edit().putString("lp_Prolet_PPM", "3").apply();
                    myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_4), 0).show();
                }
                break;
            case 51: // Переключить Ki-13
                Options.edit().putBoolean("sw_Ki_13", !Options.getBoolean("sw_Ki_13", false)).apply();
                set_Relative_Params_Ki_13();
                scr_FL.invalidate();
                break;
            case 52: // Режим минут
                n_Minute_S++;
                // Minute mode cycles 0–3 and is stored as a string preference.
                if (n_Minute_S > 3) n_Minute_S = 0;

                Options.edit().putString("lp_Minute_S", Integer.toString(n_Minute_S)).apply();

                mapView.invalidate();
                break;
            case 53: // Показ пути +
                bo_path = !bo_path;
                Options.edit().putBoolean("GPS_Path", bo_path).apply();
                mapView.invalidate();
                break;
            case 54: // Время UTC
                bo_time_UTC = !bo_time_UTC;
                Options.edit().putBoolean("cbp_GPS_UTC", bo_time_UTC).apply();
                scr_FL.invalidate();
                mapView.invalidate();
                break;
            case 55: // Показать ILS +
                bo_ILS = !bo_ILS;
                scr_FL.invalidate();
                mapView.invalidate();
                break;
            case 56: // Обновить АХП ^
                if (gps_Map.area_AXP == null) return;
                gps_Map.area_AXP.Info = String.valueOf(F.Round(gps_Map.cur_K, 10));
                frag_Dialog_AXP.init();
                mapView.invalidate();
                break;
            case 57: // Навигационный калькулятор
                new frag_Dialog_NavCalc().show(getFragmentManager(), "frag_Dialog_NavCalc");
                break;
            case 58: // Последние вычисления
                if (IxsaVio.calcLast.size()<1) break;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.menu_Last_Calc)
                    .setItems(IxsaVio.calcLast.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (IxsaVio.handlerCalc != null) {
                                Message message = new Message();
                                message.obj = IxsaVio.calcLast.get(id);
                                IxsaVio.handlerCalc.sendMessage(message);
                            }
                        }
                    })
                    .setNegativeButton(R.string.st_Cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setCancelable(false).create().show();
            break;
            case 59: // Погода (Прогноз)
                bo_activity = true;
                startActivity(new Intent(this, Pog.class));
                break;
            case 60: // GPS Меню
                // Shows the GPS grid only when it is hidden and has items. Otherwise it hides it.
                if (listGPS.size() > 0 && gv_GPS.getVisibility() == ImageView.GONE)
                    gv_GPS.setVisibility(ImageView.VISIBLE);
                else
                    gv_GPS.setVisibility(ImageView.GONE);
                break;
            case 61: // РМ+
                // These add dialogs assume nav_dbs is not null. An empty list only gives a toast.
                if (gps_Map.nav_dbs.size() < 1) {
                    myToast.make_Red(this, R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
                    break;
                }
                Bundle b = new Bundle();
                b.putInt("dbs", get_Last_DB_Use("last_DB_Use", 0));
                b.putInt("id", -1);
                b.putDouble("Lat", cur_GP.getLatitude());
                b.putDouble("Lon", cur_GP.getLongitude());
                frag_Dialog_Add_WP.init(b);
                new frag_Dialog_Add_WP().show(getFragmentManager(), "frag_Dialog_Add_WP");
                break;
            case 62: // Аэродром+
                if (gps_Map.nav_dbs.size() < 1) {
                    myToast.make_Red(this, R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
                    break;
                }
                b = new Bundle();
                b.putInt("dbs", get_Last_DB_Use("last_DB_Use", 0));
                b.putInt("id", -1);
                b.putDouble("Lat", cur_GP.getLatitude());
                b.putDouble("Lon", cur_GP.getLongitude());
                frag_Dialog_Add_AP.init(b);
                new frag_Dialog_Add_AP().show(getFragmentManager(), "frag_Dialog_Add_AP");
                break;
            case 63: // Зона+
                if (gps_Map.nav_dbs.size() < 1) {
                    myToast.make_Red(this, R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
                    break;
                }
                b = new Bundle();
                b.putInt("dbs", get_Last_DB_Use("last_DB_Use", 0));
                b.putInt("id", -1);
                b.putDouble("Lat", cur_GP.getLatitude());
                b.putDouble("Lon", cur_GP.getLongitude());
                frag_Dialog_Add_Area.init(b);
                new frag_Dialog_Add_Area().show(getFragmentManager(), "frag_Dialog_Add_Area");
                break;
            case 64: // BT GPS
                new frag_Dialog_BT_GPS().show(getFragmentManager(), "frag_Dialog_BT_GPS");
                break;
            case 65: // Несколько маршрутов+
                if (Options.getBoolean("route_Multi", false))
                    new frag_Dialog_Multi_Route().show(getFragmentManager(), "frag_Dialog_Multi_Route");
                else
                    myToast.make_Red(this, getString(R.string.err_Vkl_Multi_Routes), 0).show();
                break;
            case 66: // Режим пролета ППМ по кругу+
                switch (n_Prolet_PPM) {
                    case 0:
                        n_Prolet_PPM = 1;
                        Options.edit().putString("lp_Prolet_PPM", "1").apply();
                        myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_2), 0).show();
                        break;
                    case 1:
                        n_Prolet_PPM = 2;
                        Options.edit().putString("lp_Prolet_PPM", "2").apply();
                        myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_3), 0).show();
                        break;
                    case 2:
                        n_Prolet_PPM = 3;
                        Options.edit().putString("lp_Prolet_PPM", "3").apply();
                        myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_4), 0).show();
                        break;
                    case 3:
                        n_Prolet_PPM = 0;
                        Options.edit().putString("lp_Prolet_PPM", "0").apply();
                        myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_1), 0).show();
                        break;
                }
                break;
            case 67: // Повторить ожидание
                if (gps_Map.hp_Route != null) {
                    // Repeats the active holding pattern around its second point, using the course
                    // of its first point.
                    frag_Dialog_Hold_Pattern.init(gps_Map.hp_Route.name, gps_Map.hp_Route.ppms.get(1).GP,
                            (float) gps_Map.hp_Route.ppms.get(0).K);
                    new frag_Dialog_Hold_Pattern().show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
                } else {
                    // With no holding active, the dialog opens at the current position with course
                    // -1 and a warning toast.
                    frag_Dialog_Hold_Pattern.init(getString(R.string.st_Item) + "HP",
                            cur_GP, -1);
                    new frag_Dialog_Hold_Pattern().show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
                    myToast.make_Red(this, getString(R.string.hp_No_Act_HP), 0).show();
                }
                break;
            case 68: // On-line/off-line
                boolean offline = !Options.getBoolean("cbp_GPS_Offline", false);
                if (offline) myToast.make_Red(this, R.string.cbp_GPS_Offline_On, Toast.LENGTH_LONG).show();
                else myToast.make_Blue(this, R.string.cbp_GPS_Offline_Off, Toast.LENGTH_LONG).show();
                Options.edit().putBoolean("cbp_GPS_Offline", offline).apply();
                if (offline) mapView.setUseDataConnection(false);
                else mapView.setUseDataConnection(true);
                mapView.invalidate();
                break;
            case 69: // Быстрый поиск ^
                frag_Dialog_Find_Fast.mode = 0;
                new frag_Dialog_Find_Fast().show(getFragmentManager(), "frag_Dialog_Find_Fast");
                break;
            case 70: // Быстрый поиск ^
                frag_Dialog_Find_Fast.mode = 1;
                new frag_Dialog_Find_Fast().show(getFragmentManager(), "frag_Dialog_Find_Fast");
                break;
            case 71: // Переключить вид схемы ILS ^
                Options.edit().putBoolean("sp_H_ILS", !Options.getBoolean("sp_H_ILS", false)).apply();
                if (Options.getBoolean("sp_H_ILS", false))
                    myToast.make_Green(this, R.string.on_H_ILS, Toast.LENGTH_LONG).show();
                else
                    myToast.make_Blue(this, R.string.off_H_ILS, Toast.LENGTH_LONG).show();
                mapView.invalidate();
                break;
            case 72: // Ввод ветра ^
                frag_Dialog_Set_Veter.init("", -1, -1, -1);
                new frag_Dialog_Set_Veter().show(getFragmentManager(), "frag_Dialog_Set_Veter");
                break;
            case 73: // Вкл/выкл закрепление OBST
                OBST_Zakrep = !OBST_Zakrep;
                Options.edit().putBoolean("sw_OBST_Zakrep", OBST_Zakrep).apply();
                mapView.invalidate();
                break;
            case 74: // Режим пеленгов OBST ^
                mode_OBST_Peleng++;
                // OBST bearing mode cycles 0–2.
                if (mode_OBST_Peleng > 2) mode_OBST_Peleng = 0;
                Options.edit().putInt("mode_OBST_Peleng", mode_OBST_Peleng).apply();
                mapView.invalidate();
                break;
            case 75: // Быстрое Меню ^
                new frag_Dialog_Fast_Menu().show(getFragmentManager(), "frag_Dialog_Fast_Menu");
                break;
            case 76: // Редактировать ветер ^
                if (cur_Vet == null) break;
                frag_Dialog_Set_Veter.init(cur_Vet.get_Info(), cur_Vet.get_Az(), cur_Vet.get_U(), -1);
                new frag_Dialog_Set_Veter().show(getFragmentManager(), "frag_Dialog_Set_Veter");
                break;
            case 77: // Режим LBU
                mode_LBU = !mode_LBU;
                Options.edit().putBoolean("LBU_LBU", mode_LBU).apply();
                mapView.invalidate();
                break;
            case 78: // Запустить/отменить запись трека
                if (trk_cache == null)
                    myToast.make_Red(this, R.string.err_Not_Track_Write, Toast.LENGTH_LONG).show();
                else
                    write_track = !write_track;
                break;
            case 79: // Остановить трек ^
                if (trk_cache == null) {
                    myToast.make_Red(this, R.string.err_Not_Track_Write, Toast.LENGTH_LONG).show();
                    return;
                }
                stop_TRK(false);
                mapView.invalidate();
                break;
            case 80: // Просмотр трека
                frag_Dialog_Pick_File.init(2, IxsaVio.pathIxsaVio + "Tracks");
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                break;
            case 81: // Закрыть просмотр трека
                // The view copy of the track database is deleted before the handle is closed and
                // cleared.
                deleteDatabase(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "view_trk.db");
                if (trk_view != null) trk_view.close();
                trk_view = null;
                mapView.invalidate();
                break;
            case 82: // БД Рельефа +
                if (nav_dbs == null || alt_dbs == null) load_nav_dbs();
                Bundle bb = new Bundle();
                bb.putInt("id", 8); // Рельеф
                frag_Dialog_Load_DB.init(bb);
                new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
                break;
            case 83: // Записать кеш трека
                frag_Dialog_Pick_File.init(4, IxsaVio.pathIxsaVio + "Tracks");
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                break;
            case 84: // Запись трека (Авто) по времени ^
                // Toggle: the last non-zero interval is remembered and reused when turning it on
                // again (default 10).
                if (track_Auto_W > 0) {
                    Options.edit().putInt("last_track_Auto_W", track_Auto_W).apply();
                    track_Auto_W = 0;
                    myToast.make_Red(this, R.string.track_Auto_Off, Toast.LENGTH_LONG).show();
                } else {
                    track_Auto_W = Options.getInt("last_track_Auto_W", 10);
                    myToast.make_Green(this, getString(R.string.track_Auto_On) + " " + track_Auto_W + getString(R.string.st_ms), Toast.LENGTH_LONG).show();
                }
                Options.edit().putInt("track_Auto_W", track_Auto_W).apply();
                mapView.invalidate();
                break;
            case 85: // Перейти на точку трека (начало)
                if (trk_view == null) {
                    myToast.make_Red(this, R.string.track_Error_View, 0).show();
                    return;
                }
                // Only the first track row is read and made the map centre. An empty table leaves
                // cur_GP unchanged.
                Cursor c = trk_view.rawQuery("SELECT Lat, Lon FROM trk LIMIT 0,1", null);
                if (c.moveToFirst()) {
                    cur_GP.setCoords(c.getDouble(0), c.getDouble(1));
                }
                c.close();
                iv_To.setVisibility(View.VISIBLE);
                // Поправка на смещение центра экрана
                Point p2 = mapView.getProjection().toPixels(cur_GP, null);
                p2.offset(0, mapView.getHeight() / 2 - overlayInfo.h2);
                dist_Scr = cur_GP.distanceTo(mapView.getProjection().fromPixels(p2.x, p2.y));
                setMapCenter();
                break;
            case 86: // Пеленгация ^
                new frag_Dialog_Peleng().show(getFragmentManager(), "frag_Dialog_Peleng");
                break;
            case 87: // Удалить пеленги ^
                new frag_Dialog_Del_Peleng().show(getFragmentManager(), "frag_Dialog_Del_Peleng");
                break;
            case 88: // Свойства маршрута или полоса +
                if(gps_Map.routes == null || gps_Map.routes.size()<1) return;
                // With a single route its properties are shown. With several routes the corridor
                // dialog opens.
                if (gps_Map.routes.size() < 2) {
                    frag_Dialog_Property_Rou.init(0);
                    new frag_Dialog_Property_Rou().show(getFragmentManager(), "frag_Dialog_Property_Rou");
                } else
                    new frag_Dialog_Polosa().show(getFragmentManager(), "frag_Dialog_Polosa");
                break;
            case 89: // Управление БД +
                new frag_Dialog_Uprav_DB().show(getFragmentManager(), "frag_Dialog_Uprav_DB");
                break;
            case 90: { // Изобразить рельеф ^
                boolean vis = !Options.getBoolean("Ele_Maps_Visual", false);
                Options.edit().putBoolean("Ele_Maps_Visual", vis).apply();
                mapView.invalidate();
            }
            break;
            case 91: // Загрузить схему аэропорта
                if (ils_Route != null && !ils_Route.name.isEmpty())
                    frag_Dialog_Pick_File.init(0, ils_Route.name);
                else
                    frag_Dialog_Pick_File.init(0, IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "AirPorts");
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                break;
            case 92: // Спутники +
                if (f_d_Sputnik.isAdded()) return;
                f_d_Sputnik.show(getFragmentManager(), "frag_Dialog_Sputnik");
                break;
            case 93: // Вкл/Выкл добавление конечной точки маршрута принудительно +
                Options.edit().putBoolean("add_PPM_End", !Options.getBoolean("add_PPM_End", true)).apply();
                if (Options.getBoolean("add_PPM_End", true))
                    myToast.make_Green(this, R.string.add_PPM_End_true, 0).show();
                else
                    myToast.make_Green(this, R.string.add_PPM_End_false, 0).show();
                break;
            case 94: // Закрепленная точка
                final EditText et = new EditText(this);
                new AlertDialog.Builder(this)
                    .setTitle(R.string.GPS_Name_WP).setMessage(R.string.msg_Add_ZT_Dialog)
                    .setView(et).setPositiveButton(R.string.st_Save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                gps_Map.ppm_end.Name = et.getText().toString();
                                // A leading warning entry is replaced instead of kept behind the
                                // new one.
                                if (gps_Map.zakrep.size() >0 && gps_Map.zakrep.get(0).isWarn())
                                    gps_Map.zakrep.remove(0);
                                // Names are cut to at most 6 characters. For example "ALPHA12"
                                // becomes "ALPHA1".
                                gps_Map.zakrep.add(0, new ZAKREP((gps_Map.ppm_end.Name.length()<6
                                        ? gps_Map.ppm_end.Name
                                        : gps_Map.ppm_end.Name.substring(0, 6))
                                        , gps_Map.ppm_end.GP, 0));

                                // Fills the four display slots from get_Valid_Vid(1..4).
                                for(int i=0; i<4; i++)
                                    gps_Map.zakrep.get(0).set_Vid(i, get_Valid_Vid(i+1));
                            // Показать значения закрепленных
                            mapView.invalidate();
                            }
                        })
                    .setNeutralButton(R.string.st_Auto,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (gps_Map.zakrep.size() >0 && gps_Map.zakrep.get(0).isWarn())
                                    gps_Map.zakrep.remove(0);
                                // The automatic name counts the current entries. "MC-" plus the
                                // number stays within 6 characters up to MC-999.
                                gps_Map.ppm_end.Name = "MC-" + (gps_Map.zakrep.size()+1);
                                gps_Map.zakrep.add(0, new ZAKREP((gps_Map.ppm_end.Name.length()<6
                                        ? gps_Map.ppm_end.Name
                                        : gps_Map.ppm_end.Name.substring(0, 6))
                                        , gps_Map.ppm_end.GP, 0));
                                for(int i=0; i<4; i++)
                                    gps_Map.zakrep.get(0).set_Vid(i, get_Valid_Vid(i+1));
                                // Показать значения закрепленных
                                mapView.invalidate();
                            }
                        })
                    .setNegativeButton(R.string.st_Close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                    .setCancelable(false).create().show();
                break;
            case 95: // Удалить все закрепленные ^
                zakrep.clear();
                list_name = "";
                aa_ILS.clear();
                mapView.invalidate();
                break;
            case 96: // Полет с заданным МК на ППМ +

                // Needs an active route. A route with fewer than 3 points targets its last point,
                // otherwise the active point.
                if (gps_Map.N_rou_Active < 0 || gps_Map.N_ppm_Active < 0) {
                    myToast.make_Red(this, "Нет активного ППМ!\nДействие отменено.", 0).show();
                    return;
                }
                frag_Dialog_View_Obj.type = 3;
                if (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 3) {
                    frag_Dialog_View_Obj.id_obj = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1;
                    frag_Dialog_View_Obj.dbs = gps_Map.N_rou_Active;
                    gps_Map.ppm_end.Name = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(frag_Dialog_View_Obj.id_obj).Name;
                    gps_Map.ppm_end.GP = new GeoPoint(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(frag_Dialog_View_Obj.id_obj).GP);
                } else {
                    frag_Dialog_View_Obj.id_obj = gps_Map.N_ppm_Active;
                    frag_Dialog_View_Obj.dbs = gps_Map.N_rou_Active;
                    gps_Map.ppm_end.Name = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Active).Name;
                    gps_Map.ppm_end.GP = new GeoPoint(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Active).GP);
                }
                new frag_Dialog_Fly_MK_zad().show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                break;
            case 97: // Таблица эшелонов ^
                StringBuilder strBuilder = new StringBuilder();
                int e = 1, fl;
                // Below FL400 the levels run in 20 steps: odd tens (FL10, 30, … 390) for 0–179°
                // and the next ten up for 180–359°. The padding space keeps one- and two-digit
                // levels lined up.
                for (int i = 0; i < 20; i++) {
                    strBuilder.append("FL");
                    fl = e * 10;
                    e += 2;
                    strBuilder.append(fl);
                    if (i < 5) strBuilder.append(" ");
                    strBuilder.append(" ( 0° - 179° ) - ");
                    strBuilder.append(F.FL(fl));
                    strBuilder.append("м.\n");
                    strBuilder.append("FL");
                    strBuilder.append(fl + 10);
                    if (i < 4) strBuilder.append(" ");
                    strBuilder.append(" (180°-359°) - ");
                    strBuilder.append(F.FL(fl + 10));
                    strBuilder.append("м.\n");
                }
                // Выше FL400 эшелоны идут через 40
                e = 41;
                // Nine pairs from FL410: FL410/430, FL450/470, … FL730/750.
                for (int i = 0; i < 9; i++) {
                    strBuilder.append("FL");
                    fl = e * 10;
                    e += 4;
                    strBuilder.append(fl);
                    strBuilder.append(" ( 0° - 179° ) - ");
                    strBuilder.append(F.FL(fl));
                    strBuilder.append("м.\n");
                    strBuilder.append("FL");
                    strBuilder.append(fl + 20);
                    strBuilder.append(" (180°-359°) - ");
                    strBuilder.append(F.FL(fl + 20));
                    strBuilder.append("м.\n");
                }
                strBuilder.append("и т.д. ...");

                new AlertDialog.Builder(this)
                        .setTitle(R.string.menu_H_FL)
                        .setMessage(strBuilder)
                        .setNegativeButton(R.string.st_Close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).setCancelable(false).create().show();
                break;
            case 98: // Ввод QFE фактического
                if ((ext_GPS == null || !ext_GPS.work) && !bo_simTimer && createGpsDisabledAlert())
                    return;
                new frag_Dialog_QFE_Fakt().show(getFragmentManager(), "frag_Dialog_QFE_Fakt");
                break;
            case 99: // Авто Zoom
                auto_zoom = !auto_zoom;
                Options.edit().putBoolean("auto_Zoom_Map", auto_zoom).apply();
                mapView.invalidate();
                break;
            case 100: // Масштаб OSM
                scale_OSM = !scale_OSM;
                Options.edit().putBoolean("sw_OSM_Scale", scale_OSM).apply();
                mapView.invalidate();
                break;
            case 101: // Текст на карте
                gps_Map.ppm_end = new PPM();
                gps_Map.ppm_end.GP = new GeoPoint(gps_Map.cur_GP);

                double WGS84_LatToSK42_Lat_rad3 = gps_Map.ppm_end.GP.getLatitude();
                double WGS84_LonToSK42_Lon_rad3 = gps_Map.ppm_end.GP.getLongitude();

                gps_Map.ppm_end.Name = (WGS84_LatToSK42_Lat_rad3 < 0 ? "S" : "N") +
                        F.RoundToStr(WGS84_LatToSK42_Lat_rad3, 10) + (WGS84_LonToSK42_Lon_rad3 < 0 ? "W" : "E") +
                        F.RoundToStr(WGS84_LonToSK42_Lon_rad3, 10);

                new frag_Dialog_Put_Label().show(getFragmentManager(), "frag_Dialog_Put_Label");
                break;
            case 102: // Статистика ^ трека
                if (trk_view == null) {
                    myToast.make_Red(this, R.string.track_Error_View, 0).show();
                    return;
                }
                double height_Sun = F.get_d_H_Sun();
                GeoPoint gp = new GeoPoint(0.0, 0.0);
                Cursor c3 = trk_view.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon, W, H, UTC FROM trk", null);
                // At least two rows are needed. Rows whose time cannot be parsed are skipped, and
                // Kolvo is checked again afterwards.
                if (c3.getCount() < 2) {
                    myToast.make_Red(this, R.string.error_Lenght_Track, Toast.LENGTH_LONG).show();
                    c3.close();
                    break;
                }

                double max_W = 0, max_H = 0, mid_W = 0, mid_H = 0;
                int Kolvo = 0;
                // The ±400 starting values lie outside any valid coordinate, so the first point
                // sets every extreme.
                double max_Lat = -400, max_Lon = -400, min_Lat = 400, min_Lon = 400;
                int dist = 0;

                long last_T = -1, t1 = 0, t = -1, T_day = 0, T_night = 0;

                if (c3.moveToFirst()) {
                    do {
                        t = -1;
                        try {
                            t = df_Track.parse(c3.getString(6)).getTime();
                        } catch (ParseException ignored) {
                        }
                        if (t < 1) continue;

                        // Each interval is counted as day or night by the sun height at its end
                        // point, and gp still holds the previous row's coordinates at that time.
                        if (last_T > 0) {
                            calendar.setTimeInMillis(t);

                            // Ночь, если Солнце ниже горизонта с учетом поправки
                            if (F.alt(gp, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), 0.0) + height_Sun < 0)
                                T_night += (t - last_T);
                            else
                                T_day += (t - last_T);
                        }
                        if (Kolvo < 1) t1 = t;
                        Kolvo += 1;
                        mid_W += Double.parseDouble(c3.getString(4));
                        mid_H += Double.parseDouble(c3.getString(5));
                        max_W = Math.max(max_W, Double.parseDouble(c3.getString(4)));
                        max_H = Math.max(max_H, Math.round(Double.parseDouble(c3.getString(5))));

                        double lat = c3.getDouble(0);
                        max_Lat = Math.max(max_Lat, lat);
                        double lon = c3.getDouble(1);
                        max_Lon = Math.max(max_Lon, lon);
                        min_Lat = Math.min(min_Lat, lat);
                        min_Lon = Math.min(min_Lon, lon);

                        double last_Lat = c3.getDouble(2);
                        double last_Lon = c3.getDouble(3);
                        // last_Lat/Lon above 360 marks a row with no previous point, and its
                        // segment is left out of the distance.
                        if (!(last_Lat > 360) && !(last_Lon > 360)) {
                            gp.setCoords(lat, lon);
                            // Distance is an int, so each segment is cut down to whole metres as
                            // it is added.
                            dist += gp.distanceTo(last_Lat, last_Lon);
                        }
                        last_T = t;
                    } while (c3.moveToNext());
                }
                c3.close();
                if (Kolvo < 2) {
                    myToast.make_Red(this, R.string.error_Lenght_Track, Toast.LENGTH_LONG).show();
                    return;
                }

                SimpleDateFormat francDate = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm:ss", Locale.getDefault());
                StringBuilder bStat = new StringBuilder(getString(R.string.kolvo_Points_Track)).append(" ").append(Kolvo).append("\n");
                bStat.append(getString(R.string.stat_track_Begin)).append(" ").append(francDate.format(t1)).append("\n");
                bStat.append(getString(R.string.stat_track_End)).append(" ").append(francDate.format(t)).append("\n");
                bStat.append(getString(R.string.stat_track_Time)).append(" ").append(F.TimeToStr(get_Hours(t - t1), 3)).append("\n");

                // Время день ночь
                bStat.append(getString(R.string.stat_track_Time_Day)).append(" ").append(F.TimeToStr(get_Hours(T_day), 3)).append("\n");
                bStat.append(getString(R.string.stat_track_Time_Night)).append(" ").append(F.TimeToStr(get_Hours(T_night), 3)).append("\n");

                bStat.append(getString(R.string.stat_track_D_all)).append(" ").append(
                        F.RoundToStr(F.toS(dist, "m", F.getS(this)), 1000)).append(F.getS(this)).append("\n");
                bStat.append(getString(R.string.GPS_Lat_max) + ":").append(" ").append((max_Lat < 0 ? "S" : "N")).append(F.DegToStr(Math.abs(max_Lat), overlayInfo.GP_format)).append("\n");
                bStat.append(getString(R.string.GPS_Lon_max) + ":").append(" ").append((max_Lon < 0 ? "W" : "E")).append(F.DegToStr(Math.abs(max_Lon), overlayInfo.GP_format)).append("\n");
                bStat.append(getString(R.string.GPS_Lat_min) + ":").append(" ").append((min_Lat < 0 ? "S" : "N")).append(F.DegToStr(Math.abs(min_Lat), overlayInfo.GP_format)).append("\n");
                bStat.append(getString(R.string.GPS_Lon_min) + ":").append(" ").append((min_Lon < 0 ? "W" : "E")).append(F.DegToStr(Math.abs(min_Lon), overlayInfo.GP_format)).append("\n");
                bStat.append(getString(R.string.stat_track_H_max)).append(" ").append(F.RoundToStr(F.toH(max_H, "m", F.getH(this)), 0)).append(F.getH(this)).append("\n");
                bStat.append(getString(R.string.stat_track_H_mid)).append(" ").append(F.RoundToStr(F.toH(mid_H / (double) Kolvo, "m", F.getH(this)), 0)).append(F.getH(this)).append("\n");
                bStat.append(getString(R.string.stat_track_V_max)).append(" ").append(F.RoundToStr(F.toV(max_W, "m/s", F.getV(this)), 0)).append(F.getV(this)).append("\n");
                bStat.append(getString(R.string.stat_track_V_mid)).append(" ").append(F.RoundToStr(F.toV(mid_W / (double) Kolvo, "m/s", F.getV(this)), 0)).append(F.getV(this));

                new AlertDialog.Builder(this)
                        .setTitle(R.string.GPS_TRK_Info)
                        .setMessage(bStat)
                        .setNegativeButton(R.string.st_Close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).setCancelable(false).create().show();

                break;
            case 103: // ВПП с 2 точек+
                if (gps_Map.nav_dbs.size() < 1) {
                    myToast.make_Red(this, R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
                    break;
                }
                b = new Bundle();
                b.putInt("dbs", get_Last_DB_Use("last_DB_Use", 0));
                b.putInt("id", -1);   // Добавление
                b.putDouble("Lat1", cur_GP.getLatitude());
                b.putDouble("Lon1", cur_GP.getLongitude());
                frag_Dialog_Add_AW.init(b);
                new frag_Dialog_Add_AW().show(getFragmentManager(), "frag_Dialog_Add_AW");
                break;
            case 104: // Создать маршрут (режим 0) +
                if(gps_Map.nav_dbs == null || gps_Map.nav_dbs.size()<1) {
                    myToast.make_Red(this, R.string.GPS_No_DB, Toast.LENGTH_LONG).show();
                    return;
                }
                frag_Dialog_Create_Route.init(0);
                new frag_Dialog_Create_Route().show(getFragmentManager(), "frag_Dialog_Create_Route");
                break;
            case 105: // Создать маршрут (режим 1) +
                if(gps_Map.nav_dbs == null || gps_Map.nav_dbs.size()<1) {
                    myToast.make_Red(this, R.string.GPS_No_DB, Toast.LENGTH_LONG).show();
                    return;
                }
                frag_Dialog_Create_Route.init(1);
                new frag_Dialog_Create_Route().show(getFragmentManager(), "frag_Dialog_Create_Route");
                break;
            case 106: // Создать маршрут (режим 2) +
                if(gps_Map.nav_dbs == null || gps_Map.nav_dbs.size()<1) {
                    myToast.make_Red(this, R.string.GPS_No_DB, Toast.LENGTH_LONG).show();
                    return;
                }
                frag_Dialog_Create_Route.init(2);
                new frag_Dialog_Create_Route().show(getFragmentManager(), "frag_Dialog_Create_Route");
                break;
            case 107: // Разрез +
                new frag_Dialog_Razrez_GPS().show(getFragmentManager(), "frag_Dialog_Razrez_GPS");
                break;
            case 108: // показать крест
                show_krest = !show_krest;
                Options.edit().putBoolean("sw_Krest_Show", show_krest).apply();
                if(show_krest) myToast.make_Red(this, R.string.krest_On, 0).show();
                else myToast.make_Blue(this, R.string.krest_Off, 0).show();
                mapView.invalidate();
                break;
            case 109: // отменить ILS
                if(ils_Route==null) return;
                // A running route is saved into the ILS route before stopping, so that it can be
                // continued.
                if (gps_Map.N_rou_Active > -1) { // продолжить маршрут
                    ils_Route.rou_Active = gps_Map.N_rou_Active;
                    ils_Route.ppm_Active = gps_Map.N_ppm_Active;
                    gps_Map.N_ppm_Active = 0;
                    gps_Map.N_rou_Active = -1;
                }

                stopRoute(false);

                setTitleText();
                break;
            case 110: // Хроно ^
                bo_activity = true;
                startActivity(new Intent(this, gps_Xron.class));
                break;
            case 111: // Отправить маршрут +
                if(gps_Map.N_rou_Active<0) {
                    myToast.make_Red(this, R.string.err_Current_Route, Toast.LENGTH_LONG).show();
                    return;
                }
                File fs = new File(gps_Map.routes.get(gps_Map.N_rou_Active).name);
                if (!fs.exists() && gps_Map.routes.get(gps_Map.N_rou_Active).name.isEmpty()) {
                    myToast.make_Red(this, R.string.route_Not_File_Route, Toast.LENGTH_LONG).show();
                    break;
                }
                if (!fs.exists() && !gps_Map.routes.get(gps_Map.N_rou_Active).name.isEmpty()) {
                    Bundle bfs = new Bundle();
                    bfs.putInt("id", 4);
                    bfs.putInt("mode", 0);
                    bfs.putBoolean("share", true);
                    frag_Dialog_Load_Files.init(bfs);
                    new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, fs.getName());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+gps_Map.routes.get(gps_Map.N_rou_Active).name));
                startActivity(Intent.createChooser(intent, getString(R.string.st_Share)));
                break;
            case 112: // Режим высоты на схеме ILS +
                // ILS height mode cycles 0–3. Mode 0 is stored by removing the key.
                if(gps_Map.mode_ILS>2) gps_Map.mode_ILS = 0;
                else gps_Map.mode_ILS++;
                scr_FL.invalidate();
                if(gps_Map.mode_ILS<1) Options.edit().remove("mode_ILS").apply();
                else Options.edit().putInt("mode_ILS", gps_Map.mode_ILS).apply();
                myToast.make_Blue(this, getResources().getStringArray(R.array.mode_ILS)[gps_Map.mode_ILS], 0).show();
                break;
        }
    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onProviderEnabled(String p1) {
    }

    @Override
    public void onStatusChanged(String p1, int p2, Bundle p3) {
    }


}
