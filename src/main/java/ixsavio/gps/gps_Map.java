package ixsavio.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import ixsavio.base.R;
import ixsavio.gps.bluetooth.EXT_GPS;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_AP_Pic;
import ixsavio.gps.dialogs.frag_Dialog_Awerage_Wind;
import ixsavio.gps.dialogs.frag_Dialog_Bomba;
import ixsavio.gps.dialogs.frag_Dialog_Desant_1;
import ixsavio.gps.dialogs.frag_Dialog_Desant_2;
import ixsavio.gps.dialogs.frag_Dialog_ShPP;
import ixsavio.gps.dialogs.frag_Dialog_Sim;
import ixsavio.gps.dialogs.frag_Dialog_Sputnik;
import ixsavio.gps.dialogs.frag_Dialog_TT;
import ixsavio.gps.dialogs.frag_Dialog_Target_Point;
import ixsavio.pog.dialogs.frag_Dialog_GFS;

public class gps_Map extends Activity implements
        LocationListener, GPS_ChangeLocationListener,
        View.OnLongClickListener, SensorEventListener, GPS_NMEAListener {

    SharedPreferences Options;

    private ArrayList<SPUTNIK> sputniki;

    public MapView mapView;

    public RandomAccessFile raf_dm;

    public final static String s_time_tire = "-:--:--";
    public final static String s_time_2_tire = "--:--:--";
    public final static String s_3_defis = "---";
    public final static String s_time_S = "S: ";
    public final static String s_time_D = "D: ";

    public static Location simLoc;

    public int step_dm;
    public boolean check_file_dM = false;

    public static long last_T;
    public static long cur_T_mc;
    public static long cur_Kr_route;
    public static long cur_V_route;

    /**
     * A value of -1 means no current time has been received yet.
     */
    public static double cur_T_hour = -1.0;

    public static int day;
    public static int month;
    public static int year;

    public static double cur_K;
    public static double dM;

    public static double cur_H;

    public static double cur_Vy;

    public static double cur_H_bar;
    /**
     * A value of 9999 means no relative height is known.
     */
    public static double H_rel = 9999.0;

    public static double cur_W;
    public static double cur_P;

    public static final String s_skb1 = "(";
    public static final String s_skb2 = ")";
    public static final String s_sskb1 = " (";

    public static int radius_KBK;

    public static int size_Font_Label = 12;

    public static int f_Time = 3;
    public static int f_Time_GPS = 3;

    public static int d_fon = 1;
    public static int d_fon2 = 2;


    public TextView tv_dM;
    public TextView tv_LBU_R;
    public TextView tv_LBU_L;

    public TextView tv_Time;

    public boolean bo_activity = false;

    /**
     * A value of -1 marks the waypoint time and the set time as not yet known.
     */
    public static double T_PPM = -1;
    public static double Tzad = -1.0;

    int bat_prc = 0; // процент батареи

    Calendar calendar;


    /**
     * A value of -1 means no target waypoint is selected, and the same convention applies to
     * N_rou_Active.
     */
    public static int N_ppm_Target = -1;
    public static int N_ppm_Active = 0;
    public static int N_rou_Active = -1;

    public static int n_Prolet_PPM = 0;

    public boolean bo_time_UTC = false;
    public boolean bo_time_GPS = true;

    public static int size_Font_Time;

    public static int size_Font_Min_S;

    public static int size_Font_AP;
    public static int size_Font_Route_IK = 12;
    public static int size_Font_Route_MK = 12;
    public static int size_Font_Route_S = 12;
    public static int size_Font_ZT;

    public static int type_H = 0;
    public int type_H_ras = 0;
    public static int n_Minute_S;


    public static int color_Frame;
    public static int color_LBP;
    public static int color_Act_PPM;
    public static int color_Route;
    public static int color_Path;
    public static int color_A;
    public static int color_Peleng;
    public static int color_OBST_Peleng;
    public static int color_Fon_Nadpis;
    public static int color_auto_veter_old;
    public static int color_auto_veter_act;

    public static int width_LFP = 7;
    public static int width_LZP = 7;
    public static int width_Frame = 1;
    public static int width_LBP = 7;
    public static int width_Act_PPM = 7;
    public static int width_Path = 7;
    public static int width_Label = 7;
    public static int width_OBST_Peleng = 15;
    public static int width_Line_Min_S;
    public static int width_A = 7;


    public static ROUTE hp_Route;

    public static ROUTE dp_Route;

    public static ROUTE ils_Route;

    public static GeoPoint GP_NBP = null;
    public static GeoPoint GP_TNV = null;
    public static GeoPoint GP_opor = null;

    /**
     * Accuracy starts at 9999 so that any real fix reports a better value than the starting one.
     */
    public static double cur_Acc = 9999;
    public static int useSats = 0;

    /**
     * This is the accuracy limit that cur_Acc is checked against; larger values count as a poor
     * fix.
     */
    public static double max_Acc = 21;
    public static double dH;
    public static double dP;

    String s_LBU_Right;
    String s_LBU_Left;

    TextView tv_Title;

    TextView tv_FL;
    TextView tv_Vet;
    TextView tv_R;
    TextView tv_Sat;

    TextView tv_Info;
    TextView tv_Scale;
    TextView tv_curK;

    public ImageView iv_To;

    public static int place_S = 50;

    ImageView iv_User;
    ImageView iv_Compas;
    ImageView iv_Mark;

    ImageView iv_In;
    ImageView iv_Out;

    public ImageView iv_PPM_Plus;
    public ImageView iv_PPM_Minus;

    GridView gv_GPS;


    Paint p_comp;

    Canvas can_comp;

    Bitmap bmp_comp;
    Bitmap bmp_comp_A_rec;
    Bitmap bmp_comp_N;
    Bitmap bmp_comp_Fon;
    Bitmap bmp_comp_Strel;
    Bitmap bmp_comp_Blue;
    Bitmap bmp_comp_R_red;
    Bitmap bmp_comp_R_blue;
    Bitmap bmp_comp_UDP;
    Bitmap bmp_comp_USB;
    Bitmap bmp_comp_Off;
    Bitmap bmp_auto_Arrow;

    Sensor sensor;
    SensorManager sensorManager;

    public static double max_kren_route = 85.0;

    public static double baro_To = 288.2;

    public static double Po = 1013.25;

    public static int near_AP_H = 0;

    public static int near_AP_D = 0;


    int auto_zoom_min = 7;
    int auto_zoom_max = 16;


    float sens_P = 0.1f;
    static double sens_Path = 18;
    float scr_Down = 0;


    public static long auto_veter_T_min = 15000;
    public static long auto_veter_T_act = 600000;
    float auto_veter_H_min = 0;
    float auto_veter_UO = 10;
    int auto_veter_Acc;
    VETER cur_Vet;
    ArrayList<VETER> auto_vet;


    public static int track_Auto_W;

    public static int len_Line_Min_S;

    boolean bo_auto_Arrow = false;

    boolean bo_xron_Vzl = true;
    float xron_Vzl_W = 40;
    static double Vy_r;
    int xron_Vzl_dt = 20;

    public static int minZ_AW = 8;

    public static int minZ_OBST = 11;

    public static int minZ_Area = 8;

    public static int minZ_RWE = 12;

    public static int minZ_AP = 7;

    public static int minZ_WP = 9;

    public static int minZ_PPM = 9;
    public static int minZ_Rou = 9;
    public static int minZ_Lbl = 9;


    /**
     * This holds six vertical speed samples, all starting at zero.
     */
    public static double[] Vy =
            {0, 0, 0, 0, 0, 0};

    public static double D_PTP = 200.0;
    static double D_Sign_1;
    static double D_Sign_2;
    static double D_Sign_3;
    static double D_Sign_B_1;
    static double D_Sign_B_2;
    static double D_Sign_B_3;
    static double D_Sign_RWE_1;
    static double D_Sign_RWE_2;
    static double D_Sign_RWE_3;

    public static int dist_Scr;


    public static boolean bo_auto_US = false;

    public static boolean bo_auto_full = false;

    public static boolean bo_auto_vet = false;

    public static boolean bo_To_Fix = false;

    public static boolean OBST_Zakrep = true;

    boolean bo_smart_obst = false;


    boolean mode_LBU = true;

    public static boolean dVsj = true;

    public static int near_WP_D;

    public CountDownTimer simTimer;

    public static int warn_OBST_dH = 0;

    public static int warn_OBST_D = 0;

    public static int mode_OBST_Peleng;

    boolean bo_GP_Kurs = false;

    boolean bo_GP_W = false;

    public static int vibro_Mode = 0;

    public static int vibro_D = 0;

    static ArrayAdapter<String> aa_ILS;

    ListView lv_ILS;

    public static AREA area_AXP = null;

    boolean auto_zoom = true;
    boolean last_zoom_In = true;
    long last_zoom_time = 0;

    public static boolean write_track = false;

    int freq_Track_S = 300;
    int freq_Track_T = 5;

    /**
     * Both points start at (0, 0), so the first real fix always counts as moved far enough for
     * track recording.
     */
    GeoPoint last_GP_trk = new GeoPoint(0, 0);
    GeoPoint last_GP = new GeoPoint(0, 0);

    public static SQLiteDatabase trk_cache;
    public static SQLiteDatabase trk_view;
    public static SQLiteDatabase xron_time;
    ContentValues cv_trk = new ContentValues();

    Vibrator vibrator;

    public static boolean bo_info_R = false;
    public static boolean bo_info_BUR = false;
    public static boolean bo_xron_PPM = true;
    public static boolean bo_xron_GPS = false;
    public static boolean bo_xron_Sim = false;

    /**
     * This is the starting map position used before the first location fix arrives.
     */
    public static GeoPoint cur_GP = new GeoPoint(55.754, 37.620);

    public static boolean bo_GPS_switch_off = false;

    public static boolean no_track_Sim = true;

    public static ArrayList<ROUTE> routes = new ArrayList<>();

    public static ArrayList<AREA> pelengs = new ArrayList<>();

    public static PPM ppm_beg = new PPM();
    public static PPM ppm_end = new PPM();

    public Screen_FL scr_FL;
    public static boolean bo_ILS = false;
    public static int mode_ILS = 0;
    public static boolean bo_sever = false;
    public static boolean bo_invert = false;
    public static boolean bo_path = false;

    public static String list_name = "";
    public static String nameMap = "";

    public static String sTzad = "";
    public static String s_dW = "";

    public static double W_Label = 0;

    public static ArrayList<ZAKREP> zakrep = new ArrayList<>();
    public static int num_item_zakrep;

    public static boolean bo_desant_1 = false;
    public static boolean bo_desant_2 = false;
    public static boolean bo_bomba = false;
    public static boolean bo_tar_point = false;
    public static boolean bo_simTimer = false;
    public static int R_Orbita = 0;

    public frag_Dialog_Awerage_Wind f_d_Awerage_Wind = new frag_Dialog_Awerage_Wind();
    public frag_Dialog_GFS f_d_GFS;
    public frag_Dialog_AP_Pic f_d_AP_Pic;

    frag_Dialog_Desant_1 f_d_Desant_1 = new frag_Dialog_Desant_1();
    frag_Dialog_Desant_2 f_d_Desant_2 = new frag_Dialog_Desant_2();
    frag_Dialog_Bomba f_d_Bomba = new frag_Dialog_Bomba();
    frag_Dialog_Target_Point f_d_Tar = new frag_Dialog_Target_Point();

    public frag_Dialog_TT f_d_TT = new frag_Dialog_TT();

    frag_Dialog_Sputnik f_d_Sputnik = new frag_Dialog_Sputnik();
    frag_Dialog_Sim f_d_Sim = new frag_Dialog_Sim();
    frag_Dialog_ShPP f_d_ShPP = new frag_Dialog_ShPP();

    public LocationManager LM_gps = null;
    public EXT_GPS ext_GPS = null;

    public static ArrayList<RWE> touch_RWEs = new ArrayList<>();

    public static boolean bo_rotate = false;
    public static double default_kren;
    public static double default_V_route;

    public static boolean bo_Lock_WP[];
    public static boolean bo_WP[];
    public static boolean bo_Airport[];
    public static boolean bo_Area[];
    public static boolean bo_AW[];
    public static boolean bo_dbs[];

    public static boolean scale_OSM = false;

    public static boolean Wf_4rt = true;
    public static boolean show_krest = false;


    public static ArrayList<ALT> alt_dbs;
    public static ArrayList<SQLiteDatabase> nav_dbs;
    public static ArrayList<Map<String, String>> listGPS;
    static SimpleAdapter sa_GPS;
    public static int size_Font_Area;
    public static int size_Font_AW;
    public static int size_Font_WP;
    public static int size_Font_PPM;

    GnssStatus.Callback gnssStatus;

    GpsStatus.Listener gpsStatus;
    GpsStatus.NmeaListener nmeaReceived;
    OnNmeaMessageListener nmeaMessage;



    int visSats = 0;


    int max_Height_ILS = 0;


    public static boolean bo_Tzad_dW = true;


    public static boolean bo_Time_OVP = true;


    long[] vibro_pattern;


    View decorView;

    /**
     * Receives battery broadcasts and keeps bat_prc in the range 0 to 100, or -1 when the intent
     * carries no usable scale.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // A missing or non-positive scale would make the division meaningless or divide by
            // zero, so it is caught here and stored as -1.
            if (scale > 0) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                // Rounds the battery level to a whole percent of whatever scale the system
                // reports, so a level of 37 on a scale of 50 gives 74.
                bat_prc = Math.round(level * 100.0f / scale);
            } else {
                // A value of -1 is the marker for a battery percentage that is not known.
                bat_prc = -1;
            }
            // The indicator is redrawn on every battery broadcast, so a changed percentage appears
            // without waiting for a location update.
            viewScale();
        }
    };

    ForegroundColorSpan fcs_sat_vis = null;
    ForegroundColorSpan fcs_sat_work = null;
    ForegroundColorSpan fcs_sat_acc = null;
    ForegroundColorSpan fcs_bat = null;

    String st_ind = "ind";

    int b_w2;
    int b_h2;
    int b_size;


    /**
     * The literal 'Z' only marks the text as UTC; the formatter itself uses the default time zone
     * unless one is set elsewhere.
     */
    public SimpleDateFormat df_Track = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    long t_Down = 0;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gps_map, menu);

        //  Если портрет и надо скрыть или Ландшафт и надо скрыть
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !Options.getBoolean("show_F_Menu_P", false))
                || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !Options.getBoolean("show_F_Menu_L", false)))
            menu.findItem(R.id.menu_fast).setVisible(false);

        // The suffix option is read each time the menu is built, so a changed setting applies the
        // next time the menu is created.
        if (Options.getBoolean("insert_SubMenu_Char", false))
            for (int i = 0; i < menu.size(); i++) set_SubMenu_Char(menu.getItem(i), " >");

        return true;

    }

    // добавляет метку к заголовкам пунктов с подменю, рекурсивно
    void set_SubMenu_Char(MenuItem mi, String add) {
        // Only items that own a submenu get the suffix. The recursion then goes into that submenu,
        // so nested submenus are marked at every depth and plain items stay unchanged.
        SubMenu sm = mi.getSubMenu();
        if (sm != null) {
            // Each call adds the suffix again, so running this twice on the same menu would put
            // two markers on each title.
            mi.setTitle(mi.getTitle() + add);
            for (int i = 0; i < sm.size(); i++) set_SubMenu_Char(sm.getItem(i), add);
        }
    }


    // выбор в Основном Меню

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every main menu choice goes to one dispatcher, and its return value is what tells the
        // framework whether the item was handled.
        return action_MainMenu(id);

    }

    /**
     * Returns true when GPS is disabled, whether or not the prompt was shown. The dialog cannot be
     * dismissed by tapping outside it; the user must pick enable or cancel.
     */
    private boolean createGpsDisabledAlert() {
        // Returns false when there is no location manager or GPS is already on; in both cases
        // there is nothing to warn about and no dialog is shown.
        if (LM_gps == null || LM_gps.isProviderEnabled(LocationManager.GPS_PROVIDER)) return false;

        // If the user has turned the warning dialog off, this still returns true so callers see
        // that GPS is disabled, but no dialog appears.
        if (!Options.getBoolean("sw_GPS_Dialog", true)) return true;

        // Building a dialog for an activity that is finishing would fail, so the dialog is skipped
        // while the return value still reports GPS as disabled.
        if (!isFinishing())
            new AlertDialog.Builder(this)
                    .setTitle(R.string.GPS_No_Aviailable)

                    .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // The manager reference is dropped before leaving for the settings
                            // screen, so the next pass sets it up again once the provider may have
                            // changed.
                            LM_gps = null;
                            // This flag records that another activity was opened on purpose from
                            // here.
                            bo_activity = true;
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setCancelable(false).create().show();
        return true;
    }

}
