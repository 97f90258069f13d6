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
import android.view.KeyEvent;
import android.view.ViewGroup;
import java.io.File;
import org.osmdroid.tileprovider.DBTileProvider;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.MapSources;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.overlay.YandexTilesOverlay;
import android.database.Cursor;
import android.view.MotionEvent;
import android.widget.Toast;
import java.util.HashMap;
import ixsavio.base.F;
import ixsavio.base.myToast;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import java.util.HashSet;
import java.util.Set;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.gps.dialogs.frag_Dialog_Fly_MK_zad;
import ixsavio.gps.dialogs.frag_Dialog_View_Obj;
import java.util.TimeZone;
import android.graphics.Point;
import org.osmdroid.views.Projection;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.dialogs.frag_Dialog_Tzad_PPM;
import ixsavio.ras.Vet_3W;
import android.app.Dialog;
import android.hardware.SensorEvent;
import android.os.Build;
import ixsavio.base.Options;
import ixsavio.gps.bluetooth.EXT_Location;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import ixsavio.gps.dialogs.frag_Dialog_AXP;
import android.widget.PopupMenu;
import ixsavio.gps.dialogs.frag_Dialog_Back;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import ixsavio.base.dialogs.frag_Dialog_Concat_DB;
import ixsavio.base.dialogs.frag_Dialog_Create_DB;
import ixsavio.gps.dialogs.frag_Dialog_Add_Desant;
import ixsavio.gps.dialogs.frag_Dialog_Cache_Map_Del;
import ixsavio.gps.dialogs.frag_Dialog_Create_Cache;
import ixsavio.gps.dialogs.frag_Dialog_Del_ZT;
import ixsavio.gps.dialogs.frag_Dialog_Fly_Orbita;
import ixsavio.gps.dialogs.frag_Dialog_Load_List;
import ixsavio.gps.dialogs.frag_Dialog_Packet_Del;
import ixsavio.gps.dialogs.frag_Dialog_Prolet;
import ixsavio.gps.dialogs.frag_Dialog_Save_List;
import android.location.GpsSatellite;
import android.widget.LinearLayout;
import ixsavio.base.dialogs.frag_Dialog_Lock_WP;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.dialogs.frag_Dialog_Add_Label;
import ixsavio.gps.dialogs.frag_Dialog_Add_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Hold_Pattern;
import ixsavio.gps.dialogs.frag_Dialog_set_H_Vy;
import ixsavio.ras.Vist;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.style.StyleSpan;
import android.os.VibrationEffect;
import ixsavio.base.dialogs.frag_Dialog_table_GPS;
import android.net.Uri;
import android.os.Message;
import android.widget.EditText;
import java.text.ParseException;
import java.util.Collections;
import ixsavio.base.dialogs.frag_Dialog_BT_GPS;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.dialogs.frag_Dialog_Load_Opt;
import ixsavio.base.dialogs.frag_Dialog_Set_DB_Mark;
import ixsavio.base.dialogs.frag_Dialog_Tablo_D;
import ixsavio.base.dialogs.frag_Dialog_Type_Kurs;
import ixsavio.base.dialogs.frag_Dialog_Uprav_DB;
import ixsavio.gps.dialogs.frag_Dialog_Add_AP;
import ixsavio.gps.dialogs.frag_Dialog_Add_AW;
import ixsavio.gps.dialogs.frag_Dialog_Add_Area;
import ixsavio.gps.dialogs.frag_Dialog_Add_WP;
import ixsavio.gps.dialogs.frag_Dialog_Create_Route;
import ixsavio.gps.dialogs.frag_Dialog_Del_Peleng;
import ixsavio.gps.dialogs.frag_Dialog_Del_RWEs;
import ixsavio.gps.dialogs.frag_Dialog_Fast_Menu;
import ixsavio.gps.dialogs.frag_Dialog_Find;
import ixsavio.gps.dialogs.frag_Dialog_Find_Fast;
import ixsavio.gps.dialogs.frag_Dialog_Move_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Multi_Route;
import ixsavio.gps.dialogs.frag_Dialog_NavCalc;
import ixsavio.gps.dialogs.frag_Dialog_Near_Obj;
import ixsavio.gps.dialogs.frag_Dialog_Peleng;
import ixsavio.gps.dialogs.frag_Dialog_Polosa;
import ixsavio.gps.dialogs.frag_Dialog_Property_Rou;
import ixsavio.gps.dialogs.frag_Dialog_Put_Label;
import ixsavio.gps.dialogs.frag_Dialog_QFE_Fakt;
import ixsavio.gps.dialogs.frag_Dialog_Razrez_GPS;
import ixsavio.gps.dialogs.frag_Dialog_Set_Map;
import ixsavio.gps.dialogs.frag_Dialog_Set_Veter;
import ixsavio.gps.dialogs.frag_Dialog_Show_Obj;
import ixsavio.gps.dialogs.frag_Dialog_Sync_H;
import ixsavio.gps.dialogs.frag_Dialog_Vet_2W;
import ixsavio.gps.dialogs.frag_Dialog_Vet_3W;
import ixsavio.gps.dialogs.frag_Dialog_Vet_DISS;
import ixsavio.gps.dialogs.frag_Dialog_Vet_MK_W;
import ixsavio.pog.Pog;
import ixsavio.pog.dialogs.frag_Dialog_Load_Meteo;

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
    int n_Key = 0;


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

	//---------------------------------------------------------------------------------------------------
    public void LoadMap(String nmap){
	   //---------------------------------------------------------------------------------------
       int    zoomLevel = mapView.getZoomLevel();
       // Zoom and child index are read before removal, since the old view is detached and dropped
       // below.
       ViewGroup  parentView = (ViewGroup) mapView.getParent();
       // The new view goes back in at this index so sibling views keep their drawing order.
       int            mapIndex = parentView.indexOfChild(mapView);
	          //--------------------------------------------------------------------------------------
	         parentView.removeView(mapView);
	          //--------------------------------------------------------------------------------------
	          mapView = new MapView(this);
	           //---------------------------------------------------------------------------------------

	         if(nmap.contains("OpenTopo")) {
	        	 mapView.setTileSource(MapSources.OpenTopoMap);
	 	     }

	         if(nmap.contains("MapBoxStreet")) {
	     	   mapView.setTileSource(MapSources.MB_Street);
	         }
	         if(nmap.contains("MapBoxOutdoor")) {
	 		     mapView.setTileSource(MapSources.MB_Outdoor);
	         }
	         if(nmap.contains("MapBoxSat")) {
		   	     mapView.setTileSource(MapSources.MB_Sat);
	        }
	         if(nmap.contains("GoogleTopo")) {
	 		     mapView.setTileSource(MapSources.GoogleTopo);
	         }
	         if(nmap.contains("GoogleSat")) {
		         mapView.setTileSource(MapSources.GoogleSat);
	         }
	         if(nmap.contains("GoogleMap")) {
	             mapView.setTileSource(MapSources.GoogleMap);
	         }
	         if(nmap.contains("GoogleHybrid")){
		         mapView.setTileSource(MapSources.GoogleHybrid);
	         }
	         if(nmap.contains("BingSat")) 	{
		 	     mapView.setTileSource(MapSources.BingSat);
	         }
	         if(nmap.contains("BingMap")) {
		         mapView.setTileSource(MapSources.BingMap);
	         }
	           
	         if(nmap.contains("GenSHtab_Multi")) {
	        	  mapView.setTileSource(MapSources.GenSHtab_Multi);
	         }

	         if(nmap.contains("GSH_TopoMapper")) {
	               mapView.setTileSource(MapSources.GSH_TopoMapper);
	          }

	          if(nmap.contains("GenSHtab_20km")) {
	     	    mapView.setTileSource(MapSources.GenSHtab_20km);
	          }
	          if(nmap.contains("GenSHtab_10km")) {
	    	      mapView.setTileSource(MapSources.GenSHtab_10km);
	          }
 	          if(nmap.contains("GenSHtab_5km")) {
	      	     mapView.setTileSource(MapSources.GenSHtab_5km);
	          }
	          if(nmap.contains("GenSHtab_1km")) {
	       	    mapView.setTileSource(MapSources.GenSHtab_1km);
	          }
	
	          if(nmap.contains("GosGisCentr_2km")) {
	       	    mapView.setTileSource(MapSources.GGC_2km);
	          }
	          if(nmap.contains("GosGisCentr_1km")) {
	   	        mapView.setTileSource(MapSources.GGC_1km);
	          }	   
	          if(nmap.contains("GosGisCentr_500m")) {
		   	    mapView.setTileSource(MapSources.GGC_500m);
	          }	   
	          
	          //--------------------------------------------------------------------------------------
	          // ArcGIS
	          if(nmap.contains("ARCGIS_Nav")) {
		   	    mapView.setTileSource(MapSources.ARCGIS_Nav);
	          }
	          
	          if(nmap.contains("ARCGIS_Sat")) {
		   	    mapView.setTileSource(MapSources.ARCGIS_Sat);
	          }	   
	      
	          if(nmap.contains("CartoDB_Light")) {
			   	 mapView.setTileSource(MapSources.CartoDB_Light);
		      }	   

	          if(nmap.contains("CartoDB_Dark")) {
			   	 mapView.setTileSource(MapSources.CartoDB_Dark);
		      }	   
	          
	          //--------------------------------------------------------------------------------------
	          //--------------------------------------------------------------------------------------
	          if(nmap.contains("YandexSat")) {

	        	  // Yandex tiles are drawn by a separate provider inside a YandexTilesOverlay
	        	  // rather than through setTileSource. Its completion handler is taken from the
	        	  // new view so finished tiles repaint that view.
	        	  MapTileProviderBasic tileProvider = new MapTileProviderBasic(this);
	        	  tileProvider.setTileSource(MapSources.YandexSat);

	        	  tileProvider.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
	        	  YandexTilesOverlay tilesOverlay = new YandexTilesOverlay(tileProvider, this);

	        	  mapView.getOverlayManager().setTilesOverlay(tilesOverlay);
	          }	   
	          if(nmap.contains("YandexMap")) {

	         	  MapTileProviderBasic tileProvider = new MapTileProviderBasic(this);
	         	  tileProvider.setTileSource(MapSources.YandexMap);

	        	  tileProvider.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
	        	  YandexTilesOverlay tilesOverlay = new YandexTilesOverlay(tileProvider, this);

	        	  mapView.getOverlayManager().setTilesOverlay(tilesOverlay);
	          }

	          if(nmap.contains("SkyVector_Hi")) {
		   	     mapView.setTileSource(MapSources.SkyVector_Hi);
	          }
	          if(nmap.contains("SkyVector_Lo")) {
		   	    mapView.setTileSource(MapSources.SkyVector_Lo);
	          }
	          if(nmap.contains("SkyVector_VFR")) {
		   	     mapView.setTileSource(MapSources.SkyVector_VFR);
	          }

	          if(nmap.contains("MVL_Russia")) {
		   	     mapView.setTileSource(MapSources.MVL);
	          }
	          if(nmap.contains("BAI_Online")) {
		   	     mapView.setTileSource(MapSources.BAI);
	          }
	          if(nmap.contains("PHK_2016")) {
		   	     mapView.setTileSource(MapSources.PHK_2016);
	          }
	          if(nmap.contains("PHK_2019")) {
		   	     mapView.setTileSource(MapSources.PHK);
	          }

			  // A file path builds another MapView around the database provider, discarding any
			  // tile source or overlay set above. If opening the file throws, the name falls back
			  // to "MapNik" so the check below still loads a map and that name is what gets saved.
			  if(nmap.endsWith(".mbtiles")||nmap.endsWith(".sqlitedb")) {
			   	   try {
						DBTileProvider mbtilesProvider = new DBTileProvider(new File(nmap));
						mapView = new MapView(this, mbtilesProvider);
					} catch (Exception e) {
						nmap = "MapNik";
					}
			  }
		 //--------------------------------------------------------------------------------------
	          if(nmap.contains("MapNik")) {
		   	     mapView.setTileSource(TileSourceFactory.MAPNIK);
	          }
	          //--------------------------------------------------------------------------------------
	          
	          mapView.getController().setZoom(zoomLevel);

	         // Set up before the view is attached to the parent again.
	         initMapView();  
	         parentView.addView(mapView, mapIndex);  
	         
	         //---------------------------------------------------------------------------------------
	         //---- Save Name Map -------------
	         nameMap = nmap;
	         //--------------------------------------------------------------------------------------
	         setTitleText();	         
	         //--------------------------------------------------------------------------------------
	         
	         if (nmap.contains("Yandex")) {
	        	 // DPI scaling stays off for Yandex whatever the preference; other sources follow
	        	 // "tiles_Scaled_DPI", default false.
	        	 mapView.setTilesScaledToDpi(false);
	         } else {
	        	 mapView.setTilesScaledToDpi(Options.getBoolean("tiles_Scaled_DPI", false));
	         } 
	        
	         mapView.invalidate();
     
    }       


	/**
	 * 24 and 25 are the volume up and down key codes. They are intercepted only when at least one
	 * command is set for that key; otherwise the system handles volume as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == 24) {
            int c25s = Options.getInt("control_short25", 0);
            int c25l = Options.getInt("control_long25", 0);
            if (c25s != 0 || c25l != 0) {
                // Each auto-repeat of a held key arrives as another key-down, so n_Key counts
                // them. The long command fires once, on the sixth; later repeats do nothing more.
                n_Key++;
                if (n_Key == 6) {
                    exe_Command(c25l);
                }
                // Consuming the event keeps the system volume from changing.
                return true;
            }
        }
        if (keyCode == 25) {
            int c26s = Options.getInt("control_short26", 0);
            int c26l = Options.getInt("control_long26", 0);
            if (c26s != 0 || c26l != 0) {
                n_Key++;
                if (n_Key == 6) {
                    exe_Command(c26l);
                }
                return true;
            }
        }
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == 24) {
            int c25s = Options.getInt("control_short25", 0);
            int c25l = Options.getInt("control_long25", 0);
            if (c25s != 0 || c25l != 0) {
                // Released before the sixth key-down counts as a short press, so the short command
                // runs. A long press has already run its command during key-down.
                if (n_Key < 6) exe_Command(c25s);
                n_Key = 0;
                return true;
            }
		}
		if (keyCode == 25) {
            int c26s = Options.getInt("control_short26", 0);
            int c26l = Options.getInt("control_long26", 0);
            if (c26s != 0 || c26l != 0) {
                if (n_Key < 6) exe_Command(c26s);
                n_Key = 0;
                return true;
            }
		}
		return super.onKeyUp(keyCode, event);
	}

    private void initMapView() {
        mapView.setClickable(true);
        mapView.setMultiTouchControls(true);

        // Offline mode stops tile downloads, so the map uses only tiles already stored.
        if (Options.getBoolean("cbp_GPS_Offline", false))
            mapView.setUseDataConnection(false);
        else
            mapView.setUseDataConnection(true);

        mapView.getOverlays().add(new overlayLines());
        mapView.getOverlays().add(new overlayObj(this));
        mapView.getOverlays().add(new overlayRoute(this));
        mapView.getOverlays().add(new overlayInfo());

        // The map turns by -cur_K unless bo_sever is set, in which case north stays up.
        mapView.setMapOrientation( (float) (cur_K * (bo_sever ? 0 : -1)));
        setMapCenter();

        mapView.setOnTouchListener(new View.OnTouchListener() {
            float x_Down, y_Down;
            int dx_tap;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x_Down = event.getX();
                    y_Down = event.getY();
                    t_Down = System.currentTimeMillis();
                    dx_tap = Options.getInt("dX_Tap", 6);
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A move of less than dx_tap on both axes is not a pan (as for the tap below).
                    if (Math.abs(x_Down - event.getX()) < dx_tap && Math.abs(y_Down - event.getY()) < dx_tap) return false;
                    if (!bo_To_Fix && iv_To.getVisibility() != View.VISIBLE) {
                        iv_To.setVisibility(View.VISIBLE);
                        scr_FL.invalidate();
                        mapView.invalidate();

                        myToast.make_Red(v.getContext(), R.string.GPS_No_Privyaz, Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap only if the finger moved less than dx_tap on both
                    // axes; any larger drift is treated as a map pan.
                    if (Math.abs(x_Down - event.getX()) >= dx_tap || Math.abs(y_Down - event.getY()) >= dx_tap) return false;
                    // With no navigation databases loaded there is nothing to search, so the tap
                    // is ignored.
                    if (nav_dbs == null) return false;

                    // A press held longer than 800 ms runs the long-press command from
                    // "control_long8" and skips the object search.
                    if (System.currentTimeMillis() - t_Down > 800) {
                        exe_Command(Options.getInt("control_long8", 31));
                        return false;
                    }

                    // From here the center point ccc is reused as scratch: setCoords overwrites it
                    // with each candidate's position, so it no longer holds the map center after
                    // the first candidate.
                    final GeoPoint ccc = (GeoPoint) mapView.getMapCenter();
                    GeoPoint tap_Gp = (GeoPoint) mapView.getProjection().fromPixels(Math.round(event.getX()), Math.round(event.getY()));
                    double d = ccc.distanceTo(tap_Gp);
                    double br = ccc.bearingTo(tap_Gp);
                    // Tap point corrected for the map rotation
                    double to_Ccc = F.to360(br - mapView.getMapOrientation());
                    GeoPoint ttt = ccc.destinationPoint(d, (float) to_Ccc);

                    final Context context = v.getContext();

                    // Half the screen diagonal in meters. Stepping that distance north, south,
                    // east and west from the center gives a box that contains the whole visible
                    // map whatever its rotation.
                    int r_Scr = ((GeoPoint)mapView.getProjection().getNorthEast()).distanceTo(mapView.getProjection().getSouthWest()) / 2;
                    double n = ccc.destinationPoint(r_Scr, 0).getLatitude();
                    double s = ccc.destinationPoint(r_Scr, 180).getLatitude();
                    double e = ccc.destinationPoint(r_Scr, 90).getLongitude();
                    double w = ccc.destinationPoint(r_Scr, 270).getLongitude();

                    // The hit radius is R_Tap percent of the half-diagonal. For example, a 20000 m
                    // half-diagonal and R_Tap = 10 give r_Tap = 2000 m, so the radius scales with
                    // the zoom.
                    int r_Tap = Math.round(r_Scr * Options.getInt("R_Tap", 10) / 100.0F);

                    String info;
                    Cursor csr_Tap;
                    ArrayList<HashMap<String, Object>> peregs = new ArrayList<>();

                    // Airports are searched only at or above their minimum zoom level; minZ_WP,
                    // minZ_Area, minZ_AW and minZ_OBST gate the other layers the same way.
                    if (mapView.getZoomLevel() >= minZ_AP) {
                        for (int i_dbs = 0; i_dbs < nav_dbs.size(); i_dbs++) {
                            // When bo_dbs is null every database is searched; otherwise only the
                            // ones flagged true. The array is read by database index.
                            if (bo_dbs != null && !bo_dbs[i_dbs]) continue;

                            info = "\n(" + new File(nav_dbs.get(i_dbs).getPath()).getName() + ")";

                            // A west edge that is positive while the east edge is negative means
                            // the box crosses the 180 meridian, so the longitude test is split
                            // across the two sides.
                            if (w > 0 && e < 0)     // пересекаем 180 меридиан:
                                csr_Tap =
                                        nav_dbs.get(i_dbs).rawQuery(
                                            "SELECT _id, iD, Name, Town, Type, Usage, Lat, Lon, UTC FROM airports "
                                            + "WHERE (lon_max > " + w + " OR lon_min < ?) AND lat_max > ? AND lat_min < ?", new String[]{"" + e, "" + s, "" + n});
                            else csr_Tap =
                                    nav_dbs.get(i_dbs).rawQuery(
                                        "SELECT _id, iD, Name, Town, Type, Usage, Lat, Lon, UTC FROM airports "
                                        + "WHERE lon_max > " + w + " AND lon_min < ? AND lat_max > ? AND lat_min < ?", new String[]{"" + e, "" + s, "" + n});
                            if (csr_Tap.moveToFirst())
                                do {
                                    // Airports hidden by their Type and Usage settings are skipped
                                    // before the distance test.
                                    if (airport_not_Visible(csr_Tap.getString(4), csr_Tap.getString(5)))
                                        continue;
                                    ccc.setCoords(csr_Tap.getDouble(6), csr_Tap.getDouble(7));
                                    // The query only limits rows to the box; this distance test
                                    // limits hits to the circle of radius r_Tap around ttt.
                                    if (ttt.distanceTo(ccc) > r_Tap) continue;

                                    HashMap<String, Object> hm = new HashMap<>();

                                    // Какое имя выводить на экран?
                                    switch (Options.getInt("name_AP_to_PPM", 2)) {
                                        case 1:
                                            hm.put("Zag", csr_Tap.getString(2) + "-" + csr_Tap.getString(1));
                                            break;
                                        case 3:
                                            hm.put("Zag", csr_Tap.getString(1) + "-" + csr_Tap.getString(2));
                                            break;
                                        case 0:
                                            hm.put("Zag", csr_Tap.getString(2));
                                            break;
                                        default:
                                            hm.put("Zag", csr_Tap.getString(1));
                                    }
                                    hm.put("MK", "");
                                    hm.put("Inf", getString(R.string.GPS_Vid_AP)
                                            + ", Type: " + csr_Tap.getString(4)
                                            + (csr_Tap.getString(5).isEmpty() ? "" : ", Usage: " + csr_Tap.getString(5))
                                            + ", Name: " + csr_Tap.getString(2)
                                            + ", Town: " + csr_Tap.getString(3)
                                            + (csr_Tap.getString(8).isEmpty() ? "" : ", UTC: " + csr_Tap.getString(8))
                                            + info);
                                    hm.put("dbs", i_dbs);
                                    // Vid tells viewDialog_Obj which kind of object this is: 0
                                    // airport, 1 waypoint, 2 area, 3 route point, 4 hold pattern,
                                    // 5 ILS point, 6 or 7 label, 8 or 9 airway. Together with dbs
                                    // and Num it locates the record.
                                    hm.put("Vid", 0);
                                    hm.put("Num", csr_Tap.getInt(0));

                                    peregs.add(hm);

                                } while (csr_Tap.moveToNext());
                            csr_Tap.close();
                        }
                    }

////////////////////////////////////////////////////////////////////////WP///////////////////////////////
                    String use = (bo_WP[0] ? "Usage LIKE 'LO%' OR " : "")
                            + (bo_WP[1] ? "Usage LIKE 'HI%' OR " : "")
                            + (bo_WP[2] ? "Usage LIKE 'BOTH' OR " : "")
                            + (bo_WP[3] ? "Usage LIKE 'TERM%' OR " : "")
                            + (bo_WP[4] ? "Usage LIKE 'RNAV' OR " : "")
                            + (bo_WP[5] ? "Usage LIKE 'LAND' OR " : "");
                    // Each enabled flag adds a clause ending in " OR ". A length above 1 means at
                    // least one flag is set, and the trailing four characters " OR " are removed
                    // before the clauses are wrapped in parentheses.
                    if (use.length() > 1 && mapView.getZoomLevel() >= minZ_WP) {
                        use = " AND (" + use.substring(0, use.length() - 4) + ")";

                        for (int i_dbs = 0; i_dbs < nav_dbs.size(); i_dbs++) {
                            if (bo_dbs != null && !bo_dbs[i_dbs]) continue;

                            info = " (" + new File(nav_dbs.get(i_dbs).getPath()).getName() + ")";

                            if (w > 0 && e < 0)     // пересекаем 180 меридиан:
                                csr_Tap = nav_dbs.get(i_dbs).rawQuery(
                                        "SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon, H FROM wps WHERE " +
                                            "Lat BETWEEN " + s + " AND " + n + " AND (Lon BETWEEN " + w + " AND 180 OR Lon BETWEEN -180 AND " + e + ")"
                                                + use,
                                        null);
                            else csr_Tap = nav_dbs.get(i_dbs).rawQuery(
                                        "SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon, H FROM wps WHERE " +
                                            "Lat BETWEEN " + s + " AND " + n + " AND Lon BETWEEN " + w + " AND " + e
                                                + use,
                                        null);
                            if (csr_Tap.moveToFirst())
                                do {
                                    // Entries whose Type contains TWPT are dropped unless bo_WP[6]
                                    // is set, and obstacles are shown only at minZ_OBST or closer.
                                    if (!bo_WP[6] && csr_Tap.getString(4).contains("TWPT")) continue;
                                    if (csr_Tap.getString(4).contains("OBST") && mapView.getZoomLevel() < minZ_OBST) continue;

                                    ccc.setCoords(csr_Tap.getDouble(6), csr_Tap.getDouble(7));

                                    if (ttt.distanceTo(ccc) > r_Tap) continue;

                                    HashMap<String, Object> hm = new HashMap<>();

                                    // The Sign column is used in the title only when it is not
                                    // empty; otherwise the title is the Name alone.
                                    if (!csr_Tap.getString(2).isEmpty())
                                        switch (Options.getInt("name_RNT_to_PPM", 0)) {
                                            case 1:
                                                hm.put("Zag", csr_Tap.getString(1) + "-" + csr_Tap.getString(2));
                                                break;
                                            case 2:
                                                hm.put("Zag", csr_Tap.getString(2));
                                                break;
                                            case 3:
                                                hm.put("Zag", csr_Tap.getString(2) + "-" + csr_Tap.getString(1));
                                                break;
                                            default:
                                                hm.put("Zag", csr_Tap.getString(1));
                                        }
                                    else hm.put("Zag", csr_Tap.getString(1));
                                    hm.put("MK", "");
                                    hm.put("Inf", getString(R.string.GPS_Vid_WP)
                                            + ", Name: " + csr_Tap.getString(1)
                                            + ", Type: " + csr_Tap.getString(4)
                                            + ", Usage: " + csr_Tap.getString(5)
                                            + (csr_Tap.getString(2).isEmpty() ? "" : ", Sign: " + csr_Tap.getString(2))
                                            + (csr_Tap.getString(3).isEmpty() ? "" : ", Freq: " + csr_Tap.getString(3))
                                            + info);
                                    hm.put("dbs", i_dbs);
                                    hm.put("Vid", 1);
                                    hm.put("Num", csr_Tap.getInt(0));

                                    peregs.add(hm);

                                } while (csr_Tap.moveToNext());
                            csr_Tap.close();
                        }
                    }

//////////////////////////////////////////////////////////////////////Areas///////////////////////////////
                    use = (bo_Area[0] ? "Type LIKE 'FI%' OR " : "")
                        + (bo_Area[1] ? "Type LIKE 'FV%' OR " : "")
                        + (bo_Area[2] ? "Type LIKE 'P%' OR " : "")
                        + (bo_Area[3] ? "Type LIKE 'D%' OR " : "")
                        + (bo_Area[4] ? "Type LIKE 'R%' OR " : "")
                        + (bo_Area[5] ? "Type LIKE 'M%' OR " : "")
                        + (bo_Area[6] ? "Type LIKE 'CTR' OR " : "")
                        + (bo_Area[7] ? "Type LIKE 'CTA' OR " : "")
                        + (bo_Area[8] ? "Type LIKE 'TMA' OR " : "")
                        + (bo_Area[9] ? "Type LIKE 'UN%' OR " : "")
                        + (bo_Area[10] ? "Type LIKE 'USER' OR " : "");
                    String sName;
                    if (use.length() > 1 && mapView.getZoomLevel() >= minZ_Area) {
                        use = " AND (" + use.substring(0, use.length() - 4) + ")";

                        for (int i_dbs = 0; i_dbs < nav_dbs.size(); i_dbs++) {
                            if (bo_dbs != null && !bo_dbs[i_dbs]) continue;

                            sName = " (" + new File(nav_dbs.get(i_dbs).getPath()).getName() + ")";
                            Cursor
                                    csr_Areas =
                                    nav_dbs.get(i_dbs)
                                            .rawQuery("SELECT _id, Name, Type, Lat, Lon, lat_max, lat_min, lon_max, lon_min FROM areas WHERE "
                                                            + "lon_max > "
                                                            + w
                                                            + " AND lon_min < "
                                                            + e
                                                            + " AND lat_max > "
                                                            + s
                                                            + " AND lat_min < "
                                                            + n
                                                            + use,
                                                    null);
                            if (csr_Areas.moveToFirst())
                                do {
                                    ccc.setCoords(csr_Areas.getDouble(3), csr_Areas.getDouble(4));
                                    // An area is a hit if its reference point lies inside the
                                    // circle. Otherwise each boundary edge is tested against the
                                    // tap.
                                    if (ttt.distanceTo(ccc) < r_Tap) {
                                        HashMap<String, Object> hm = new HashMap<>();
                                        hm.put("Zag", csr_Areas.getString(1));
                                        hm.put("MK", "");
                                        hm.put("Inf",
                                                getString(R.string.GPS_Vid_Area) + ", Type: " + csr_Areas.getString(2) + sName);
                                        hm.put("dbs", i_dbs);
                                        hm.put("Vid", 2);
                                        hm.put("Num", csr_Areas.getInt(0));

                                        peregs.add(hm);
                                    } else {
                                        csr_Tap =
                                                nav_dbs.get(i_dbs)
                                                        .rawQuery("SELECT Lat, Lon FROM areas_points" + " WHERE id_area = "
                                                                + csr_Areas.getString(0), null);
                                        if (csr_Tap.moveToFirst()) {
                                            GeoPoint rns1;
                                            do {
                                                // rns1 keeps the previous vertex, so each pass tests
                                                // the edge from rns1 to the new vertex in ccc.
                                                rns1 = new GeoPoint(ccc);
                                                ccc.setCoords(
                                                        csr_Tap.getDouble(0), csr_Tap.getDouble(1));
                                                if (ttt.distanceTo(ccc) < r_Tap) {
                                                    HashMap<String, Object> hm = new HashMap<>();
                                                    hm.put("Zag", csr_Areas.getString(1));
                                                    hm.put("MK", "");
                                                    hm.put("Inf",
                                                            getString(R.string.GPS_Vid_Area) + ", Type: " + csr_Areas.getString(2) + sName);
                                                    hm.put("dbs", i_dbs);
                                                    hm.put("Vid", 2);
                                                    hm.put("Num", csr_Areas.getInt(0));

                                                    peregs.add(hm);

                                                    // Jumping to the last row ends the vertex loop after
                                                    // the first hit, so each area is listed at most
                                                    // once.
                                                    csr_Tap.moveToLast();
                                                    continue;
                                                } else if (csr_Tap.getPosition() < 1) continue;
                                                // Quick reject: skip the edge when the tap lies
                                                // outside the box around both endpoints, widened by
                                                // r_Tap on each side.
                                                if (ttt.getLatitude() > Math.max(
                                                        (rns1.destinationPoint(r_Tap, 0))
                                                                .getLatitude(),
                                                        (ccc.destinationPoint(
                                                                r_Tap, 0))
                                                                .getLatitude())
                                                        || ttt.getLatitude()
                                                        < Math.min(
                                                        (rns1.destinationPoint(r_Tap, 180))
                                                                .getLatitude(),
                                                        (ccc.destinationPoint(
                                                                r_Tap, 180))
                                                                .getLatitude())
                                                        || ttt.getLongitude()
                                                        > Math.max(
                                                        (rns1.destinationPoint(r_Tap, 90))
                                                                .getLongitude(),
                                                        (ccc.destinationPoint(
                                                                r_Tap, 90))
                                                                .getLongitude())
                                                        || ttt.getLongitude()
                                                        < Math.min(
                                                        (rns1.destinationPoint(r_Tap, 270))
                                                                .getLongitude(),
                                                        (ccc.destinationPoint(
                                                                r_Tap, 270))
                                                                .getLongitude()))
                                                    continue;

                                                // Perpendicular distance from ttt to the line
                                                // through the edge: the distance from the start
                                                // point times the sine of the angle between the edge
                                                // and the direction to the tap. The box check above
                                                // keeps this to taps near the segment itself.
                                                double z_h =
                                                        Math.abs(
                                                                (rns1.distanceTo(ttt))
                                                                        * Math.sin(
                                                                        Math.toRadians(
                                                                                rns1.bearingTo(ttt)
                                                                                        - rns1.bearingTo(ccc))));
                                                if (z_h < r_Tap) {
                                                    HashMap<String, Object> hm = new HashMap<>();
                                                    hm.put("Zag", csr_Areas.getString(1));
                                                    hm.put("MK", "");
                                                    hm.put("Inf",
                                                            getString(R.string.GPS_Vid_Area)
                                                                    + ", Type: "
                                                                    + csr_Areas.getString(2)
                                                                    + sName);
                                                    hm.put("dbs", i_dbs);
                                                    hm.put("Vid", 2);
                                                    hm.put("Num", csr_Areas.getInt(0));

                                                    peregs.add(hm);

                                                    csr_Tap.moveToLast();
                                                }

                                            } while (csr_Tap.moveToNext());
                                        }
                                        csr_Tap.close();
                                    }
                                } while (csr_Areas.moveToNext());
                            csr_Areas.close();
                        }
                    }

///////////////////////////////////////////////////AWS///////////////////////////////
                    use = (bo_AW[0] ? "Usage LIKE 'LO%' OR " : "")
                            + (bo_AW[1] ? "Usage LIKE 'HI%' OR " : "")
                            + (bo_AW[2] ? "Usage LIKE 'BOTH' OR " : "")
                            + (bo_AW[3] ? "Usage LIKE 'ROU%' OR " : "")
                            + (bo_AW[4] ? "Usage LIKE 'USER' OR " : "");
                    if (use.length() > 1 && mapView.getZoomLevel() >= minZ_AW) {
                        // The leading ")" closes the last parenthesised condition of the airway
                        // query, which is left open in the SQL text.
                        use = ") AND (" + use.substring(0, use.length() - 4) + ")";
                        for (int i_dbs = 0; i_dbs < nav_dbs.size(); i_dbs++) {
                            if (bo_dbs != null && !bo_dbs[i_dbs]) continue;

                            sName = " (" + new File(nav_dbs.get(i_dbs).getPath()).getName() + ")";
                            csr_Tap =
                                    nav_dbs.get(i_dbs)
                                            // попадает хоть краем да в экран
                                            .rawQuery("SELECT _id, Name, Type, Usage, Info, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws WHERE "
                                                    + "(Lon1 > " + w + " OR Lon2 >" + w
                                                    + ") AND (Lon1 < " + e + " OR Lon2 < " + e
                                                    + ") AND (Lat1 > " + s + " OR Lat2 > " + s
                                                    + ") AND (Lat1 < " + n + " OR Lat2 < " + n
                                                            + use, null);

                            if (csr_Tap.moveToFirst())
                                do {
                                    ccc.setCoords(csr_Tap.getDouble(7), csr_Tap.getDouble(8));
                                    GeoPoint rns1 = new GeoPoint(csr_Tap.getDouble(9), csr_Tap.getDouble(10));
                                    if (ttt.distanceTo(ccc) < r_Tap || ttt.distanceTo(rns1) < r_Tap)  // точно попали в круг
                                    {
                                        HashMap<String, Object> hm = new HashMap<>();

                                        hm.put("Zag", csr_Tap.getString(1) + " " + csr_Tap.getString(5) + "-" + csr_Tap.getString(6));
                                        hm.put("MK", "");
                                        hm.put("Inf", getString(R.string.GPS_Vid_AW)
                                                + ", Info: " + csr_Tap.getString(4)
                                                + ", Usage: " + csr_Tap.getString(3) + sName);
                                        hm.put("dbs", i_dbs);
                                        hm.put("Vid", 8);
                                        hm.put("Num", csr_Tap.getInt(0));

                                        peregs.add(hm);

                                        // A Type above 1 also lists the reverse direction of the
                                        // airway (P2-P1) as a separate entry with Vid 9.
                                        if (csr_Tap.getInt(2) > 1) {
                                            hm = new HashMap<>();
                                            hm.put("Zag", csr_Tap.getString(1) + " " + csr_Tap.getString(6) + "-" + csr_Tap.getString(5));
                                            hm.put("MK", "");
                                            hm.put("Inf", getString(R.string.GPS_Vid_AW)
                                                    + ", Info: " + csr_Tap.getString(4)
                                                    + ", Usage: " + csr_Tap.getString(3) + sName);
                                            hm.put("dbs", i_dbs);
                                            hm.put("Vid", 9);
                                            hm.put("Num", csr_Tap.getInt(0));

                                            peregs.add(hm);
                                        }
                                        // An endpoint hit already listed this airway, so the
                                        // segment test is skipped.
                                        continue;
                                    }
                                    if (ttt.getLatitude() > Math.max(
                                            (rns1.destinationPoint(r_Tap, 0))
                                                    .getLatitude(),
                                            (ccc.destinationPoint(
                                                    r_Tap, 0))
                                                    .getLatitude())
                                            || ttt.getLatitude()
                                            < Math.min(
                                            (rns1.destinationPoint(r_Tap, 180))
                                                    .getLatitude(),
                                            (ccc.destinationPoint(
                                                    r_Tap, 180))
                                                    .getLatitude())
                                            || ttt.getLongitude()
                                            > Math.max(
                                            (rns1.destinationPoint(r_Tap, 90))
                                                    .getLongitude(),
                                            (ccc.destinationPoint(
                                                    r_Tap, 90))
                                                    .getLongitude())
                                            || ttt.getLongitude()
                                            < Math.min(
                                            (rns1.destinationPoint(r_Tap, 270))
                                                    .getLongitude(),
                                            (ccc.destinationPoint(
                                                    r_Tap, 270))
                                                    .getLongitude()))
                                        continue;
                                    // Дальше идёт проверка дистанции от точки до отрезка
                                    double z_h =
                                            Math.abs(
                                            (rns1.distanceTo(ttt))
                                                    * Math.sin(
                                                    Math.toRadians(
                                                            rns1.bearingTo(ttt)
                                                                    - rns1.bearingTo(ccc))));
                                    if (z_h < r_Tap) {
                                        HashMap<String, Object> hm = new HashMap<>();

                                        hm.put("Zag", csr_Tap.getString(1) + " " + csr_Tap.getString(5) + "-" + csr_Tap.getString(6));
                                        hm.put("MK", "");
                                        hm.put("Inf", getString(R.string.GPS_Vid_AW)
                                                + ", Info: " + csr_Tap.getString(4)
                                                + ", Usage: " + csr_Tap.getString(3) + sName);
                                        hm.put("dbs", i_dbs);
                                        hm.put("Vid", 8);
                                        hm.put("Num", csr_Tap.getInt(0));

                                        peregs.add(hm);

                                        if (csr_Tap.getInt(2) > 1) {
                                            hm = new HashMap<>();
                                            hm.put("Zag", csr_Tap.getString(1) + " " + csr_Tap.getString(6) + "-" + csr_Tap.getString(5));
                                            hm.put("MK", "");
                                            hm.put("Inf", getString(R.string.GPS_Vid_AW)
                                                    + ", Info: " + csr_Tap.getString(4)
                                                    + ", Usage: " + csr_Tap.getString(3) + sName);
                                            hm.put("dbs", i_dbs);
                                            hm.put("Vid", 9);
                                            hm.put("Num", csr_Tap.getInt(0));

                                            peregs.add(hm);
                                        }
                                    }
                                } while (csr_Tap.moveToNext());
                            csr_Tap.close();
                        }
                    }

////////////////////////////////////////////////////Маршруты//////////////////////////////
                    if (routes.size() > 0)
                        for (int i_Rou = 0; i_Rou < routes.size(); i_Rou++) {
                            if (!routes.get(i_Rou).vis) continue;
                            // Unnamed routes are labelled by their first and last point names,
                            // which needs at least one point in ppms.
                            if (routes.get(i_Rou).name.length() > 0)
                                sName = "(" + new File(routes.get(i_Rou).name).getName() + ")";
                            else
                                sName = getString(R.string.without_Name) + "("
                                        + routes.get(i_Rou).ppms.get(0).Name
                                        + "-"
                                        + routes.get(i_Rou).ppms.get(routes.get(i_Rou).ppms.size() - 1).Name
                                        + ")";
                            for (int i_ppm = 0; i_ppm < routes.get(i_Rou).ppms.size(); i_ppm++) {

                                // A route point matches on either its main position GP or its
                                // optional extra position dop_GP.
                                if (routes.get(i_Rou).ppms.get(i_ppm).dop_GP != null
                                        && ttt.distanceTo(routes.get(i_Rou).ppms.get(i_ppm).dop_GP) < r_Tap
                                        || ttt.distanceTo(routes.get(i_Rou).ppms.get(i_ppm).GP) < r_Tap) {
                                    HashMap<String, Object> hm = new HashMap<>();

                                    hm.put("Zag", routes.get(i_Rou).ppms.get(i_ppm).Name);
                                    hm.put("MK", "");
                                    hm.put("Inf", "Type: " + getString(R.string.GPS_PPM_Type)
                                                    + ", \u2116: " + (i_ppm + 1)
                                                    + ", ROU: " + sName);
                                    hm.put("dbs", i_Rou);
                                    hm.put("Vid", 3);
                                    hm.put("Num", i_ppm);

                                    peregs.add(hm);
                                }

                                if (routes.get(i_Rou).ppms.get(i_ppm).labels == null) continue;
                                for (int i_lab = 0; i_lab < routes.get(i_Rou).ppms.get(i_ppm).labels.size(); i_lab++) {
                                    if (routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).GP == null
                                            || ttt.distanceTo(routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).GP
                                            ) > r_Tap) continue;
                                    HashMap<String, Object> hm = new HashMap<>();

                                    hm.put("Zag", routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).Text_1
                                            .concat(" / ").concat(routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).Text_2));
                                    hm.put("MK", "");
                                    hm.put("Inf","Type: ".concat(getString(R.string.GPS_tl_Label)).concat(": ")
                                            .concat(getResources().getStringArray(R.array.PPM_Label)
                                                    [routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).Type])
                                            .concat(", (").concat(getString(R.string.GPS_PPM_Type))
                                            .concat(": ").concat(routes.get(i_Rou).ppms.get(i_ppm).Name)
                                            .concat(", \u2116: " + (i_ppm + 1))
                                            .concat(", ROU: ").concat(sName).concat(")")
                                    );
                                    hm.put("dbs", i_Rou);
                                    // Labels with ppm_Vy store their own point number in n_ppm
                                    // (Vid 7); the others are found by point and label index, Num
                                    // and Num_d (Vid 6).
                                    if (routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).ppm_Vy) {
                                        hm.put("Vid", 7);
                                        hm.put("Num", routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).n_ppm);
                                    } else {
                                        hm.put("Vid", 6);
                                        hm.put("Num", i_ppm);
                                        hm.put("Num_d", i_lab);
                                    }

                                    peregs.add(hm);
                                }
                            }
                        }
////////////////////////////////////////////////Прямое (ДАП)//////////////////////////
                    if (dp_Route != null) {
                        sName = getString(R.string.st_MKzad_On).concat(" ");
                        sName += dp_Route.name.length() > 0 ? "(" + new File(dp_Route.name).getName() + ")"
                                        : getString(R.string.without_Name) + "("
                                                + dp_Route.ppms.get(0).Name
                                                + "-"
                                                + dp_Route.ppms.get(dp_Route.ppms.size() - 1).Name
                                                + ")";
                        for (int i_gp = 0; i_gp < dp_Route.GPs_LZP.size(); i_gp++) {
                            // A point of dp_Route.GPs_LZP is skipped when it is outside the
                            // radius, or when the active route point's own positions are already
                            // within the radius.
                            if (ttt.distanceTo(dp_Route.GPs_LZP.get(i_gp)) > r_Tap
                                    || routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).dop_GP != null
                                    && ttt.distanceTo(routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).dop_GP) <= r_Tap
                                    && ttt.distanceTo(routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).GP) < r_Tap)
                                continue;

                            HashMap<String, Object> hm = new HashMap<>();

                            hm.put("Zag", routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).Name);
                            hm.put("MK", "");
                            hm.put("Inf", "Type: ".concat(getString(R.string.GPS_PPM_Type))
                                    .concat(", \u2116: " + (dp_Route.ppm_Active + 1))
                                    .concat(", ROU: ").concat(sName));
                            hm.put("dbs", dp_Route.rou_Active);
                            hm.put("Vid", 3);
                            hm.put("Num", dp_Route.ppm_Active);

                            peregs.add(hm);

                            // One entry is enough for the direct route, so the search stops at its
                            // first matching point.
                            break;
                        }
                    }
////////////////////////////////////////////////Hold Pattern//////////////////////////
                    if (hp_Route != null)
                        for (int i_gp = 0; i_gp < hp_Route.GPs_LZP.size(); i_gp++) {
                            if (ttt.distanceTo(hp_Route.GPs_LZP.get(i_gp)) > r_Tap
                                    ) continue;

                            HashMap<String, Object> hm = new HashMap<>();

                            hm.put("Zag", hp_Route.name);
                            hm.put("MK", "");
                            hm.put("Inf", "Type: " + getString(R.string.GPS_Hold_Pattern));
                            // dbs is -1 for the hold pattern and -2 for the ILS route, since these
                            // do not belong to any entry of routes.
                            hm.put("dbs", -1);
                            hm.put("Vid", 4);
                            hm.put("Num", i_gp);

                            peregs.add(hm);

                            break;
                        }
///////////////////////////////////////////////////ILS//////////////////////////////////
                    if (ils_Route != null) {
                        sName = ils_Route.name.length() > 0 ? new File(ils_Route.name).getName() :
                                ils_Route.ppms.get(ils_Route.ppms.size() - 1).Name
                                        + "-" + getString(R.string.st_VPP)
                                        + ils_Route.ppms.get(ils_Route.ppms.size() - 1).th;
                        for (int i_gp = 0; i_gp < ils_Route.ppms.size(); i_gp++) {
                            if (ils_Route.ppms.get(i_gp).dop_GP != null
                                    && ttt.distanceTo(ils_Route.ppms.get(i_gp).dop_GP) < r_Tap
                                    || ttt.distanceTo(ils_Route.ppms.get(i_gp).GP) < r_Tap) {
                                HashMap<String, Object> hm = new HashMap<>();

                                hm.put("Zag", ils_Route.ppms.get(i_gp).Name);
                                hm.put("MK", "");
                                hm.put("Inf", "Type: ".concat(getString(R.string.GPS_PPM_Type))
                                        .concat(", \u2116: " + (i_gp + 1))
                                        .concat(", SID: ").concat(sName));
                                hm.put("dbs", -2);
                                hm.put("Vid", 5);
                                hm.put("Num", i_gp);

                                peregs.add(hm);
                            }

                            if (ils_Route.ppms.get(i_gp).labels == null) continue;
                            for (int i_lab = 0; i_lab < ils_Route.ppms.get(i_gp).labels.size(); i_lab++) {
                                if (ils_Route.ppms.get(i_gp).labels.get(i_lab).GP == null
                                        || ttt.distanceTo(ils_Route.ppms.get(i_gp).labels.get(i_lab).GP
                                ) > r_Tap) continue;
                                HashMap<String, Object> hm = new HashMap<>();

                                hm.put("Zag", ils_Route.ppms.get(i_gp).labels.get(i_lab).Text_1
                                        .concat(" / ").concat(ils_Route.ppms.get(i_gp).labels.get(i_lab).Text_2));
                                hm.put("MK", "");
                                hm.put("Inf","Type: ".concat(getString(R.string.GPS_tl_Label)).concat(": ")
                                        .concat(getResources().getStringArray(R.array.PPM_Label)
                                                [ils_Route.ppms.get(i_gp).labels.get(i_lab).Type])
                                        .concat(", (").concat(getString(R.string.GPS_PPM_Type))
                                        .concat(": ").concat(ils_Route.ppms.get(i_gp).Name)
                                        .concat(", \u2116: " + (i_gp + 1))
                                        .concat(", ROU: ").concat(sName).concat(")")
                                );
                                hm.put("dbs", -2);
                                if (ils_Route.ppms.get(i_gp).labels.get(i_lab).ppm_Vy) {
                                    hm.put("Vid", 7);
                                    hm.put("Num", ils_Route.ppms.get(i_gp).labels.get(i_lab).n_ppm);
                                } else {
                                    hm.put("Vid", 6);
                                    hm.put("Num", i_gp);
                                    hm.put("Num_d", i_lab);
                                }

                                peregs.add(hm);
                            }
                        }
                    }
                    SimpleAdapter impr = new SimpleAdapter(context,
                            peregs,
                            R.layout.item_wp_gps,
                            new String[]{"Zag", "MK", "Inf"},
                            new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info}
                    );
                    // Several hits open a chooser list. One hit opens its dialog directly. No hit
                    // runs the short-tap command from "control_short8".
                    if (peregs.size() > 1)
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.GPS_Tap)
                                .setAdapter(impr, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ixsavio.gps.gps_Map.this.viewDialog_Obj(peregs.get(which));
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    else if (peregs.size() > 0) viewDialog_Obj(peregs.get(0));

                    else exe_Command(Options.getInt("control_short8", 45));
                }

                // Returning false lets the MapView also handle every event, so panning and zooming
                // keep working.
                return false;
            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Options = PreferenceManager.getDefaultSharedPreferences(this);
        IxsaVio.setLang(this);

        // The theme must be set before super.onCreate and setContentView, or it is not applied.
        if(Options.getBoolean("DarkTheme",true))
                setTheme(R.style.DarkTheme);

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        if(Options.getBoolean("cbp_GPS_FullScreen",false)){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //проверка ориентации экрана
        if ((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) &&
                Options.getBoolean("land_tablo_Right",false)) {
            if(Options.getBoolean("land_Right_Zerkalo",true))
                setContentView(R.layout.gps_map_rz);
            else
                setContentView(R.layout.gps_map_r);
        } else {
            setContentView(R.layout.gps_map);
        }

        decorView = getWindow().getDecorView();

        if (getActionBar() != null) {

            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);

            tv_Title = new TextView(this);
            String size_st=Options.getString("size_GPS_Title_Font","0");
            float size_f=14;
            // An empty size string keeps 14. Values below 1 also fall back to 14. A non-numeric
            // string would throw.
            if((size_st !=null)&&(!size_st.isEmpty())) {
                size_f = Float.parseFloat(size_st);
            }
            if (size_f < 1f){
                tv_Title.setTextSize(14f);
            }else{
                tv_Title.setTextSize(size_f);
            }
            tv_Title.setTypeface(null, Typeface.BOLD);
            this.getActionBar().setCustomView(tv_Title);
        } else {
            tv_Title = null;
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
//обработка одиночного и двойного нажатия
        final OnDBClickListener click_Listener = new OnDBClickListener(){
            @Override
            void onSingleClick(int view_ID) {
                switch (view_ID){
                    case R.id.iv_Compas:
                        exe_Command(Options.getInt("control_short9", 47));break;
                    case R.id.iv_Mark:
                        exe_Command(Options.getInt("control_short10", 26));break;
                    case R.id.iv_User:
                        exe_Command(Options.getInt("control_short24", 0));break;
                    case R.id.iv_In:
                        exe_Command(Options.getInt("control_short11", 34));break;
                    case R.id.iv_Out:
                        exe_Command(Options.getInt("control_short12", 35));break;
                    case R.id.iv_To:
                        exe_Command(Options.getInt("control_short13", 44));break;
                    case R.id.iv_PPM_Plus:
                        exe_Command(Options.getInt("control_short14", 41));break;
                    case R.id.iv_PPM_Minus:
                        exe_Command(Options.getInt("control_short15", 42));break;
                    case R.id.tv_LBU_L:
                        exe_Command(Options.getInt("control_short20", 77));break;
                    case R.id.tv_LBU_R:
                        exe_Command(Options.getInt("control_short21", 77));break;
                    case R.id.tv_Scale:
                        exe_Command(Options.getInt("control_short16", 99));break;
                    case R.id.tv_Sat:
                        exe_Command(Options.getInt("control_short17", 27));break;
                    case R.id.tv_Info:
                        exe_Command(Options.getInt("control_short23", 1));break;
                    case R.id.tv_FL:
                        exe_Command(Options.getInt("control_short28", 97));break;

                    case R.id.tv_R:
                        exe_Command(Options.getInt("control_short29", 0));break;

                    case R.id.tv_curK:
                        exe_Command(Options.getInt("control_short18", 0));break;
                    case R.id.tv_dM:
                        exe_Command(Options.getInt("control_short19", 0));break;
                    case R.id.tv_Vet:
                        exe_Command(Options.getInt("control_short27", 76));break;
                    case R.id.tv_GPS_Time:
                        exe_Command(Options.getInt("control_short22", 16));break;
                }
            }
            @Override
            void onDoubleClick(int view_ID) {
                switch (view_ID){
                    case R.id.iv_Compas:
                        exe_Command(Options.getInt("control_double9", 51));break;
                    case R.id.iv_Mark:
                        exe_Command(Options.getInt("control_double10", 25));break;
                    case R.id.iv_User:
                        exe_Command(Options.getInt("control_double24", 0));break;
                    case R.id.iv_In:
                        exe_Command(Options.getInt("control_double11", 0));break;
                    case R.id.iv_Out:
                        exe_Command(Options.getInt("control_double12", 0));break;
                    case R.id.iv_To:
                        exe_Command(Options.getInt("control_double13", 0));break;
                    case R.id.iv_PPM_Plus:
                        exe_Command(Options.getInt("control_double14", 0));break;
                    case R.id.iv_PPM_Minus:
                        exe_Command(Options.getInt("control_double15", 0));break;

                    case R.id.tv_LBU_L:
                        exe_Command(Options.getInt("control_double20", 0));break;
                    case R.id.tv_LBU_R:
                        exe_Command(Options.getInt("control_double21", 0));break;
                    case R.id.tv_Scale:
                        exe_Command(Options.getInt("control_double16", 0));break;
                    case R.id.tv_Sat:
                        exe_Command(Options.getInt("control_double17", 0));break;
                    case R.id.tv_Info:
                        exe_Command(Options.getInt("control_double23", 0));break;
                    case R.id.tv_FL:
                        exe_Command(Options.getInt("control_double28", 0));break;

                    case R.id.tv_R:
                        exe_Command(Options.getInt("control_double29", 0));break;

                    case R.id.tv_curK:
                        exe_Command(Options.getInt("control_double18", 0));break;
                    case R.id.tv_dM:
                        exe_Command(Options.getInt("control_double19", 0));break;
                    case R.id.tv_Vet:
                        exe_Command(Options.getInt("control_double27", 0));break;
                    case R.id.tv_GPS_Time:
                        exe_Command(Options.getInt("control_double22", 0));break;
                }
            }
        };

//кнопки интерфейса
        this.iv_Compas =(ImageView) findViewById(R.id.iv_Compas);
            this.iv_Compas.setOnClickListener(click_Listener);
            this.iv_Compas.setOnLongClickListener(this);
        this.iv_Mark=(ImageView) findViewById(R.id.iv_Mark);
            this.iv_Mark.setOnClickListener(click_Listener);
            this.iv_Mark.setOnLongClickListener(this);
        this.iv_User=(ImageView) findViewById(R.id.iv_User);
            this.iv_User.setOnClickListener(click_Listener);
            this.iv_User.setOnLongClickListener(this);
        this.iv_In=(ImageView) findViewById(R.id.iv_In);
            this.iv_In.setOnClickListener(click_Listener);
            this.iv_In.setOnLongClickListener(this);
        this.iv_Out=(ImageView) findViewById(R.id.iv_Out);
            this.iv_Out.setOnClickListener(click_Listener);
            this.iv_Out.setOnLongClickListener(this);
        this.iv_To=(ImageView) findViewById(R.id.iv_To);
            this.iv_To.setOnClickListener(click_Listener);
            this.iv_To.setOnLongClickListener(this);
        this.iv_PPM_Plus=(ImageView) findViewById(R.id.iv_PPM_Plus);
            this.iv_PPM_Plus.setOnClickListener(click_Listener);
            this.iv_PPM_Plus.setOnLongClickListener(this);
        this.iv_PPM_Minus=(ImageView) findViewById(R.id.iv_PPM_Minus);
            this.iv_PPM_Minus.setOnClickListener(click_Listener);
            this.iv_PPM_Minus.setOnLongClickListener(this);
// надписи
        this.tv_LBU_L=(TextView) findViewById(R.id.tv_LBU_L);
            this.tv_LBU_L.setOnClickListener(click_Listener);
            this.tv_LBU_L.setOnLongClickListener(this);
        this.tv_LBU_R=(TextView) findViewById(R.id.tv_LBU_R);
            this.tv_LBU_R.setOnClickListener(click_Listener);
            this.tv_LBU_R.setOnLongClickListener(this);
        this.tv_Scale=(TextView) findViewById(R.id.tv_Scale);
            this.tv_Scale.setOnClickListener(click_Listener);
            this.tv_Scale.setOnLongClickListener(this);
            this.tv_Scale.addOnLayoutChangeListener(
                (v, left, top, right, bottom, left_wold, top_wold, right_wold, bottom_wold) -> {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_User.getLayoutParams();
                    // A negative rule value for ALIGN_PARENT_TOP means the rule is set
                    // (RelativeLayout.TRUE is −1). Only in that layout is iv_User pushed right of
                    // the wider of the scale and satellite labels, plus 2 dp.
                    if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_TOP] < 0) {
                        layoutParams.setMargins(Math.max((right-left),tv_Sat.getWidth())+Math.round(getResources().getDisplayMetrics().density*2), layoutParams.topMargin, 0, 0);
                        iv_User.setLayoutParams(layoutParams);
                    }
                }
            );
        this.tv_Sat=(TextView) findViewById(R.id.tv_Sat);
            this.tv_Sat.setOnClickListener(click_Listener);
            this.tv_Sat.setOnLongClickListener(this);
        this.tv_Info=(TextView) findViewById(R.id.tv_Info);
            this.tv_Info.setOnClickListener(click_Listener);
            this.tv_Info.setOnLongClickListener(this);

        this.tv_FL=(TextView) findViewById(R.id.tv_FL);
            this.tv_FL.setOnClickListener(click_Listener);
            this.tv_FL.setOnLongClickListener(this);

        this.tv_R=(TextView) findViewById(R.id.tv_R);

        this.tv_R.setOnClickListener(click_Listener);
        this.tv_R.setOnLongClickListener(this);

        this.tv_curK=(TextView) findViewById(R.id.tv_curK);
            this.tv_curK.setOnClickListener(click_Listener);
            this.tv_curK.setOnLongClickListener(this);
        this.tv_dM=(TextView) findViewById(R.id.tv_dM);
            this.tv_dM.setOnClickListener(click_Listener);
            this.tv_dM.setOnLongClickListener(this);

        this.tv_Vet=(TextView) findViewById(R.id.tv_Vet);
            this.tv_Vet.setOnClickListener(click_Listener);
            this.tv_Vet.setOnLongClickListener(this);

        this.tv_Time=(TextView) findViewById(R.id.tv_GPS_Time);
            this.tv_Time.setOnClickListener(click_Listener);
            this.tv_Time.setOnLongClickListener(this);

        this.scr_FL=(Screen_FL) findViewById(R.id.scr_FL);

        //фильтры видимости объектов
        bo_WP=new boolean[getResources().getStringArray(R.array.WP).length];
        // One visibility flag per category in the resource arrays, all on by default.
        for (int i=0;i<bo_WP.length;i++)
            bo_WP[i]=Options.getBoolean("Usage"+i, true);

        bo_AW=new boolean[getResources().getStringArray(R.array.AW).length];
        for (int i=0;i<bo_AW.length;i++)
            bo_AW[i]=Options.getBoolean("Airway"+i, true);

        bo_Area=new boolean[getResources().getStringArray(R.array.Area).length];
        for (int i=0;i<bo_Area.length;i++)
            bo_Area[i]=Options.getBoolean("Area"+i, true);

        bo_Airport=new boolean[getResources().getStringArray(R.array.Airport).length];
        for (int i=0;i<bo_Airport.length;i++)
            bo_Airport[i]=Options.getBoolean("Airport"+i, true);

        // Lock flags are static and kept across recreations. They are read from the settings only
        // the first time.
        if(bo_Lock_WP==null) {
            bo_Lock_WP = new boolean[getResources().getStringArray(R.array.bo_GPS_Info).length];
            for (int i = 0; i < bo_Lock_WP.length; i++)
                bo_Lock_WP[i] = Options.getBoolean("lock_WP" + i, true);
        }

        //список ильс
        lv_ILS=(ListView) findViewById(R.id.lv_GPS_ILS);
        aa_ILS = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1){
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView textView;

                if (convertView == null) {
                    textView = new TextView(parent.getContext());
                } else {
                    textView = (TextView) convertView;
                }

                String itemValue = getItem(position);
                int color_fon, color_text, color_calc;

                if(itemValue==null) {
                    textView.setText("");
                } else {
                    // Entries carry a three-character numeric prefix (database or pin index) that
                    // is stripped before display. Glide-slope entries marked with ∠ carry no
                    // prefix.
                    if(!itemValue.contains("∠"))
                        itemValue=itemValue.substring(3);

                    int ii=-1;String st="";
//ИЛС
                    if(itemValue.contains("☼")) {
                        color_fon=Options.getInt("color_GPS_ILS_fon",-1073741569);
                        color_text=Options.getInt("color_GPS_ILS_text",-1);
                        color_calc=Options.getInt("color_GPS_ILS_calc",-16711681);
                        ii=itemValue.indexOf("☼");
                        st=itemValue.replaceAll("☼","");
//КГС
                    } else if(itemValue.contains("∠")) {
                        color_fon=Options.getInt("color_KGS_ILS_fon",-1073711872);
                        color_text=Options.getInt("color_KGS_ILS_text",-1);
                        color_calc=Options.getInt("color_KGS_ILS_calc",-8192);
                        ii=itemValue.indexOf("∠");
                        st=itemValue.replaceAll("∠","");
//информация БП
                    } else if(itemValue.contains("⊗")) {
                        color_fon=Options.getInt("color_BP_Info_fon",-1068498928);
                        color_text=Options.getInt("color_BP_Info_text",-224);
                        color_calc=Options.getInt("color_BP_Info_calc",-16711808);
                        ii=itemValue.indexOf("⊗");
                        st=itemValue.replaceAll("⊗","");
//препятствие
                    } else if(itemValue.contains("◬")) {
                        color_fon=Options.getInt("color_OBST_Sign_Fon",-1057030144);
                        color_text=Options.getInt("color_OBST_Sign_Text",-256);
                        color_calc=Options.getInt("color_OBST_Sign_Calc",-1);
                        ii=itemValue.indexOf("◬");
                        st=itemValue.replaceAll("◬","");
//ближайший аэродром, ВПП
                    } else if(itemValue.contains("⊙")) {
                        color_fon=Options.getInt("color_Near_AP_VPP_fon",-1056993280);
                        color_text=Options.getInt("color_Near_AP_VPP_text",-10485600);
                        color_calc=Options.getInt("color_Near_AP_VPP_calc",-16776961);
                        ii=itemValue.indexOf("⊙");
                        st=itemValue.replaceAll("⊙","");
//ближайший пункт
                    } else {
                        color_fon=Options.getInt("color_Near_WP_fon",-1073692480);
                        color_text=Options.getInt("color_Near_WP_text",-10485600);
                        color_calc=Options.getInt("color_Near_WP_calc",-2883584);
                        ii=itemValue.indexOf("✪");
                        st=itemValue.replaceAll("✪","");
                    }

                    // ii is the marker's position. Text before it is drawn in the text colour and
                    // text after it in the computed-value colour. Entries with no marker show
                    // blank.
                    if(ii>=0) {
                        Spannable spannable= new SpannableString(st);
                        spannable.setSpan(new ForegroundColorSpan(color_text), 0, ii, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(color_calc), ii, st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        textView.setText(spannable);
                        textView.setBackgroundColor(color_fon);
                        textView.setTextSize(size_Font_ZT);
                    }else{
                        textView.setText("");
                    }
                }

                return textView;
            }
        };
        // Привязываем массив через адаптер к ListView
        lv_ILS.setAdapter(aa_ILS);
        lv_ILS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                String st_p=aa_ILS.getItem(position);

                if((st_p!=null)&&(!st_p.contains("∠"))&&(!st_p.contains("⊗"))) {
                    // The first three characters are an index, used as a nav_dbs index or a zakrep
                    // index depending on the entry kind. A negative value means the entry takes no
                    // action. A non-numeric prefix would throw here.
                    int i_nav_db=Integer.parseInt(st_p.substring(0,3));
                    if(i_nav_db<0) return;

                    st_p=st_p.substring(3);

                    //аэродром и ВПП: построение захода
                    if(st_p.contains("⊙")) {
                        // Airport entries have the form "airport=⊙runway". Anything that does not
                        // split into exactly two parts is ignored.
                        String[] st = st_p.split("=⊙");
                        if(st.length!=2)return;

                        for (int i_db = 0; i_db < nav_dbs.size(); i_db++) {
                            // Searches each navigation database in turn and stops at the first one
                            // holding the airport.
                            Cursor cur_temp = nav_dbs.get(i_db).rawQuery("SELECT _id FROM airports WHERE iD LIKE ? LIMIT 1", new String[]{st[0]});
                            if (!cur_temp.moveToFirst()) {
                                cur_temp.close();
                                continue;
                            }
                            // The airport _id comes from our own query, so it is inlined. The
                            // runway id is passed as a bound argument.
                            Cursor cur_to = nav_dbs.get(i_db).rawQuery("SELECT * FROM rwy_ends WHERE id_ap = " + cur_temp.getString(0) + " AND iD LIKE ?", new String[]{st[1]});
                            if (!cur_to.moveToFirst()) {
                                // When the airport exists but the runway end is not found, its
                                // object card opens instead of an approach being built.
                                frag_Dialog_View_Obj.init(i_db,-1,cur_temp.getInt(0));
                                frag_Dialog_View_Obj f_v_o=new frag_Dialog_View_Obj();
                                f_v_o.show(getFragmentManager(), "frag_Dialog_View_Obj");
                                cur_to.close();
                                cur_temp.close();
                                return;
                            } else {
                                RWE rwe=new RWE();

                                // Column indices follow the rwy_ends table layout. Changing that
                                // schema means updating these positions.
                                rwe.iD=cur_to.getString(2);
                                rwe.UNG = cur_to.getString(7);
                                rwe.GP = new GeoPoint(cur_to.getDouble(3),
                                        cur_to.getDouble(4));
                                rwe.H = cur_to.getDouble(5);
                                rwe.L = cur_to.getInt(6);
                                rwe.MK = cur_to.getDouble(8);
                                rwe.IK = cur_to.getDouble(9);
                                rwe.dL = cur_to.getInt(10);
                                cur_to.close();
                                cur_temp.close();

                                create_ILS(rwe,0,st[0], true, true);
                            }
                            return;
                        }
                    }
//полет на закрепленную точку
                    if(st_p.contains("✪")){
                        frag_Dialog_View_Obj.type = 1; // a point, not a route's: a new route
                        ppm_end.Name=st_p.replace("✪?","");
                        ppm_end.GP=new GeoPoint(zakrep.get(i_nav_db).GP);
                        new frag_Dialog_Fly_MK_zad().show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                        return;
                    }
                    // With fewer than two pinned points and more than one row shown, a tap offers
                    // the pin menu. Otherwise it cycles the display kind of the tapped row.
                    if((zakrep.size()<2)&&(aa_ILS.getCount()>1)) {
                        showPopupMenu_Zakrep(view,0);
                    } else {
                        // Each pinned point occupies num_item_zakrep consecutive rows. The row
                        // index therefore splits into pin index (quotient) and field index
                        // (remainder).
                        int i_zak = position / num_item_zakrep;

                        zakrep.get(i_zak).set_Vid(position % num_item_zakrep,
                                get_Valid_Vid(zakrep.get(i_zak).get_Vid(position % num_item_zakrep) + 1));
                        mapView.invalidate();
                    }
                }
            }
        });
        lv_ILS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String st_p=aa_ILS.getItem(position);

                // Glide-slope, airport and pinned entries have no long-press menu. The event is
                // consumed anyway so no click follows.
                if((st_p == null)||(st_p.contains("∠")) ||(st_p.contains("⊙"))||(st_p.contains("✪")))
                    return true;

                final int i_nav_db=Integer.parseInt(st_p.substring(0,3));
                if(i_nav_db<0) return true;

                showPopupMenu_Zakrep(view,Integer.parseInt(st_p.substring(0,3)));
                return true;
            }
        });

        listGPS = new ArrayList<>();
        String[] fr = {"Z", "S", "V"};
        int i_OR=this.getResources().getConfiguration().orientation;
        int src;
        if((i_OR==Configuration.ORIENTATION_LANDSCAPE)
                &&(Options.getBoolean("land_tablo_Right",false)))
            src=R.layout.item_gv_gps_r;
        else
            src=R.layout.item_gv_gps;

        sa_GPS = new SimpleAdapter(this,
                listGPS, src,
                fr, new int[]{R.id.tv_GPS_Zag, R.id.tv_GPS_Solve, R.id.tv_GPS_Value}){

            int width_Zag = 0;
            int width_Value = 0;

            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position,convertView,parent);
                TextView current_textView;

                // The grid cell shown at a position can be remapped in the settings. Colours and
                // commands are looked up by the mapped cell number, not by the raw position.
                int st=Options.getInt(st_ind+position,position);
                // перекрашиваем нужный цвет итемов
                //заголовок
                //в портрете размер шрифта из настроек,
                //в ландшафте ширина графы по образцу текста
                current_textView = (TextView) view.findViewById(R.id.tv_GPS_Zag);
                current_textView.setTextColor(Options.getInt("color_Cell_"+st+"_Zag_text",
                        Options.getInt("color_GPS_Zag_text", -256)));
                current_textView.setBackgroundColor(Options.getInt("color_Cell_"+st+"_Zag_fon",
                        Options.getInt("color_GPS_Zag_fon", -1065320320)));

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(Options.getBoolean("tablo_Port_Zag_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Zag=Options.getInt("Tablo_Port_Font_Zag",0);
                    if(this.width_Zag>0)
                        current_textView.setTextSize(this.width_Zag);
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(Options.getBoolean("tablo_Land_Zag_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Zag=Options.getInt("Tablo_Land_Font_Zag",0);
                    if(this.width_Zag>0)
                        current_textView.setTextSize(this.width_Zag);

                    // In landscape the column is sized to a fixed sample string so widths stay
                    // constant as values change. The real text is set after measuring.
                    current_textView.setText(R.string.time_Zero_2);
                    current_textView.measure(0, 0);
                    this.width_Zag=current_textView.getMeasuredWidth();
                    current_textView.setWidth(this.width_Zag);

                    current_textView.setText(listGPS.get(position).get("Z"));
                }

                //решение
                current_textView = (TextView) view.findViewById(R.id.tv_GPS_Solve);
                current_textView.setTextColor(Options.getInt("color_Cell_"+st+"_Solve_text",
                        Options.getInt("color_GPS_Solve_text", -16711681)));
                current_textView.setBackgroundColor(Options.getInt("color_Cell_"+st+"_Solve_fon",
                        Options.getInt("color_GPS_Solve_fon", -1065320320)));
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(Options.getBoolean("tablo_Port_Zag_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Zag=Options.getInt("Tablo_Port_Font_Zag",0);
                    if(this.width_Zag>0)
                        current_textView.setTextSize(this.width_Zag);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(Options.getBoolean("tablo_Land_Zag_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Zag=Options.getInt("Tablo_Land_Font_Zag",0);
                    if(this.width_Zag>0)
                        current_textView.setTextSize(this.width_Zag);

                    // The same width measurement is repeated for the solution column, and it
                    // reuses width_Zag. As a result the grid width below adds the solution
                    // column's width, not the heading column's.
                    current_textView.setText(R.string.time_Zero_2);
                    current_textView.measure(0, 0);
                    this.width_Zag=current_textView.getMeasuredWidth();
                    current_textView.setWidth(this.width_Zag);

                    current_textView.setText(listGPS.get(position).get("S"));
                }

                //значение
                current_textView = (TextView) view.findViewById(R.id.tv_GPS_Value);
                current_textView.setTextColor(Options.getInt("color_Cell_"+st+"_Value_text",
                        Options.getInt("color_GPS_Value_text", -1)));
                current_textView.setBackgroundColor(Options.getInt("color_Cell_"+st+"_Value_fon",
                        Options.getInt("color_GPS_Value_fon", -1073741569)));
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(Options.getBoolean("tablo_Port_Val_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Value=Options.getInt("Tablo_Port_Font_Val",0);
                    if(this.width_Value>0)
                        current_textView.setTextSize(this.width_Value);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(Options.getBoolean("tablo_Land_Val_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Value=Options.getInt("Tablo_Land_Font_Val",0);
                    if(this.width_Value>0)
                        current_textView.setTextSize(this.width_Value);

                    //ширина графы по образцу текста
                    current_textView.setText(R.string.time_Zero_3);
                    current_textView.measure(0, 0);
                    this.width_Value=current_textView.getMeasuredWidth();
                    current_textView.setWidth(this.width_Value);

                    current_textView.setText(listGPS.get(position).get("V"));
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the grid is as wide as the measured columns it sums.
                    gv_GPS.getLayoutParams().width=this.width_Zag+this.width_Value;
                }

                return view;
            }
        };
        gv_GPS=(GridView) findViewById(R.id.gv_GPS);
        gv_GPS.setAdapter(sa_GPS);
        gv_GPS.setOnItemClickListener(new OnDBItemClickListener(){
            @Override
            void onSingleClick(int position) {
                switch (Options.getInt(st_ind+position,position)) {
                    case 0:exe_Command(Options.getInt("control_short0", 36));break;
                    case 1:exe_Command(Options.getInt("control_short1", 46));break;
                    case 2:exe_Command(Options.getInt("control_short2", 37));break;
                    case 3:exe_Command(Options.getInt("control_short3", 39));break;
                    case 4:exe_Command(Options.getInt("control_short4", 40));break;
                    case 5:exe_Command(Options.getInt("control_short5", 52));break;
                    case 6:exe_Command(Options.getInt("control_short6", 53));break;
                    case 7:exe_Command(Options.getInt("control_short7", 43));break;
                }
            }

            @Override
            void onDoubleClick(int position) {
                switch (Options.getInt(st_ind+position,position)) {
                    case 0:exe_Command(Options.getInt("control_double0", 57));break;
                    case 1:exe_Command(Options.getInt("control_double1", 15));break;

                    case 2:exe_Command(Options.getInt("control_double2", 2));break;
                    case 3:exe_Command(Options.getInt("control_double3", 55));break;
                    case 4:exe_Command(Options.getInt("control_double4", 58));break;
                    case 5:exe_Command(Options.getInt("control_double5", 28));break;
                    case 6:exe_Command(Options.getInt("control_double6", 59));break;
                    case 7:exe_Command(Options.getInt("control_double7", 23));break;

                }
            }
        });
        gv_GPS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                switch(Options.getInt(st_ind+position,position)){
                    case 0:exe_Command(Options.getInt("control_long0", 10));break;
                    case 1:exe_Command(Options.getInt("control_long1", 8));break;

                    case 2:exe_Command(Options.getInt("control_long2", 4));break;
                    case 3:exe_Command(Options.getInt("control_long3", 48));break;
                    case 4:exe_Command(Options.getInt("control_long4", 54));break;
                    case 5:exe_Command(Options.getInt("control_long5", 38));break;
                    case 6:exe_Command(Options.getInt("control_long6", 11));break;
                    case 7:exe_Command(Options.getInt("control_long7", 22));break;
                }
                return true;
            }
        });

        // A non-empty saved state means a recreation, such as rotation, rather than a fresh start.
        // Routes are kept in static fields, so they are not reloaded from files then.
        if((savedInstanceState!=null) && (savedInstanceState.size()>=1)){
            last_GP_trk.setCoords(savedInstanceState.getDouble("last_GP_trk_Lat", 0),
                    savedInstanceState.getDouble("last_GP_trk_Lon", 0));
            last_GP_trk.setAltitude(savedInstanceState.getDouble("last_GP_trk_H",0));

        } else {
            N_rou_Active=-1;
            if(Options.getBoolean("route_AutoSave",false)){
                //загрузка многих маршрутов
                routes.clear();

                Set<String> strSet_Routes = Options.getStringSet("last_Routes", new HashSet<String>());
                if (strSet_Routes != null) {
                    for (String strSet_route : strSet_Routes) {
                        ROUTE rte = Files.load_Route_GPX(strSet_route, this);
                        if (rte != null) {
                            rte.set_LZP(this);
                            routes.add(rte);

                            // Unless several routes are allowed, loading stops after the first
                            // route that loads successfully.
                            if (!Options.getBoolean("route_Multi", false)) {
                                break;
                            }
                        }
                    }
                }

                if( routes.size() > 0) {
                    // Saved indexes are clamped into range in case the route files changed since
                    // they were stored.
                    N_rou_Active = Options.getInt("last_Route_Active", 0);
                    if(N_rou_Active > routes.size()-1) N_rou_Active =  routes.size()-1;
                    if(N_rou_Active < 0) N_rou_Active =  0;

                    N_ppm_Active = Options.getInt("last_PPM_Active", 0);
                    if (N_ppm_Active > routes.get(N_rou_Active).ppms.size() - 1)
                        N_ppm_Active = routes.get(N_rou_Active).ppms.size() - 1;
                    if (N_ppm_Active < 0) N_ppm_Active = 0;

                    set_Near_Target();
                }
            }

            //загрузка последнего захода
            if(Options.getBoolean("zaxod_AutoSave",false)) {
                String st_file = Options.getString("last_Zaxod", "");
                if(st_file!=null && !st_file.isEmpty()) {
                    ils_Route = Files.load_Route_GPX(st_file, this);
                    if (ils_Route != null) {
                        // A loaded approach takes over guidance, so no route is active and
                        // N_ppm_Active indexes ils_Route.
                        N_rou_Active = -1;

                        N_ppm_Active = Options.getInt("last_ILS_Active", 0);
                        if (N_ppm_Active > ils_Route.ppms.size() - 1) N_ppm_Active = ils_Route.ppms.size() - 1;
                        if (N_ppm_Active < 0) N_ppm_Active = 0;

                        set_Near_Target();
                    }
                }
            } else
                ils_Route=null;
        }

        mapView = (MapView) findViewById (R.id.mapView);

        nameMap = Options.getString("GPS_Map_Name", "MapNik");
        cur_GP = new GeoPoint(Options.getFloat("GPS_Map_Lat", 55.754F),
                Options.getFloat("GPS_Map_Lon", 37.620F));

        // The simulated fix starts at the last saved map centre.
        simLoc= new Location(LocationManager.GPS_PROVIDER);
        simLoc.setLatitude(cur_GP.getLatitude());
        simLoc.setLongitude(cur_GP.getLongitude());

        mapView.getController().setZoom(Options.getInt("GPS_Map_Zoom", 8));

        LoadMap(nameMap);

        // The simulator ticks once per second for up to 36,000,000 ms (10 hours). Each tick moves
        // simLoc and feeds it through changeLocation as if it were a real fix.
        simTimer=new CountDownTimer(36000000L,1000L) {
            long lastT=36000000L;
            GeoPoint tmpGP=new GeoPoint(0.0,0.0);

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time since the previous tick, from the countdown's remaining time. lastT
                // starts at the full duration, so the first tick gives the gap since start.
                // Negative gaps are clamped to zero so simulated time and position never run
                // backwards.
                long dT = lastT - millisUntilFinished;
                if(dT<0) dT=0;
                // Simulated clock advances by dT rather than using wall time, so a restored "time"
                // value from the saved state carries on smoothly.
                simLoc.setTime(simLoc.getTime()+dT);
                lastT=millisUntilFinished;

                tmpGP.setCoords(simLoc.getLatitude(),simLoc.getLongitude());

                simLoc.setSpeed(f_d_Sim.W);
 //прямолинейный полет: без крена или без автопилота по маршруту
                if(((!f_d_Sim.bo_Kren)&&
                        ((!f_d_Sim.bo_AP)||(N_rou_Active<=-1)))
                        ||(f_d_Sim.Kren==0)){
                    // Straight flight: distance is speed in m/s times dT in ms divided by 1000.
                    // For example 50 m/s over 1000 ms gives 50 m along heading IK plus dM.
                    tmpGP = tmpGP.destinationPoint(simLoc.getSpeed()/1000F*dT, (float) (f_d_Sim.IK+dM));
                //разворот с креном
                } else {
                    //радиус разворота
                    double R=f_d_Sim.W*f_d_Sim.W/F.G/Math.tan(Math.toRadians(f_d_Sim.Kren));
                    //угол разворота за шаг, радианы и градусы
                    double angle=f_d_Sim.W/R*dT/1000.0;
                    double deltaG=Math.toDegrees(angle);

                    if(f_d_Sim.bo_Kren){
                        // Moves along the chord of the arc, of length 2R·sin(angle/2), on the mean
                        // heading of the step (start heading plus half the turn). This keeps the
                        // point on the circle rather than on its tangent.
                        tmpGP = tmpGP.destinationPoint(R * 2.0 * Math.sin(angle / 2.0),
                                (float) (f_d_Sim.IK + dM + deltaG / 2.0));
                        f_d_Sim.IK += deltaG;
                    } else {//доворот на точку маршрута

                        // Bearing error from the current course to the route target, wrapped into
                        // −180..180 so the turn takes the shorter side.
                        double d_alpha_user_gol = cur_GP.bearingTo(overlayRoute.get_WP_end())-cur_K;
                        if(d_alpha_user_gol<-180) d_alpha_user_gol+=360;
                        if(d_alpha_user_gol>180) d_alpha_user_gol-=360;

                        // When the error is bigger than one step's turn, it turns at the full rate
                        // toward the target side. The sign of R, angle and deltaG all flip
                        // together so the chord stays positive length but bends the right way.
                        if(Math.abs(d_alpha_user_gol)>deltaG) {
                            deltaG=deltaG*Math.signum(d_alpha_user_gol);
                            angle=angle*Math.signum(d_alpha_user_gol);
                            R=R*Math.signum(d_alpha_user_gol);

                            tmpGP = tmpGP.destinationPoint(R * 2.0 * Math.sin(angle / 2.0),
                                    (float) (f_d_Sim.IK + dM + deltaG / 2.0));
                            f_d_Sim.IK += deltaG;
                        } else {
                            // Once the remaining error fits within one step, it only closes half
                            // of it and flies straight. The heading converges on the target
                            // without overshooting.
                            f_d_Sim.IK+=d_alpha_user_gol/2;
                            tmpGP = tmpGP.destinationPoint(simLoc.getSpeed() / 1000F * dT, (float) (f_d_Sim.IK + dM));
                        }
                            // Only refreshes the dialog fields while the fragment is attached.
                            if(f_d_Sim.isAdded()) f_d_Sim.setValue();
                    }
                }
                simLoc.setBearing(f_d_Sim.IK+(float) dM);

                if(f_d_Sim.bo_Vy)
                    f_d_Sim.H += f_d_Sim.Vy/1000F*dT;

 //выход на высоту активного ППМ маршрута
                if((f_d_Sim.bo_AP)&&(N_rou_Active>-1)&&(N_ppm_Active>-1)){
                    // Target altitude is taken from the active route point. This branch is reached
                    // only when a route is active, because N_rou_Active > −1 is checked.
                    float allH=(float)routes.get(N_rou_Active).ppms.get(N_ppm_Active).H;

                    // A point altitude of zero or less means "no target", and the simulated
                    // altitude is left alone.
                    if(allH>0) {
                        float dh = allH - f_d_Sim.H;
                        float dV = Math.abs(f_d_Sim.Vy) / 1000F;
                        // Near the target, when the remaining difference is below one step's
                        // climb, it halves the gap instead of stepping past it. The altitude
                        // approaches the target without oscillating.
                        if (Math.abs(dh) < (dV * dT)) {
                            f_d_Sim.H += dh / 2.0F;
                        } else {
                            // Climbs or descends at |Vy| toward the target whatever the sign of
                            // Vy, because the direction comes from dh.
                            f_d_Sim.H += f_d_Sim.Vy / 1000F * dT * Math.signum(dh);
                        }
                    }
                }

                simLoc.setAltitude(f_d_Sim.H);
                simLoc.setLatitude(tmpGP.getLatitude());
                simLoc.setLongitude(tmpGP.getLongitude());

                changeLocation();
            }

            @Override
            public void onFinish() {
                // Resets the reference so that a restarted 10-hour countdown computes dT from its
                // own start.
                this.lastT=36000000L;
            }
        };

        if((savedInstanceState!=null)&& savedInstanceState.size()>0) {
            // Resumes a running simulation with its saved parameters. iv_To is hidden while
            // simulating.
            if(savedInstanceState.getBoolean("bo_simTimer",false)) {

                f_d_Sim.bo_Kren=savedInstanceState.getBoolean("bo_Kren", false);
                f_d_Sim.bo_Vy=savedInstanceState.getBoolean("bo_Vy", false);

                f_d_Sim.IK = savedInstanceState.getFloat("IK", 0);
                f_d_Sim.W = savedInstanceState.getFloat("W", 50);
                f_d_Sim.H = savedInstanceState.getFloat("H", 1500);
                f_d_Sim.Kren = savedInstanceState.getFloat("Kren", 0);
                f_d_Sim.Vy = savedInstanceState.getFloat("Vy", 0);
                simLoc.setAccuracy(1);
                simLoc.setTime(savedInstanceState.getLong("time", Calendar.getInstance().getTimeInMillis()));
                bo_simTimer=true;

                this.iv_To.setVisibility(View.INVISIBLE);

            }
        }
//уровень заряда батареи
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Charge as a percentage, level/scale·100. If the scale extra is missing (−1) the
                // result is negative. bat_prc is −1 when no intent is available.
                bat_prc = Math.round(100 * (float) level/(float) scale);
            } else {
                bat_prc=-1;
            }

            // Continues receiving battery updates after the first reading.
            registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    // Ближайший аэродром (в пределах 12 км) по включённым навигационным БД
    String get_Near_AP() {
        if (nav_dbs == null || nav_dbs.size() < 1) return "";
        // Search box of 9300 m each way from the current position. Its corners lie about 13 150 m
        // away, beyond the 12 000 m limit, so mind trims them.
        double lat_max = cur_GP.destinationPoint(9300, 0).getLatitude(),
                lat_min = cur_GP.destinationPoint(9300, 180).getLatitude(),
                lon_max = cur_GP.destinationPoint(9300, 90).getLongitude(),
                lon_min = cur_GP.destinationPoint(9300, 270).getLongitude();

        Cursor curr;
        String re = "";
        int s, mind = 12000;
        // A null bo_dbs searches every database. Otherwise it must have at least as many entries
        // as nav_dbs.
        for (int j = 0; j < nav_dbs.size(); j++) if (bo_dbs == null || bo_dbs[j]) {
            // переход через 180-й меридиан
            if (lon_min > 0 && lon_max < 0)
                curr = nav_dbs.get(j).rawQuery("SELECT iD, Name, Lat, Lon FROM airports WHERE (Lon > " +
                        lon_min + " OR Lon < " + lon_max + ") AND Lat > " + lat_min + " AND Lat < " + lat_max, null);
            else
                curr = nav_dbs.get(j).rawQuery("SELECT iD, Name, Lat, Lon FROM airports WHERE Lon > " +
                        lon_min + " AND Lon < " + lon_max + " AND Lat > " + lat_min + " AND Lat < " + lat_max, null);

            if (curr.moveToFirst()) {
                do {
                    s = cur_GP.distanceTo(new GeoPoint(curr.getDouble(2), curr.getDouble(3)));
                    if (s < mind) {
                        mind = s;
                        // Result looks like "iD (Name)". It stays empty when nothing lies within
                        // 12 000 m.
                        re = curr.getString(0).concat(" (").concat(curr.getString(1)).concat(")");
                    }
                } while (curr.moveToNext());
            }
            curr.close();
        }
        return re;
    }
    public static double get_Hours(long mc_time) {
        // Wraps to the hour of the day as a fraction, so 24 h becomes 0. For example, 3 723 500 ms
        // gives 1 + 2/60 + 3/3600 + 500/3600000 ≈ 1.034306.
        return ((mc_time / 3600000) % 24) + (((mc_time / 60000) % 60) / 60.0) + ((mc_time / 1000) % 60) / 3600D + (mc_time % 1000) / 3600000D;
    }
    // type_trk - запись текущей позиции в track, иначе запись в xron с типом type
    void rec_DB_trk_Or_xron(boolean type_trk, int type) {
        // cv_trk is shared between track and xron rows, so values from the previous row are
        // cleared first.
        cv_trk.clear();

        if (type_trk) {
            // Altitude of last_GP_trk holds the time of the previous track point, not a height. 0
            // means no point has been written yet, so the first row gets last_Lat/last_Lon equal
            // to its own position.
            if (last_GP_trk.getAltitude() == 0) {
                last_GP_trk.setCoords(simLoc.getLatitude(), simLoc.getLongitude());
                last_GP_trk.setAltitude(cur_T_mc);
            }
            cv_trk.put("last_Lat", last_GP_trk.getLatitude());
            cv_trk.put("last_Lon", last_GP_trk.getLongitude());

            cv_trk.put("Lat", simLoc.getLatitude());
            cv_trk.put("Lon", simLoc.getLongitude());
            cv_trk.put("W", F.RoundToStr(cur_W, 10));
            cv_trk.put("K", String.valueOf(Math.round(cur_K)));
            cv_trk.put("H", String.valueOf(Math.round(cur_H)));
            // Takes the zone's raw offset off the local time so the default-zone formatter prints
            // the UTC time that the trailing 'Z' claims.
            cv_trk.put("UTC", df_Track.format(cur_T_mc - TimeZone.getDefault().getRawOffset()));
            trk_cache.insert("trk", null, cv_trk);
            // The point just written becomes the "last" point for the next row, with its time
            // stored in the altitude.
            last_GP_trk.setCoords(simLoc.getLatitude(), simLoc.getLongitude());
            last_GP_trk.setAltitude(cur_T_mc);

        } else {
            if (xron_time == null) return;

            cv_trk.put("Type", type);
            switch (type) {
                case 0: // время минус xron_Vzl_dt, ближайший аэродром
                    cv_trk.put("Time", cur_T_mc - xron_Vzl_dt);
                    cv_trk.put("Info", get_Near_AP());
                    break;
                case 1: // время плюс xron_Vzl_dt, ближайший аэродром
                    cv_trk.put("Time", cur_T_mc + xron_Vzl_dt);
                    cv_trk.put("Info", get_Near_AP());
                    break;
                case 2: // имя активного ППМ активного маршрута
                    cv_trk.put("Time", cur_T_mc);
                    // Needs N_rou_Active and N_ppm_Active to point at an existing route and point.
                    // The default -1 would throw here.
                    cv_trk.put("Info", routes.get(N_rou_Active).ppms.get(N_ppm_Active).Name);
                    break;
                default:
                    cv_trk.put("Time", cur_T_mc);
                    cv_trk.put("Info", "");
                    break;
            }
            cv_trk.put("Lat", simLoc.getLatitude());
            cv_trk.put("Lon", simLoc.getLongitude());
            cv_trk.put("W", cur_W);
            cv_trk.put("K", cur_K);
            // When type_H is 2 or more, the barometric height is used. The dH correction is added
            // either way.
            cv_trk.put("H", ((type_H >= 2 ? cur_H_bar : cur_H) + dH));

            xron_time.insert("xron", null, cv_trk);
        }
    }
    
  public void changeLocation() {
    if(isFinishing()) {return;}
    cur_Acc = simLoc.getAccuracy();
    long T_mc_last = cur_T_mc;    
    if(bo_time_GPS&& simLoc.getProvider().equals(LocationManager.GPS_PROVIDER)&& cur_Acc< max_Acc) {
      cur_T_mc = simLoc.getTime(); //UTC   
      if(iv_To.getVisibility()== View.INVISIBLE) {tv_Time.setText("S: ");} 
    } else {
      cur_T_mc = System.currentTimeMillis();
      if(iv_To.getVisibility()== View.INVISIBLE) {tv_Time.setText("D: ");}
    }
    if (frag_Dialog_Tzad_PPM.mode== 1) {
      sTzad = getString(R.string.st_Tzad_SW).concat(" ").concat(F.TimeToStr(get_Hours(System.currentTimeMillis()) - Tzad, 3));
    } else if (frag_Dialog_Tzad_PPM.mode== 2) {
      cur_T_hour = Tzad - get_Hours(cur_T_mc);
      if (cur_T_hour > 0) {
        sTzad = "\nTM: ".concat(F.TimeToStr(cur_T_hour, 3));
      } else sTzad = getString(R.string.st_Time_Out);
    }//if mode==2 
    cur_T_hour = bo_time_UTC? get_Hours(cur_T_mc): get_Hours(cur_T_mc + TimeZone.getDefault().getRawOffset());
    if(iv_To.getVisibility()== View.INVISIBLE) {tv_Time.append(F.TimeToStr(cur_T_hour, f_Time_GPS).concat(sTzad));}     
    // The timestamp line is redrawn on every callback, but the rest only runs when the fix time
    // has moved; a repeated GPS time or an unchanged clock value skips all further processing.
    if(cur_T_mc== T_mc_last) {return;}//время не изменилось - повторно не обрабатываем
    if(Options.getBoolean("sw_Plane_Hide", false)&& !Options.getBoolean("sw_Plane_Not", false)) {
      if(cur_Acc<= max_Acc&& !scr_FL.show_Plane) {scr_FL.show_Plane= true; scr_FL.invalidate();}
      if(cur_Acc> max_Acc&& scr_FL.show_Plane) {scr_FL.show_Plane= false; scr_FL.invalidate();}
    }    
    //первое измерение или нулевая высота после ненулевой - не обрабатываем
    if(T_mc_last<1||simLoc.getAltitude()== 0&& cur_H!= 0) {cur_H = 0; return;}
    // last_GP stores the fix time in its altitude field, so an altitude of 0 means no previous
    // point has been recorded yet; it is seeded with the current position and time, and the
    // route's last distance is taken anew from this first processed fix.
    if(last_GP.getAltitude()== 0) {
      last_GP.setCoords(simLoc.getLatitude(), simLoc.getLongitude()); 
      last_GP.setAltitude(cur_T_mc);
      overlayRoute.D_last = 0;
    }
    double W_last = cur_W; //скорость до этого измерения
    if(bo_GP_W) {//скорость по смещению между точками
      if(last_GP.getLatitude()!= simLoc.getLatitude()|| last_GP.getLongitude()!= simLoc.getLongitude())
      {cur_W = last_GP.distanceTo(new GeoPoint(simLoc.getLatitude(), simLoc.getLongitude()))/ (double) (cur_T_mc - T_mc_last)* 1000.0;}
    } else {cur_W = simLoc.getSpeed();}
    // Course is only updated above 2 m/s, so a near-stationary fix does not swing the heading to
    // noise.
    if(cur_W> 2) {
      if(bo_GP_Kurs) {//курс по смещению между точками
        if(last_GP.getLatitude()!= simLoc.getLatitude()|| last_GP.getLongitude()!= simLoc.getLongitude()) {
          cur_K = last_GP.bearingTo(new GeoPoint(simLoc.getLatitude(), simLoc.getLongitude()));        
        }//if last_GP
      } else {cur_K = simLoc.getBearing();}
    }//cur_W
    // last_GP must be overwritten only after speed and course have been computed from the old
    // point.
    last_GP.setCoords(simLoc.getLatitude(), simLoc.getLongitude());
    last_GP.setAltitude(cur_T_mc);
    cur_GP.setCoords(simLoc.getLatitude(), simLoc.getLongitude()); 
    cur_H = simLoc.getAltitude();
    // The takeoff/landing timing entry needs both the previous and the current speed above 2 m/s
    // and a fix within max_Acc. Crossing xron_Vzl_W upward records event 0, and crossing it
    // downward records event 1.
    if((bo_xron_GPS||bo_xron_Sim&& bo_simTimer)&& xron_time!= null&& cur_W> 2&& W_last> 2&& cur_Acc< max_Acc) {      
      if(bo_xron_Vzl&& W_last< xron_Vzl_W&& cur_W>= xron_Vzl_W) {rec_DB_trk_Or_xron(false, 0);}
      if(bo_xron_Vzl&& W_last> xron_Vzl_W&& cur_W<= xron_Vzl_W) {rec_DB_trk_Or_xron(false, 1);}
    } 
    if(write_track&& trk_cache!= null) {
      // last_GP_trk also keeps its time in the altitude field; time spacing (ms against
      // freq_Track_T) takes precedence over distance spacing (metres against freq_Track_S).
      if(Options.getBoolean("check_Freq_T", false)&& cur_T_mc- last_GP_trk.getAltitude()> freq_Track_T) {
        rec_DB_trk_Or_xron(true, 0); 
      } else if(Options.getBoolean("check_Freq_S", true)&& last_GP_trk.distanceTo(new GeoPoint(simLoc.getLatitude(), simLoc.getLongitude()))> freq_Track_S)
      {rec_DB_trk_Or_xron(true, 0);}
    }
    // Automatic track start: only when no track is being written, the speed exceeds track_Auto_W,
    // and a file picker is not showing. During simulation it runs only if no_track_Sim is off.
    if(track_Auto_W> 0&& !write_track&& cur_W> track_Auto_W&& (!bo_simTimer||!no_track_Sim)&& !frag_Dialog_Pick_File.visual) {
      if(trk_cache== null) {create_TRK();}      
      rec_DB_trk_Or_xron(true, 0); 
      write_track = true;
    }//track_Auto_W
    // Automatic stop: the speed drops below track_Auto_W but stays above 0, the fix is accurate,
    // and the activity is not in the background. The save dialog is then given a file name taken
    // from the first or last track row's UTC time.
    if(write_track&& cur_W> 0&& cur_W< track_Auto_W&& cur_Acc< max_Acc&& trk_cache!= null&& !bo_activity&& !frag_Dialog_Pick_File.visual) {
      write_track = false; String fileName = "";
      Bundle args = new Bundle(); Cursor cur_DB = trk_cache.rawQuery("SELECT UTC FROM trk", null);
      if(Options.getBoolean("track_Save_Vzl", false)&& cur_DB.moveToFirst()) {fileName = cur_DB.getString(0).replace("Z", "");}
      if(!Options.getBoolean("track_Save_Vzl", false)&& cur_DB.moveToLast()) {fileName = cur_DB.getString(0).replace("Z", "");}
      // If no rows exist, the current time is used; "Z" is removed and colons become dashes so the
      // name is valid on the file system.
      if(fileName.isEmpty()) {fileName = df_Track.format(Calendar.getInstance().getTimeInMillis()).replace("Z", "");}
      cur_DB.close();
      args.putInt("id", 4);
      args.putInt("mode", 2);
      args.putString("name", IxsaVio.pathIxsaVio.concat("Tracks").concat(File.separator).concat(fileName.replaceAll(":", "-")));
      frag_Dialog_Load_Files.init(args);
      new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
    }     
    if((bo_auto_vet|| bo_auto_US)&& cur_W> 2&& ((type_H < 2 ? cur_H : cur_H_bar) + dH > auto_veter_H_min)) {
      if(auto_vet == null) {auto_vet = new ArrayList<VETER>();}
      // Only one wind sample is kept per 900 ms; samples go at index 0, so the list runs from
      // newest to oldest.
      if((auto_vet.size()< 1||cur_T_mc- auto_vet.get(0).get_T()> 900)) {
        // Samples with poor accuracy or a vertical speed of 2 m/s or more are stored with time -1
        // and are skipped as wind reference points.
        if(cur_Acc< auto_veter_Acc&& Math.abs(cur_Vy)< 2) {
          auto_vet.add(0, new VETER(cur_K, cur_W, cur_H, cur_T_mc));
        } else {auto_vet.add(0, new VETER(cur_K, cur_W, cur_H, -1));}//запоминаем все точки, но считая их нерабочими
        while(auto_vet.size()> 50) {auto_vet.remove(auto_vet.size()-1);}
        // At least 4 samples are needed, and a new wind estimate is made at most once per
        // auto_veter_T_min ms.
        if(auto_vet.size()> 3&&(cur_Vet == null|| cur_T_mc- cur_Vet.get_T()> auto_veter_T_min)) {
          //первая рабочая точка, курс которой отличается больше чем на auto_veter_UO
          int cur_UO = 0;
          for(int i_UO = 1; i_UO< auto_vet.size(); i_UO++) {
            if(auto_vet.get(i_UO).get_T()< 0) {continue;}
            // Heading difference is folded across north: 350° against 10° gives 340, which becomes
            // 20.
            double dUO = Math.abs(auto_vet.get(0).get_Az()- auto_vet.get(i_UO).get_Az()); if(dUO> 270) {dUO = 360 - dUO;}
            if(dUO> auto_veter_UO) {
              cur_UO = i_UO;
              break;
            }//if dUO
          }//for i_UO 
          if(cur_UO> 0) {
            //третья точка: курс отличается не меньше чем на auto_veter_UO/2
            double dUO_min = auto_veter_UO/ 2.0F;
            // The third sample only needs half the heading spread. The loop ends after the first
            // candidate whether or not the solver returns a result.
            for(int i = 1; i < auto_vet.size(); i++) {
              double dUO = Math.abs(auto_vet.get(0).get_Az() - auto_vet.get(i).get_Az()); 
              if(dUO > 270) {dUO = 360 - dUO;}
              if(dUO< dUO_min) {continue;}
              double[] res_3W = Vet_3W.calc(auto_vet.get(0).get_Az(), auto_vet.get(0).get_U(), 
                  auto_vet.get(cur_UO).get_Az(), auto_vet.get(cur_UO).get_U(), 
                  auto_vet.get(i).get_Az(), auto_vet.get(i).get_U());
              if(res_3W!= null) {
                if(cur_Vet!= null) {//сглаживание с предыдущим ветром
                  // New estimates are blended 25/75 with the previous wind. Before averaging, the
                  // direction is shifted by 360 so that 350° and 10° average near 0°, not 180°.
                  res_3W[2] = 0.25 * res_3W[2] + 0.75 * cur_Vet.get_U();
                  if(cur_Vet.get_Az() - res_3W[1]> 180) { 
                    res_3W[1] = res_3W[1] + 360;
                  } else if(res_3W[1] - cur_Vet.get_Az()> 180) {
                    res_3W[1] = res_3W[1] - 360;
                  }//if res_3W[1]
                  res_3W[1] = 0.25 * res_3W[1] + 0.75 * cur_Vet.get_Az(); 
                  res_3W[1] = F.to360(res_3W[1]);
                } //if cur_Vet
                // A wind speed below 0.5 m/s is treated as calm, and its direction is set to 0.
                if(res_3W[2]< 0.5) { res_3W[1] = res_3W[2] = 0;} //меньше 0.5 м/с считаем штилем
                cur_Vet = new VETER(res_3W[1], res_3W[2], 
                    (type_H < 2 ? cur_H : cur_H_bar) + dH, 
                    cur_T_mc, 
                getString(R.string.st_Dano) +                                 
                String.format(Locale.ROOT, ":\n(1) = %1$.4f\u00B0" + "/%2$.4f.", auto_vet.get(0).get_Az(), auto_vet.get(0).get_U()) +                                    
                String.format(Locale.ROOT, "\n(2) = %1$.4f\u00B0" + "/%2$.4f.", auto_vet.get(cur_UO).get_Az(), auto_vet.get(cur_UO).get_U()) +                                    
                String.format(Locale.ROOT, "\n(3) = %1$.4f\u00B0" + "/%2$.4f.", auto_vet.get(i).get_Az(), auto_vet.get(i).get_U()) +                                  
                "\n" +  
                "H = " + F.toH(
                    (type_H < 2 ? cur_H : cur_H_bar) + dH, "m", F.getH(this)
                ) + F.getH(this) +
                ", " + "T = " + F.TimeToStr(gps_Map.cur_T_hour, 3) + ".\n\n" + 
                getString(R.string.st_Resh) + ":\n" + 
                getString(R.string.st_Vist) + " = " + Math.round(F.toV(res_3W[0], "m/s", F.getV(this))) + F.getV(this) + ".\n" + 
                getString(R.string.st_Wind) + " = " + Math.round(res_3W[1]) + "\u00B0(" + getString(R.string.st_nav) + ") = " + Math.round(F.to360(res_3W[1] + 180)) + "\u00B0(" + getString(R.string.st_met) + ").\n" +
                "U = " + Math.round(res_3W[2]) + getString(R.string.st_ms) +
                " (" + Math.round(F.toU(res_3W[2], "m/s", "km/h"))  + getString(R.string.st_kmh) + ", " +
                Math.round(F.toU(res_3W[2], "m/s", "knots"))  + getString(R.string.st_knots) + ")."); 
              }//if res_3W
              break;
            } // for i
          }//if(cur_UO> 0)        
        }//if(auto_vet.size()>3)    
      }//auto_vet.size()
    }//auto_vet ...
    setW(); 
    if(type_H < 2) {setVy(cur_H, cur_T_mc);}
    if(bo_desant_1&& N_ppm_Target> 0) {f_d_Desant_1.getGP_Des(this);}
    if(bo_desant_2&& N_ppm_Target> 0) {f_d_Desant_2.getGP_Des(this);} 
    if(bo_bomba&& N_ppm_Target> 0) {f_d_Bomba.getGP_Bomba(this);}
    if(f_d_TT.isAdded()) {f_d_TT.put_Data_to_TT();}
    if(iv_To.getVisibility()== View.INVISIBLE) { 
      if(auto_zoom&& !mapView.isAnimating()&& N_rou_Active> -1) {
        double prod_SD = cur_W * ((double) (cur_T_mc - T_mc_last))/ 1000.; 
        // cur_K0 is the course relative to the current map rotation, folded into the range
        // -360..360 and used to look ahead along the screen direction.
        double cur_K0 = 0; if(!bo_sever) {cur_K0 = mapView.getMapOrientation()+ 2*cur_K; while(cur_K0> 360) {cur_K0 -= 360;} while(cur_K0< -360) {cur_K0 += 360;}}                                          
        mapView.setMapOrientation((float) (bo_sever?0:-1*cur_K)); 
        setMapCenter();
        GeoPoint cur_GP_next = overlayRoute.get_WP_end();
        Point cur_Pix = mapView.getProjection().toPixels(cur_GP_next, null);
        if(mapView.getProjection().getScreenRect().contains(cur_Pix.x, cur_Pix.y)) {
          //точка впереди по курсу экрана: не помещается ли она при увеличении масштаба
          Projection proj = mapView.getProjection();
          // The point is projected one zoom level higher, past the route end by half the screen
          // distance plus the distance flown since the last fix, to see whether it would still fit
          // after zooming in.
          Point cur_Pix2 = proj.toPixels(cur_GP_next.destinationPoint(dist_Scr/ 2. + prod_SD, (float) cur_K0), null);
          cur_Pix2.set(2 * cur_Pix2.x - proj.getScreenRect().centerX(), 2 * cur_Pix2.y - proj.getScreenRect().centerY());
          // Zoom changes in the same direction may repeat immediately, but a reversal waits 6000
          // ms to stop zooming back and forth.
          if(mapView.getZoomLevel()< auto_zoom_max&& proj.getScreenRect().contains(cur_Pix2.x, cur_Pix2.y) &&
            (cur_T_mc- last_zoom_time> 6000||last_zoom_In)
          ){
            mapView.getController().zoomIn(); 
            last_zoom_time = cur_T_mc; last_zoom_In = true;
          } //if(mapView.getZoomLevel()                    
        } else if(mapView.getZoomLevel()> auto_zoom_min&& (cur_T_mc- last_zoom_time> 6000||!last_zoom_In)) {
          mapView.getController().zoomOut(); last_zoom_time = cur_T_mc; last_zoom_In = false;
        }
      } else {//if auto_zoom
        mapView.setMapOrientation((float) (bo_sever?0:-1*cur_K));
        setMapCenter();
      }//if auto_zoom
    } //if iv_To 
    mapView.invalidate();
  }

    @Override
    public void on_GPS_ChangeLocation(EXT_Location loc) {
        // While the simulation timer runs, it alone drives simLoc.
        if (bo_simTimer) return;
        if (loc != null) {
            if (simLoc != null) {
                simLoc.set(loc);
            } else {
                simLoc = new Location(loc);
            }
            visSats = loc.get_Vis_S();
            useSats = loc.get_Use_S();
            changeLocation();
        }

    }

    @Override
    public void on_GPS_StopLocation() {
        visSats= useSats =0;

        // An accuracy of 9999 and a time of -1 mark the fix as lost for changeLocation.
        simLoc.setAccuracy(9999);
        simLoc.setTime(-1);

        changeLocation();
        // Fall back to the built-in receiver once the external one stops.
        activateInternalGPS();

    }

    @Override
    public void on_GPS_NMEA_String(String poStr) {
        // NMEA text is passed on only while the satellite dialog is showing.
        if (f_d_Sputnik != null) {
            Dialog r_d = f_d_Sputnik.getDialog();
            if (r_d != null && r_d.isShowing()) {
                f_d_Sputnik.put_NMEA_To_Adapter(poStr);
            }
        }
    }

    @Override
    public void on_GPS_ChangeSputnik(ArrayList<SPUTNIK> arrSatelits) {
        if (f_d_Sputnik != null) {
            Dialog r_d = f_d_Sputnik.getDialog();
            if (r_d != null && r_d.isShowing()) {
                f_d_Sputnik.put_Data_To_Adapter(arrSatelits);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (bo_simTimer) return;
        if (location != null) {
            // While the external receiver is working, the internal provider is stopped and its
            // fixes are dropped.
            if(ext_GPS!=null && ext_GPS.work) {
                stopInternalGPS();
                return;
            }
            if (simLoc != null) {
                simLoc.set(location);
            } else {
                simLoc = new Location(location);
            }
            changeLocation();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (!provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) return;

        visSats = useSats =0;
        simLoc.setAccuracy(9999);
        simLoc.setTime(-1);

        changeLocation();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Pressure is ignored unless type_H is 2 or more.
        if(type_H<2) return;

        // Recompute only when the corrected pressure moves more than sens_P (0.1) from the last
        // accepted value, so sensor noise does not jitter the altitude.
        if(Math.abs((cur_P-dP)-event.values[0])> sens_P){
            // The offset dP is added to the sensor reading. Altitude is then in metres from the
            // lapse rate 0.0065 K/m, with -0.1902664 being -1/5.2557877. With cur_P equal to Po
            // the bracket reduces to baro_To, so cur_H_bar is 0.
            cur_P=event.values[0]+dP;
            // barometric altitude from pressure (standard atmosphere)
            cur_H_bar=(baro_To-Math.pow(Po*Math.pow(baro_To, -5.2557877405521705)/cur_P, -0.19026643566373183))/0.0065;
        }

        long nT =System.currentTimeMillis();
        // The vertical speed and altitude display are updated at most once per 500 ms. setVy gets
        // the timestamp to work out the rate.
        if(nT- last_T >500){
            setVy(cur_H_bar,nT);
            setH();
            last_T = nT;
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Orientation 1 is portrait and 0 is landscape.
        if (Options.getInt("GPS_Screen_Mode", 0) == 1)
            setRequestedOrientation(1);
        if (Options.getInt("GPS_Screen_Mode", 0) == 2)
            setRequestedOrientation(0);

        // In portrait, a grid narrower than the map means the wrong layout is in use, so the
        // activity is rebuilt.
        if (getResources().getConfiguration().orientation == 1 && gv_GPS.getWidth() < mapView.getWidth())
            recreate();

        // Immersive sticky mode needs API 19.
        if (Build.VERSION.SDK_INT >=19)
            if (hasFocus && Options.getBoolean("sw_GPS_Hide_Nav_Button", false)) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        if (iv_To.getVisibility() == View.INVISIBLE) exe_Command(44);
        scr_FL.invalidate();

    }

    @Override
    protected void onResume() {
        super.onResume();

        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);

        tv_curK.setText("");
        tv_curK.setTextSize(Options.getInt("ki_13_Size_Font_Cur_MK",18));

        // A null list means this is the first resume since the databases were dropped. Heading,
        // speed and height are zeroed so stale values are not drawn, and the Vy entry at index 3
        // is copied to index 4.
        if (nav_dbs == null) {
            load_nav_dbs();
            cur_K = cur_W = cur_H = 0d;
            Vy[4] = Vy[3];
        }

        // The first byte of magvar.pnt is read as step_dm. A missing or unreadable file leaves
        // step_dm at 0 and raf_dm null, and later code must treat that as meaning no variation
        // table.
        try {
            File dm = new File(IxsaVio.pathIxsaVio + "magvar.pnt");
            if (dm.exists()) {
                raf_dm = new RandomAccessFile(dm, "r");
                raf_dm.seek(0);
                step_dm = raf_dm.readByte();
            } else {
                step_dm = 0;
                raf_dm = null;
            }

        } catch (Exception e) {
            step_dm = 0;
            raf_dm = null;
        }


        if (ext_GPS == null) ext_GPS = new EXT_GPS(this, this, this);

        // The source is only started here when nothing is already running and either auto start is
        // on or the activity is being rebuilt after a rotation. Otherwise the internal receiver is
        // used, so a working external source is never restarted by a plain resume.
        if (!ext_GPS.work && (Options.getBoolean("BT_GPS_Auto_Start", false) ||  bo_rotate)) {
            int n = Options.getInt("type_GPS", 0);
            switch (n) {
                // Type 0 is the internal receiver, 1 Bluetooth, 2 USB and 3 UDP. For the external
                // types the internal receiver is stopped once the external one starts. If that
                // start is not possible, the code falls back to the internal receiver and shows a
                // red toast.
                case 0:
                    if (ext_GPS.work) ext_GPS.stop_GPS();
                    activateInternalGPS();
                    break;
                case 1:
                    if (ext_GPS.is_BT_PossibleEnabled()){
                        ext_GPS.start_BT_GPS(Options.getInt("GPS_Freq_Update", 500));

                        stopInternalGPS();
                    } else {
                        activateInternalGPS();
                        myToast.make_Red(this, R.string.BT_GPS_not_Vkl, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    if (ext_GPS.is_USB_PossibleEnabled()){
                        ext_GPS.start_USB_GPS(Options.getInt("GPS_Freq_Update", 500));
                        stopInternalGPS();
                    } else {
                        activateInternalGPS();
                        myToast.make_Red(this, R.string.USB_GPS_not_Vkl, Toast.LENGTH_LONG).show();
                    }
                    break;

                case 3:
                    // For UDP there is no availability check. The start is attempted whenever the
                    // receiver is not already working.
                    if (ext_GPS!=null && !ext_GPS.work) {
                        ext_GPS.start_UDP_GPS(Options.getInt("GPS_Freq_Update", 500));
                        stopInternalGPS();
                    } else {
                        activateInternalGPS();
                        myToast.make_Red(this, R.string.TCP_GPS_not_Vkl, Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        } else {
            activateInternalGPS();
        }

        if (bo_simTimer) simTimer.start();

        overlayInfo.h2 = 0;
        b_size = 0;



        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            st_ind = "ind_land";
            scr_Down = Options.getFloat("scr_Down_Land", 67f) / 100f;

            // Button size is stored as a percentage of the screen diagonal. For example, 10 on a
            // 1000 px diagonal gives 100 px buttons. The overlay icons after the division are a
            // third of that, 33 px. A stored 0 keeps the drawables at their native size.
            b_size = Math.round(Options.getFloat("img_Button_Size_L", 0f) / 100f * Screen_FL.diagonal);
        } else {
            st_ind = "ind";
            scr_Down = Options.getFloat("scr_Down", 67f) / 100f;

            b_size = Math.round(Options.getFloat("img_Button_Size_P", 0f) / 100f * Screen_FL.diagonal);
        }

        if (b_size > 0) {
            iv_Mark.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark), b_size, b_size, false));
            iv_User.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_user), b_size, b_size, false));
            iv_In.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zoom_in), b_size, b_size, false));
            iv_Out.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zoom_out), b_size, b_size, false));
            iv_To.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.to_pos), b_size, b_size, false));
            iv_PPM_Plus.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.route_ppm_plus), b_size, b_size, false));
            iv_PPM_Minus.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.route_ppm_minus), b_size, b_size, false));

            bmp_comp_Fon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.compas_fon), b_size, b_size, false);
            bmp_comp_Strel = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.compas), b_size, b_size, false);
            bmp_auto_Arrow = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.veter_arrow), b_size, b_size, false);

            b_size = b_size / 3;

            bmp_comp_N = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.n), b_size, b_size, false);
            bmp_comp_R_red = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.r_red), b_size, b_size, false);
            bmp_comp_R_blue = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.r_blue), b_size, b_size, false);
            bmp_comp_A_rec = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.auto_trk), b_size, b_size, false);
            bmp_comp_Blue = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bluetooth), b_size, b_size, false);
            bmp_comp_USB = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.usb), b_size, b_size, false);
            bmp_comp_UDP = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.udp), b_size, b_size, false);
            bmp_comp_Off = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offline), b_size, b_size, false);
        } else {

            iv_Mark.setImageResource(R.drawable.mark);
            iv_User.setImageResource(R.drawable.btn_user);
            iv_In.setImageResource(R.drawable.zoom_in);
            iv_Out.setImageResource(R.drawable.zoom_out);
            iv_To.setImageResource(R.drawable.to_pos);
            iv_PPM_Plus.setImageResource(R.drawable.route_ppm_plus);
            iv_PPM_Minus.setImageResource(R.drawable.route_ppm_minus);

            bmp_comp_Fon = BitmapFactory.decodeResource(getResources(), R.drawable.compas_fon);
            bmp_comp_Strel = BitmapFactory.decodeResource(getResources(), R.drawable.compas);
            bmp_auto_Arrow = BitmapFactory.decodeResource(getResources(), R.drawable.veter_arrow);

            bmp_comp_N = BitmapFactory.decodeResource(getResources(), R.drawable.n);
            bmp_comp_R_red = BitmapFactory.decodeResource(getResources(), R.drawable.r_red);
            bmp_comp_R_blue = BitmapFactory.decodeResource(getResources(), R.drawable.r_blue);
            bmp_comp_A_rec = BitmapFactory.decodeResource(getResources(), R.drawable.auto_trk);
            bmp_comp_Blue = BitmapFactory.decodeResource(getResources(), R.drawable.bluetooth);
            bmp_comp_USB = BitmapFactory.decodeResource(getResources(), R.drawable.usb);
            bmp_comp_UDP = BitmapFactory.decodeResource(getResources(), R.drawable.udp);
            bmp_comp_Off = BitmapFactory.decodeResource(getResources(), R.drawable.offline);
        }

        // The compass canvas always takes its size from the background bitmap, so it matches
        // whichever branch above produced that bitmap. b_w2 and b_h2 are its half sizes, used as
        // the rotation centre.
        bmp_comp = Bitmap.createBitmap(bmp_comp_Fon.getWidth(), bmp_comp_Fon.getHeight(), Bitmap.Config.ARGB_8888);
        can_comp = new Canvas(bmp_comp);
        p_comp = new Paint();
        p_comp.setAntiAlias(true);

        b_w2 = bmp_comp_Fon.getWidth() / 2;
        b_h2 = bmp_comp_Fon.getHeight() / 2;

        //Создаем массивы наземных данных
        int cvObj = Options.getInt(st_ind+"mode_gvGPS", 7);

        // cvObj becomes the number of info cells created below. Mode 5 yields 4 cells in 2
        // columns. Mode 7 sets 4 columns and then falls into the default, so mode 7 and any
        // unknown value both give 8 cells. Unknown values keep the previous column count.
        switch (cvObj){
            case 0: cvObj=0; gv_GPS.setNumColumns(0); break;

            case 1: cvObj=1; gv_GPS.setNumColumns(1); break;

            case 2: cvObj=2; gv_GPS.setNumColumns(2); break;

            case 3: cvObj=3; gv_GPS.setNumColumns(3); break;

            case 4: cvObj=4; gv_GPS.setNumColumns(4); break;

            case 5: cvObj=4; gv_GPS.setNumColumns(2); break;

            case 6: cvObj=6; gv_GPS.setNumColumns(3); break;

            case 7: gv_GPS.setNumColumns(4);
            default: cvObj=8; break;
        }

        // In landscape the column choice above is overridden to a single column. The cell count is
        // not changed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            gv_GPS.setNumColumns(1);

        if (cvObj < 1) { //0 колонок на экран
            gv_GPS.setVisibility(View.GONE);
        }

        // listGPS is cleared and refilled on every resume so its size always equals cvObj. Each
        // cell starts with empty Z, S and V strings.
        listGPS.clear();
        Map<String, String> data;
        for(int n=0; n<cvObj; n++){
            data = new HashMap<String, String>();
            data.put("Z", "");
            data.put("S", "");
            data.put("V", "");

            listGPS.add(data);
        }

        // The pressure sensor is only looked up and registered when it was not found before. On
        // devices without a barometer the sensor stays null, so this lookup repeats on each
        // resume.
        if (this.sensorManager == null || this.sensor == null) {
            this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (this.sensorManager != null) {
                this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                if (this.sensor != null) this.sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        check_file_dM = Options.getBoolean("check_file_dM", false);

        String sf = Options.getString("size_GPS_Time_Font", "0");
        // A non-numeric stored value makes parseInt throw here. Nothing in this method catches it.
        size_Font_Time = sf != null ? Integer.parseInt(sf) : 0;
        if (size_Font_Time > 0) tv_Time.setTextSize(size_Font_Time);

        bo_GPS_switch_off = false;

        mode_ILS = Options.getInt("mode_ILS", 0);
        bo_invert = Options.getBoolean("bo_invert", false);
        bo_time_UTC = Options.getBoolean("cbp_GPS_UTC", false);
        bo_time_GPS = Options.getBoolean("cbp_GPS_Time", true);
        no_track_Sim = Options.getBoolean("track_Sim", true);

        if (Options.getBoolean("GPS_btn_Mark", false)) {
            iv_Mark.setVisibility(View.VISIBLE);
        } else {
            iv_Mark.setVisibility(View.INVISIBLE);
        }
        if (Options.getBoolean("GPS_btn_User", false)) {
            iv_User.setVisibility(View.VISIBLE);
        } else {
            iv_User.setVisibility(View.INVISIBLE);
        }

        bo_info_R = Options.getBoolean("sw_GPS_Info_R", false);
        bo_info_BUR = Options.getBoolean("sw_GPS_Info_BUR", false);

        bo_Time_OVP = Options.getBoolean("time_OVP", true);

        type_H = Options.getInt("type_H", 0);
        type_H_ras = Options.getInt("type_H_ist", 0);

        if (Options.getBoolean("cbp_GPS_Compas", true)) {
            iv_Compas.setVisibility(View.VISIBLE);
            bo_sever = Options.getBoolean("bo_sever", false);
        } else {
            iv_Compas.setVisibility(View.INVISIBLE);
            bo_sever = false;
        }

        bo_smart_obst = Options.getBoolean("sw_Smart_OBST", false);

        // With bo_sever set the map stays north up. Otherwise it is rotated by minus the current
        // heading so the track points up.
        mapView.setMapOrientation((float) (cur_K * (bo_sever ? 0 : -1)));

        try {
            sf = Options.getString("lp_Minute_S", "0");
            if (sf != null && !sf.isEmpty()) {
                n_Minute_S = Integer.parseInt(sf);
            } else n_Minute_S = 0;
        } catch (Exception e) {
            n_Minute_S = 0;
        }
        try {
            sf = Options.getString("lp_Prolet_PPM", "0");
            if (sf != null && !sf.isEmpty()) {
                n_Prolet_PPM = Integer.parseInt(sf);
            } else n_Prolet_PPM = 0;
        } catch (Exception e) {
            n_Prolet_PPM = 0;
        }

        scale_OSM = Options.getBoolean("sw_OSM_Scale", false);
        auto_zoom = Options.getBoolean("auto_Zoom_Map", false);

        auto_zoom_min =Options.getInt("min_Auto_Zoom", 7);
        auto_zoom_max =Options.getInt("max_Auto_Zoom", 16);

        sf = Options.getString("lpTime", "1");
        if (sf != null) {
            // List index plus 2. The default "1" gives f_Time 3, the same as the field's initial
            // value.
            f_Time = Integer.parseInt(sf) + 2;
        } else f_Time = 3;
        if (Options.getBoolean("GPS_Round_Time", false)) {
            f_Time_GPS = 2;
        } else f_Time_GPS = 3;

        show_krest = Options.getBoolean("sw_Krest_Show", false);

        sf = Options.getString("dVsj", "0");
        // Any stored value containing the character 0 turns dVsj on.
        if (sf!=null) dVsj=sf.contains("0"); else dVsj=true;

        Wf_4rt = Options.getBoolean("sw_ILS_4rt_Wfakt", true);

        mode_LBU = Options.getBoolean("LBU_LBU", true);

        cur_V_route = Options.getLong("GPS_V_Prolet", 0l);
        default_V_route = Options.getFloat("GPS_Prolet_W", 0f);
        // A default speed below 1 disables the stored speed. In the same way, a zero default bank
        // disables the stored bank.
        if(default_V_route<1d) cur_V_route=0l;

        cur_Kr_route = Options.getLong("GPS_Kr_Prolet", 0l);
        sf = Options.getString("et_GPS_Prolet_K", "0");

        if (sf != null && !sf.trim().equals("")) {
            default_kren = Double.parseDouble(sf);
        } else {
            default_kren = 0d;
        }
        if(default_kren == 0d) cur_Kr_route=0l;

        track_Auto_W = Options.getInt("track_Auto_W", 0);
        freq_Track_S = Options.getInt("track_Freq_S", 300);
        // Stored in seconds and kept in milliseconds. For example, 5 becomes 5000.
        freq_Track_T = 1000 * Options.getInt("track_Freq_T", 5);

        bo_path = Options.getBoolean("GPS_Path", false);
        bo_GP_Kurs = Options.getBoolean("Kurs_po_GP", false);
        bo_GP_W = Options.getBoolean("W_po_GP", false);
        // The plane is shown unless it is switched off. When hiding is on, it is still shown if
        // the grid option is set.
        this.scr_FL.show_Plane = (!Options.getBoolean("sw_Plane_Not", false) && (!Options.getBoolean("sw_Plane_Hide", false) || Options.getBoolean("sw_Plane_Setka", true)));

        sf = Options.getString("etp_Max_Acc", "21");
        if(sf!=null){
            max_Acc=Integer.parseInt(sf);
        } else max_Acc = 21d;

        sf = Options.getString("lpGP", "0");
        if(sf!=null && !sf.isEmpty()) {
            // The list index is shifted by one, so format numbers start at 1.
            overlayInfo.GP_format =1 + Integer.parseInt(sf);
        } else overlayInfo.GP_format =1;

        overlayRoute.R_auto = Options.getInt("ppm_R_auto", 10000);
        overlayRoute.D_auto = Options.getInt("ppm_D_auto", 0);
        overlayRoute.bo_T_KPM = Options.getBoolean("route_T_KPM", false);
        overlayRoute.dL_ILS = Options.getInt("dX_labels_ILS", 0);

        max_kren_route = Options.getFloat("route_Max_Kren", 85f);

        bo_xron_GPS = Options.getBoolean("xron_GPS", false);
        bo_xron_Sim = Options.getBoolean("xron_Sim", false);
        bo_xron_Vzl = Options.getBoolean("xron_Vzl", true);

        xron_Vzl_W = Options.getFloat("xron_Vzl_W", 40f);
        xron_Vzl_dt = 1000 * Options.getInt("xron_Vzl_dt", 20);

        bo_xron_PPM = Options.getBoolean("xron_PPM", true);

        // An existing timing database is always opened. A new one is created only when GPS or
        // simulator timing is enabled. On creation the table and its Time index are made, and the
        // table and its autoincrement counter are emptied so ids restart. Otherwise xron_time
        // keeps its previous value.
        File ff=new File(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "xron_time.db");
        if (ff.exists()) {
            xron_time = SQLiteDatabase.openOrCreateDatabase(ff.getPath(), null);
        } else if (bo_xron_GPS || bo_xron_Sim){
            xron_time = SQLiteDatabase.openOrCreateDatabase(ff.getPath(), null);
            xron_time.execSQL("create table if not exists xron (_id INTEGER PRIMARY KEY AUTOINCREMENT,Type INTEGER, Time INTEGER, Lat REAL, Lon REAL, K REAL, W REAL, H REAL, Info TEXT);");
            xron_time.execSQL("CREATE INDEX IF NOT EXISTS indx_Time ON xron (Time)");
            xron_time.execSQL("delete from xron");
            xron_time.execSQL("delete from sqlite_sequence where name = 'xron'");
        }

        bo_auto_vet = Options.getBoolean("auto_veter_On", false);
        bo_auto_full = Options.getBoolean("auto_veter_Full", false);
        bo_auto_US = Options.getBoolean("auto_veter_US", false);
        bo_auto_Arrow = Options.getBoolean("auto_veter_Arrow", false);

        auto_veter_H_min = Options.getFloat("auto_veter_H_min", 0f);
        // Defaults are 15 s and 10 min in milliseconds, matching the field initialisers.
        auto_veter_T_min = Options.getLong("auto_veter_T_min", 15l * 1000l);
        auto_veter_T_act = Options.getLong("auto_veter_T_act", 10l * 60l*1000l);
        auto_veter_UO = Options.getFloat("auto_veter_UO", 20f);
        auto_veter_Acc = Options.getInt("auto_veter_Acc_Max", 12);

        bo_Tzad_dW = Options.getBoolean("fly_Tz_dW", true);

        width_LZP = Options.getInt("width_LZP", 7);
        width_Frame = Options.getInt("width_Frame", 1);
        width_Label = Options.getInt("width_Label", 7);
        width_Act_PPM = Options.getInt("width_Act_PPM", 7);
        width_LFP = Options.getInt("width_LFP", 7);
        width_LBP = Options.getInt("width_LBP", 7);
        width_A = Options.getInt("width_A", 7);

        place_S = Options.getInt("place_S", 50);
        width_Path = Options.getInt("Path_Width", 7);
        // The stored sensitivity is divided by 4. The default 72 gives 18, the field's initial
        // value.
        sens_Path = Options.getFloat("Path_Sens", 72f) / 4f;

        s_LBU_Left=Options.getString("LBU_Left", "\u2190");
        if (s_LBU_Left==null || s_LBU_Left.isEmpty()) s_LBU_Left="\u2190";

        s_LBU_Right=Options.getString("LBU_Right", "\u2192");
        if (s_LBU_Right==null || s_LBU_Right.isEmpty()) s_LBU_Right="\u2192";

        width_Line_Min_S = Options.getInt("width_Line_Min_S", 0);
        // Zero or negative means automatic. The width is the diagonal divided by 250, and the
        // length the diagonal divided by 140, so a 1400 px diagonal gives width 6 and length 10.
        if (width_Line_Min_S<1) width_Line_Min_S = Math.round(Screen_FL.diagonal/250f);

        len_Line_Min_S = Options.getInt("len_Line_Min_S", 0);
        if (len_Line_Min_S<1) len_Line_Min_S = Math.round(Screen_FL.diagonal/140f);

        sf = Options.getString("size_GPS_ZT_Font", "0");
        // An empty or non-positive value falls back to the listed default font size.
        size_Font_ZT = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 18; if (size_Font_ZT<1) size_Font_ZT = 18;


        sf = Options.getString("size_GPS_Min_S_Font", "0");
        size_Font_Min_S = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 10; if (size_Font_Min_S<1) size_Font_Min_S = 10;

        sf = Options.getString("size_GPS_AP_Font", "0");
        size_Font_AP = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 12; if (size_Font_AP<1) size_Font_AP = 12;

        sf = Options.getString("size_GPS_WP_Font", "0");
        size_Font_WP = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 12; if (size_Font_WP<1) size_Font_WP = 12;

        sf = Options.getString("size_GPS_Area_Font", "0");
        size_Font_Area = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 12; if (size_Font_Area<1) size_Font_Area = 12;

        sf = Options.getString("size_GPS_AW_Font", "0");
        size_Font_AW = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 12; if (size_Font_AW<1) size_Font_AW = 12;

        sf = Options.getString("size_GPS_Info_Font", "0");
        // size_Font_PPM is reused as a scratch value for the info, LBU and scale fonts, where 0
        // keeps the layout size. Only its last assignment, with a default of 12, is kept as the
        // route point font.
        size_Font_PPM = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 0;
        if (size_Font_PPM>0) {
            tv_Info.setTextSize(size_Font_PPM);
            tv_FL.setTextSize(size_Font_PPM);
            tv_R.setTextSize(size_Font_PPM);
        }
        sf = Options.getString("size_GPS_LBU_Font", "0");
        size_Font_PPM = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 0;
        if (size_Font_PPM>0) {
            tv_LBU_L.setTextSize(size_Font_PPM);
            tv_LBU_R.setTextSize(size_Font_PPM);
        }

        sf = Options.getString("size_GPS_Scale_Font", "0");
        size_Font_PPM = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 0;
        if (size_Font_PPM>0) {
            tv_Scale.setTextSize(size_Font_PPM);
        }

        sf = Options.getString("size_GPS_PPM_Font", "0");
        size_Font_PPM = sf!=null && !sf.isEmpty() ? Integer.parseInt(sf) : 12;
        if (size_Font_PPM<1) size_Font_PPM = 12;

        size_Font_Route_S = Options.getInt("size_Route_S_Font", 12);
        size_Font_Route_MK = Options.getInt("size_Route_MK_Font", 12);
        size_Font_Route_IK = Options.getInt("size_Route_IK_Font", 12);
        size_Font_Label = Options.getInt("size_Font_Label", 12);

        d_fon = Options.getInt("ramka_Fon", 2);
        // d_fon2 is always twice d_fon. It must be recomputed whenever d_fon changes.
        d_fon2 = d_fon*2;


        // минимальное расстояние для генерация сигнала
        D_Sign_1 = Options.getFloat("Svet_Sign_1_D", 0f);
        D_Sign_2 = Options.getFloat("Svet_Sign_2_D", 0f);
        D_Sign_3 = Options.getFloat("Svet_Sign_3_D", 0f);

        D_Sign_B_1 = Options.getFloat("Svet_Sign_1_B", 0f);
        D_Sign_B_2 = Options.getFloat("Svet_Sign_2_B", 0f);
        D_Sign_B_3 = Options.getFloat("Svet_Sign_3_B", 0f);

        //минимальное расстояние для генерация сигнала
        D_Sign_RWE_1 = Options.getFloat("Svet_Sign_RWE_1_D", 0f);
        D_Sign_RWE_2 = Options.getFloat("Svet_Sign_RWE_2_D", 0f);
        D_Sign_RWE_3 = Options.getFloat("Svet_Sign_RWE_3_D", 0f);

        warn_OBST_D = Math.round(Options.getFloat("Sign_OBST_D", 0f));
        warn_OBST_dH = Math.round(Options.getFloat("Sign_OBST_dH", 0f));
        OBST_Zakrep = Options.getBoolean("sw_OBST_Zakrep", true);

        mode_OBST_Peleng = Options.getInt("mode_OBST_Peleng", 0);
        width_OBST_Peleng = Options.getInt("width_OBST_Peleng", 15);

        near_AP_D = Math.round(Options.getFloat("near_AP_VPP_D", 0f));
        near_AP_H = Math.round(Options.getFloat("near_AP_VPP_H", 0f));
        near_WP_D = Math.round(Options.getFloat("near_WP_D", 0f));

        D_PTP = Options.getFloat("D_PTP", 200);

        // All light and sound warning flags are cleared so thresholds loaded above are evaluated
        // afresh.
        scr_FL.bo_Sign_1 = false;
        scr_FL.bo_Sign_2 = false;
        scr_FL.bo_Sign_3 = false;

        scr_FL.bo_Sign_B_1 = false;
        scr_FL.bo_Sign_B_2 = false;
        scr_FL.bo_Sign_B_3 = false;

        scr_FL.bo_Sign_RWE_1 = false;
        scr_FL.bo_Sign_RWE_2 = false;
        scr_FL.bo_Sign_RWE_3 = false;

        minZ_WP = Options.getInt("minZ_WP", 9);
        minZ_OBST = Options.getInt("minZ_OBST", 11);
        minZ_Area = Options.getInt("minZ_Area", 8);
        minZ_AW = Options.getInt("minZ_AW", 8);
        minZ_AP = Options.getInt("minZ_AP", 7);
        minZ_RWE = Options.getInt("minZ_RWE", 12);
        minZ_Rou = Options.getInt("minZ_Route", 9);
        minZ_PPM = Options.getInt("minZ_PPM_Name", 9);
        minZ_Lbl = Options.getInt("minZ_Label", 9);


        num_item_zakrep = Options.getInt("num_item_zakrep", 1);
        sens_P = Options.getFloat("sens_P", 0.1f);
        baro_To = Options.getFloat("baro_To", 288.2f);
        dP = Options.getFloat("baro_dP", 0f);

        if (vibrator!=null && vibrator.hasVibrator()) {
            int n_povt = Options.getInt("vibro_Povtor", 3);
            if (n_povt>0) {
                long dd = Options.getInt("vibro_dT", 500);

                // The pattern starts with a zero delay, then alternates on and off for vibro_dT
                // each. For example, 3 repeats of 500 ms give {0,500,500,500,500,500}. A count of
                // 0, or a device without a vibrator, gives an empty pattern.
                vibro_pattern = new long[n_povt * 2];
                vibro_pattern[0] = 0;

                for (int n = 1; n < n_povt * 2; n++) {
                    vibro_pattern[n] = dd;
                }
            } else vibro_pattern = new long[0];
        } else vibro_pattern = new long[0];


        vibro_D = Math.round(Options.getFloat("vibro_D", 0.0f));
        vibro_Mode = Options.getInt("mode_Vibro", 0);

        if (Options.getBoolean("cbp_GPS_Offline", false)) {
            mapView.setUseDataConnection(false);
        } else {
            mapView.setUseDataConnection(true);
        }

        tv_Vet.setTextSize(Options.getInt("Auto_Veter_font_size", 14));

        if (Options.getBoolean("cbp_GPS_Scale", true)) {
            tv_Scale.setVisibility(View.VISIBLE);
        } else {
            tv_Scale.setVisibility(View.GONE);
        }

        if (Options.getInt("sw_Type_Kurs", 0) == 1) {
            tv_dM.setTextColor(Color.RED);
        } else {
            tv_dM.setTextColor(Color.BLUE);
        }

        // The default 400 marks an unset point. Any stored latitude is below it, so a point exists
        // only after one was saved. The stored dM value is kept in the altitude field.
        if (Options.getFloat("GP_opor_Lat", 400f) < 400f) {
            GP_opor = new GeoPoint(Options.getFloat("GP_opor_Lat", 0f), Options.getFloat("GP_opor_Lon", 0f));
            GP_opor.setAltitude(Options.getFloat("GP_opor_dM", 0f));
        }
        // The conditional course keeps its offset in dM, saved by frag_Dialog_Type_Kurs.
        if (Options.getInt("sw_Type_Kurs", 0) == 2) dM = Options.getFloat("Type_Kurs_dA", 0f);

        // With multiple routes disabled, only one route is kept: the active route, or the first
        // when none is active.
        if (!Options.getBoolean("route_Multi", false) && routes.size()>1){
            ROUTE rr = routes.get(Math.max(N_rou_Active, 0));
            if (N_rou_Active>0) N_rou_Active=0;
            routes.clear();
            routes.add(rr);
        }

        // Routes with no points are removed, iterating backwards so removal does not shift
        // unvisited indices. If nothing remains, an active route is stopped.
        if(routes.size()>0) for (int f = routes.size()-1; f >= 0; f--) {
            if (routes.get(f).ppms.size() < 1) {
                routes.remove(f);
            }
        }
        if (N_rou_Active > -1 && routes.size() < 1) stopRoute(true);

        // The route and point indices are clamped into range before set_Near_Target reads them,
        // since the list may have shrunk above.
        if (N_rou_Active > -1) {
            if (N_rou_Active > routes.size() - 1) {
                N_rou_Active = 0;
            }
            if (N_ppm_Active > routes.get(N_rou_Active).ppms.size() - 1) {
                N_ppm_Active = routes.get(N_rou_Active).ppms.size() - 1;
            }
            set_Near_Target();

            iv_PPM_Plus.setVisibility(View.VISIBLE);
            iv_PPM_Minus.setVisibility(View.VISIBLE);
        }

        if(routes.size()>0) for(int y=0; y<routes.size(); y++){
            routes.get(y).set_LZP(this);
        }

        if (ils_Route!=null && ils_Route.ppms.size()>0) ils_Route.set_LZP(this, true);

        // The track cache is opened only if the file already exists, and recording is then
        // switched off.
        if (trk_cache==null && new File(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "cache.db").exists()) {
            trk_cache = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "cache.db", null);
            write_track = false;
        }

        // The AXP area is rebuilt from preferences on every resume. An empty latitude or longitude
        // falls back to the current position, and an empty radius to 25.
        if (Options.getBoolean("AXP", false)) {
            area_AXP = new AREA();
            area_AXP.GP = new GeoPoint(0d, 0d);
            sf = Options.getString("AXP_Lat", String.valueOf(cur_GP.getLatitude()));

            if (sf != null && !sf.isEmpty()) {
                area_AXP.GP.setLatitude(F.parseDeg(sf));
            } else {
                area_AXP.GP.setLatitude(cur_GP.getLatitude());
            }
            sf = Options.getString("AXP_Lon", String.valueOf(cur_GP.getLongitude()));

            if (sf != null && !sf.isEmpty()) {
                area_AXP.GP.setLongitude(F.parseDeg(sf));
            } else {
                area_AXP.GP.setLongitude(cur_GP.getLongitude());
            }
            area_AXP.Info = Options.getString("AXP_IK", "0");
            sf = Options.getString("AXP_Zax", "25");

            if (sf != null && !sf.isEmpty()) {
                area_AXP.radius = Double.parseDouble(sf);
            } else {
                area_AXP.radius = 25d;
            }

            area_AXP.Type = Options.getString("AXP_L", "1000");
            area_AXP.Name = Options.getString("AXP_W", "1000");
            area_AXP.width = Options.getInt("AXP_Line", 7);
            area_AXP.color = Options.getInt("AXP_Color", 0x800000ff);

            frag_Dialog_AXP.init();
        }

        iv_To.setVisibility(Options.getInt("Last_GPS_To", 0) == 0 ? View.VISIBLE : View.INVISIBLE);

            gv_GPS.setHorizontalSpacing(Options.getInt("gv_GPS_H_Space", Math.round(getResources().getDisplayMetrics().density * 2)));
            gv_GPS.setVerticalSpacing(Options.getInt("gv_GPS_V_Space", Math.round(getResources().getDisplayMetrics().density * 2)));


        if (Options.getBoolean("LBU_Bold_Font", false)){
            tv_LBU_L.setTypeface(null, Typeface.BOLD);
            tv_LBU_R.setTypeface(null, Typeface.BOLD);
        }

        // Time, bearing, distance and the speed and height fields are reset to their empty state.
        // The large distance values stand for no target.
        setTime(-1d, -1d, 0);
        setTime(-1d, -1d, 4);
        setBearing(-1d, -1d);

        setDistance("D ", 50000000d, 50000000d);
        setW();
        setVy(cur_H, cur_T_mc);
        setH();

        setTitleText();
        initColorCxema();
        set_Relative_Params_Ki_13();

        scr_FL.initScr_FL();

        // A GFS dialog left visible is reshown with the new fragment manager, except after a
        // rotation, and only when it is not shown: the late dismiss of a shown one would close
        // its new showing too.
        if (f_d_GFS != null && frag_Dialog_GFS.visible && !bo_rotate) {
            if (!f_d_GFS.isAdded()) f_d_GFS.show(getFragmentManager(), "frag_Dialog_GFS");
        }

        bo_activity = false;

        // bo_rotate is read earlier for the GPS start and the GFS dialog. It is cleared only at
        // the end so both checks still see the rotation.
        bo_rotate = false;
        mapView.invalidate();
    }

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if(bo_simTimer){
			savedInstanceState.putBoolean("bo_simTimer", true);
			savedInstanceState.putBoolean("bo_Kren", f_d_Sim.bo_Kren);
			savedInstanceState.putBoolean("bo_Vy", f_d_Sim.bo_Vy);
			savedInstanceState.putFloat("IK", f_d_Sim.IK);
			savedInstanceState.putFloat("W", f_d_Sim.W);
			savedInstanceState.putFloat("H", f_d_Sim.H);
			savedInstanceState.putFloat("Kren", f_d_Sim.Kren);
			savedInstanceState.putFloat("Vy", f_d_Sim.Vy);
			savedInstanceState.putLong("time", simLoc.getTime());
			// The simulation state is saved above before the timer is cancelled, so a restored
			// activity can resume the simulated flight from the same time.
			simTimer.cancel();
		}
		// When bo_activity is set, the track position is not saved and the GPS, sensor and
		// external receiver stay running.
		if(this.bo_activity) return;
		savedInstanceState.putDouble("last_GP_trk_Lat", last_GP_trk.getLatitude());
		savedInstanceState.putDouble("last_GP_trk_Lon", last_GP_trk.getLongitude());
		savedInstanceState.putDouble("last_GP_trk_H", last_GP_trk.getAltitude());
		stopInternalGPS();
		if(null!=sensorManager) sensorManager.unregisterListener(this);
		sensor = null;
		if(null!=ext_GPS)if(ext_GPS.work)ext_GPS.stop_GPS();
		// Marks that the activity is being recreated, for example on rotation, rather than
		// finished.
		bo_rotate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Options.edit().putFloat("GPS_Map_Lat", (float) cur_GP.getLatitude()).apply();
		Options.edit().putFloat("GPS_Map_Lon", (float) cur_GP.getLongitude()).apply();
		Options.edit().putInt("GPS_Map_Zoom", mapView.getZoomLevel()).apply();
		Options.edit().putString("GPS_Map_Name", nameMap).apply();
		Options.edit().putBoolean("bo_sever", bo_sever).apply();
		Options.edit().putBoolean("time_OVP", bo_Time_OVP).apply();
		Options.edit().putInt("Last_GPS_To", iv_To.getVisibility()).apply();
		max_Height_ILS = 0;
		// Position, zoom, map name and display flags are always saved; everything below runs only
		// when the GPS is switched off on leaving.
		if (!bo_GPS_switch_off) return;
		// Each database is closed and the list dropped, so it must be opened again before further
		// use.
		if(null != nav_dbs) for (SQLiteDatabase db : nav_dbs) if(null!=db) db.close();
		nav_dbs = null;
		if(null!=sensorManager) sensorManager.unregisterListener(this);
		unregisterReceiver(mBatInfoReceiver);
		stopInternalGPS();
		if (null!=ext_GPS){
			if (ext_GPS.work) ext_GPS.stop_GPS();
			ext_GPS = null;
		}
		GP_opor = null;
		// With an orbit set and route 0 active holding a single point, route 0 is treated as
		// temporary and dropped before any autosave.
		if(R_Orbita>0 && N_rou_Active==0 && routes.get(0).ppms.size()==1) routes.remove(0);
		if (Options.getBoolean("route_AutoSave", false) && routes.size()>0){
			HashSet<String> lastFiles = new HashSet<>();
			for (int i=0; i<routes.size(); i++){
				// A route with no points gets an empty name so the removal pass below discards it
				// instead of saving it.
				if (routes.get(i).ppms.size()<1){
					routes.get(i).name = "";
					continue;
				}
				// Unnamed routes receive a generated name under Routes/auto so they can be listed
				// in last_Routes and reloaded.
				if (routes.get(i).name.isEmpty())
					routes.get(i).name = get_Route_Name(routes.get(i), "Routes/auto");
				lastFiles.add(routes.get(i).name);
			}
			// Routes emptied in the loop above are removed back to front so earlier indices stay
			// valid during removal.
			for (int i=routes.size()-1; i>=0; i--) if (routes.get(i).name.isEmpty()) routes.remove(i);
			Bundle bh = new Bundle(); bh.putInt("id", 4); bh.putInt("mode", 1);
			frag_Dialog_Load_Files.init(bh);
			new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
			Options.edit().putStringSet("last_Routes", lastFiles).apply();
			Options.edit().putInt("last_Route_Active", N_rou_Active).apply();
			Options.edit().putInt("last_PPM_Active", N_ppm_Active).apply();
		}
		else { Options.edit().remove("last_Routes").apply(); Options.edit().remove("last_Route_Active").apply(); Options.edit().remove("last_PPM_Active").apply(); }
		// The approach route is saved only when it has a name; last_Route_Active is set to -1 so
		// the approach, not a normal route, is restored.
		if (null!=ils_Route && Options.getBoolean("zaxod_AutoSave", false) && !ils_Route.name.isEmpty()){
			Bundle bh = new Bundle(); bh.putInt("id", 4); bh.putInt("mode", 1);
			frag_Dialog_Load_Files.init(bh);
			new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
			Options.edit().putString("last_Zaxod", ils_Route.name).apply();
			Options.edit().putInt("last_Route_Active", -1).apply();
			Options.edit().putInt("last_ILS_Active", N_ppm_Active).apply();
		}
		else { Options.edit().remove("last_Zaxod").apply(); Options.edit().remove("last_ILS_Active").apply(); }
		// This is reached only when the GPS is switched off, so simTimer must already exist here.
		bo_ILS = false;
		simTimer.cancel();
		bo_simTimer = false;
		if (null!=trk_cache){
			// Track writing stops before the cache is read so no new points arrive while the file
			// name is chosen.
			write_track = false;
			String trk_Name = "";
			Cursor c = trk_cache.rawQuery("SELECT UTC FROM trk", null);
			// With track_Save_Vzl the file is named after the first point's time, otherwise after
			// the last point.
			if (Options.getBoolean("track_Save_Vzl", false)) { if (c.moveToFirst()) { trk_Name = c.getString(0).replace("Z", ""); } }
			if (!Options.getBoolean("track_Save_Vzl", false)) { if (c.moveToLast()) { trk_Name = c.getString(0).replace("Z", ""); }}
			// An empty track falls back to the current time in the same format.
			if(trk_Name.isEmpty()) trk_Name = df_Track.format(Calendar.getInstance().getTimeInMillis()).replace("Z", "");
			c.close();
			Bundle b = new Bundle(); b.putInt("id", 4); b.putInt("mode", 2);
			// Colons are replaced with dashes because they are not allowed in file names on common
			// file systems.
			b.putString("name", IxsaVio.pathIxsaVio.concat("Tracks").concat(File.separator).concat(trk_Name.replaceAll(":", "-")));
			frag_Dialog_Load_Files.init(b);
			new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
		}
		if (null!=trk_view){
			// The view database file is deleted before the handle is closed; the static reference
			// is then cleared either way.
			deleteDatabase(trk_view.getPath());
			trk_view.close();
		}
		trk_view = null;
		if(null!=xron_time) xron_time.close();
		xron_time = null;
	}

	//------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// In full screen mode Back opens the main menu instead of the exit dialog.
		if (Options.getBoolean("cbp_GPS_FullScreen", false)){
			showPopupMenu_Main(tv_Info);
			return;
		}
		frag_Dialog_Back d_b = new frag_Dialog_Back();
		d_b.show(getFragmentManager(), "frag_Dialog_Back");
	}

	/**
	 * Reads every map colour from preferences, using the listed defaults when a key is absent;
	 * colour values are ARGB, so 0x80ffffff is half transparent white.
	 */
	void initColorCxema() {
		//цвет тайлов
		mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(
				Options.getInt("color_GPS_Tile_fon", 0xffd8d0d0));
		mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(
				Options.getInt("color_GPS_Tile_line", 0xffc8c0c0));
		tv_Scale.setTextColor(Options.getInt("color_GPS_Scale_text", 0xff000000));
		tv_Scale.setBackgroundColor(Options.getInt("color_GPS_Scale_fon", 0x80ffffff));
		tv_Sat.setBackgroundColor(Options.getInt("color_GPS_Sat_fon", 0x80ffffff));
		tv_Info.setTextColor(Options.getInt("color_GPS_Info_text", 0xffffff00));
		tv_Info.setBackgroundColor(Options.getInt("color_GPS_Info_fon", 0xc00000ff));
		tv_FL.setTextColor(Options.getInt("color_GPS_FL_text", 0xffffffff));
		tv_FL.setBackgroundColor(Options.getInt("color_GPS_FL_fon", 0xc000a000));
		tv_R.setTextColor(Options.getInt("color_GPS_R_text", 0xffffffff));
		tv_R.setBackgroundColor(Options.getInt("color_GPS_R_fon", 0xc0905000));
		tv_LBU_L.setTextColor(Options.getInt("color_GPS_LBU_text", 0xffffffff));
		tv_LBU_R.setTextColor(Options.getInt("color_GPS_LBU_text",0xffffffff));
		tv_LBU_L.setBackgroundColor(Options.getInt("color_GPS_LBU_fon", 0xc00000ff));
		tv_LBU_R.setBackgroundColor(Options.getInt("color_GPS_LBU_fon", 0xc00000ff));
		tv_Time.setTextColor(Options.getInt("color_GPS_Time_text", 0xffffffff));
		tv_Time.setBackgroundColor(Options.getInt("color_GPS_Time_fon", 0xc00000ff));
		tv_curK.setTextColor(Options.getInt("color_GPS_curK_text", 0xffff00ff));
		tv_curK.setBackgroundColor(Options.getInt("color_GPS_curK_fon", 0xffffffff));
		tv_Vet.setBackgroundColor(Options.getInt("color_Auto_Veter_fon", 0x80ffffff));
		color_Route = Options.getInt("color_GPS_Route", 0x60ffff00);
		color_Frame = Options.getInt("color_GPS_Line_Frame", 0xff000000);
		color_Act_PPM = Options.getInt("color_GPS_Act_PPM", 0x60ffff00);
		color_Peleng = Options.getInt("color_GPS_Peleng",0x6000ffff);
		color_LBP = Options.getInt("color_GPS_LBP", 0x60ff0000);
		color_A = Options.getInt("color_GPS_A", 0x30000000);
		color_Path = Options.getInt("color_GPS_Path", 0xa0ff00ff);
		color_Fon_Nadpis = Options.getInt("color_GPS_Fon_Nadpis", 0x80808080);
		color_auto_veter_act = Options.getInt("color_Auto_Veter_act", 0xffff8000);
		color_auto_veter_old = Options.getInt("color_Auto_Veter_old", 0xff808080);
		color_OBST_Peleng = Options.getInt("color_OBST_Peleng", 0xf0ff00f0);
		
		// These two lines repeat the reads just above and give the same values.
		color_auto_veter_act = Options.getInt("color_Auto_Veter_act", 0xffff8000);
		color_auto_veter_old = Options.getInt("color_Auto_Veter_old", 0xff808080);
		// satellite and battery text colors
		fcs_sat_work = new ForegroundColorSpan(Options.getInt("color_GPS_Sat_work", 0xff008000) );
		fcs_sat_vis = new ForegroundColorSpan(Options.getInt("color_GPS_Sat_vis", 0xff0000ff) );
		fcs_sat_acc = new ForegroundColorSpan(Options.getInt("color_GPS_Sat_acc", 0xff808000) );
		fcs_bat = new ForegroundColorSpan(Options.getInt("color_GPS_Sat_bat", 0xffff0080) );
	}
	//------------------------------------------------------------------
	// Основное popup меню
	private void showPopupMenu_Main(View v) {
		PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
		popupMenu.inflate(R.menu.gps_map);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) { return action_MainMenu(item.getItemId()); }
		});
		// When the option is on, every top level item gets a " >" marker added to its title.
		if(Options.getBoolean("insert_SubMenu_Char", false))
			for(int i=0; i<popupMenu.getMenu().size(); i++)
				set_SubMenu_Char(popupMenu.getMenu().getItem(i), " >");
		popupMenu.show();
	} // признак запуска своей активити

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
                    myToast.make_Red(this, R.string.err_Current_Route, Toast.LENGTH_SHORT).show();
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
            case R.id.menu_share_route:  exe_Command(111); return true;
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
                    myToast.make_Red(this, R.string.GPS_Error_Cache, Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.menu_del_cache:
                // Cache deletion has the same rule: it applies only to an online tile source.
                if(mapView.getTileProvider().getTileSource() instanceof OnlineTileSourceBase) {
                    new frag_Dialog_Cache_Map_Del().show(getFragmentManager(), "frag_Dialog_Cache_Map_Del");
                }else {
                    myToast.make_Red(this, R.string.GPS_Error_Cache, Toast.LENGTH_SHORT).show();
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
        double W = cur_W;
        if (W < 2 || Options.getBoolean("lock_WP_Use_Default_W", false)) {
            W = Options.getFloat("lock_WP_W", 0f);
        }
        // Only the times 5-6 are allowed and the speed is too low for them: no kind fits.
        if (!bo_Lock_WP[1]&&!bo_Lock_WP[2]&&!bo_Lock_WP[3]&&!bo_Lock_WP[4]&& W < 2) return -1;

        // Ограничения по входным данным
        if (PPM > 6 || PPM < 1) PPM = 1;

        // Первый подходящий
        while ( ! gps_Map.bo_Lock_WP[PPM]     // выбранный вид запрещен
                || (PPM >4 && W < 2)    // при слабом ветре виды 5-6 не используются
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

    private void showPopupMenu_Zakrep(View v, final int pos) {
        PopupMenu popup_menu = new PopupMenu(this, v);
        popup_menu.inflate(R.menu.popup_zakrep);
        // With fewer than two pinned points and more than one ILS list entry, the info and
        // delete-all items are hidden.
        if (zakrep.size() < 2 && aa_ILS.getCount() > 1) {
            popup_menu.getMenu().findItem(R.id.menu_info).setVisible(false);
            popup_menu.getMenu().findItem(R.id.menu_del_all).setVisible(false);
        }
        popup_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_info:
                        // PP is the bearing to the pinned point corrected by dM, kept in 0..360;
                        // the reverse bearing is PP + 180, e.g. PP 30 gives 210.
                        double PP = F.to360(cur_GP.bearingTo(zakrep.get(pos).GP) - dM);
                        double DD = cur_GP.distanceTo(zakrep.get(pos).GP);
                        String str_t = (bo_Lock_WP[0] ? zakrep.get(pos).get_Name() + "\n" : "")
                                + (bo_Lock_WP[1] ? v.getContext().getString(R.string.st_PP) + Math.round(PP) + "°\n" : "")
                                + (bo_Lock_WP[2] ? v.getContext().getString(R.string.st_OP) + Math.round(F.to360(PP + 180)) + "°\n" : "");
                        // RR is the angle from current heading to the point (PP is magnetic, cur_K
                        // true); below 180 it is shown as right, otherwise as left 360 - RR, e.g.
                        // RR 300 gives left 60.
                        double RR = F.to360(PP + dM - cur_K);
                        if (RR < 180)
                            str_t = str_t + (bo_Lock_WP[3] ? v.getContext().getString(R.string.st_KU) + v.getContext().getString(R.string.GPS_st_R) + Math.round(RR) + "°\n" : "");
                        else
                            str_t = str_t + (bo_Lock_WP[3] ? v.getContext().getString(R.string.st_KU) + v.getContext().getString(R.string.GPS_st_L) + Math.round(360 - RR) + "°\n" : "");
                        // Speeds below 2 count as no movement, and then the stored default speed
                        // from the options is used; the same happens when that default is forced.
                        double WW = cur_W;
                        if (WW < 2 || Options.getBoolean("lock_WP_Use_Default_W", false))
                            WW = Options.getFloat("lock_WP_W", 0f);
                        // Distance is shown in km to one decimal; time to go is DD / WW / 3600
                        // hours, so WW is taken as metres per second.
                        str_t +=
                                (bo_Lock_WP[4] ? "D=" + F.Round((DD / 1000d), 10) + "\n" : "") +
                                        (bo_Lock_WP[5] && WW > 2 ? "t=" + F.TimeToStr((DD / WW / 3600d), f_Time) : "");
                        if (bo_Lock_WP[6] && WW > 2) {
                            // Arrival time is current hour plus time to go, reduced below 24, e.g.
                            // 23.5 + 1.0 gives 0.5. A negative cur_T_hour (no time yet) is not
                            // corrected.
                            double TT = cur_T_hour + DD / WW / 3600d;
                            while (TT >= 24 )
                                TT-=24;
                            str_t += "T=" + F.TimeToStr(TT, f_Time);
                            }

                        new AlertDialog.Builder(v.getContext())
                                .setTitle(R.string.st_Info)
                                .setMessage(str_t)
                                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                        // Returns before the shared invalidate, because the info item changes
                        // nothing on the map.
                        return true;
                    case R.id.menu_mk_zad:
                        frag_Dialog_View_Obj.type = 1; // a point, not a route's: a new route
                        ppm_end.Name = zakrep.get(pos).get_Name();
                        ppm_end.GP = new GeoPoint(zakrep.get(pos).GP);
                        frag_Dialog_Fly_MK_zad dg_FMK = new frag_Dialog_Fly_MK_zad();
                        dg_FMK.show(gps_Map.this.getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                        break;
                    case R.id.menu_opt:
                        frag_Dialog_Lock_WP dg3 = new frag_Dialog_Lock_WP();
                        dg3.show(gps_Map.this.getFragmentManager(), "frag_Dialog_Lock_WP");
                        break;
                    // Removing the last pinned point also clears the list name and the ILS
                    // adapter, so a later save starts without a name.
                    case R.id.menu_del:
                        zakrep.remove(pos);
                        if (zakrep.size() < 1) {
                            list_name = "";
                            aa_ILS.clear();
                        }
                        break;
                    case R.id.menu_del_all:
                        exe_Command(95);
                        break;
                    case R.id.menu_save:
                        frag_Dialog_Save_List.init(list_name);
                        frag_Dialog_Save_List dg_Save_List = new frag_Dialog_Save_List();
                        dg_Save_List.show(gps_Map.this.getFragmentManager(), "frag_Dialog_Save_List");
                        break;
                    default:
                        return false;
                } //end switch
                mapView.invalidate();
                return true;
            }
        });
        popup_menu.show();
    }

    /**
     * Removes listeners through the same API branch that registered them, then clears LM_gps so a
     * second call returns at once.
     */
    void stopInternalGPS() {
        if (LM_gps == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LM_gps.unregisterGnssStatusCallback(gnssStatus);
            LM_gps.removeNmeaListener(nmeaMessage);
        } else {
            LM_gps.removeGpsStatusListener(gpsStatus);
            LM_gps.removeNmeaListener(nmeaReceived);
        }
        LM_gps.removeUpdates(this);
        LM_gps = null;
    }

    /**
     * Does nothing while an external receiver reports it is working, so the two position sources
     * never feed the activity at once.
     */
    void activateInternalGPS() {
        if (ext_GPS != null && ext_GPS.work) return;
        LM_gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (LM_gps == null) return;
        try {
            // From Android N the GNSS callback and OnNmeaMessageListener are used; older versions
            // use the GpsStatus listeners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                gnssStatus = new GnssStatus.Callback() {
                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        super.onSatelliteStatusChanged(status);
                        int ss;
                        try {
                            // getSatelliteCount counts every satellite the status reports, used in
                            // the fix or not; useSats counts only those with usedInFix.
                            visSats = status.getSatelliteCount();
                            useSats = 0;
                            if (sputniki != null) sputniki.clear();
                            else sputniki = new ArrayList<>();
                            for (ss = 0; ss < visSats; ss++) {
                                if (status.usedInFix(ss)) useSats++;
                                sputniki.add(new SPUTNIK(status.getSvid(ss), status.getConstellationType(ss),
                                        Math.round(status.getCn0DbHz(ss)), Math.round(status.getAzimuthDegrees(ss)),
                                        Math.round(status.getElevationDegrees(ss)), status.usedInFix(ss)));
                            }
                            // The satellite dialog gets data only while it is showing; the lists
                            // are still rebuilt on every event.
                            if (f_d_Sputnik != null && f_d_Sputnik.getDialog() != null && f_d_Sputnik.getDialog().isShowing())
                                f_d_Sputnik.put_Data_To_Adapter(sputniki);
                        } catch (Exception e) {
                            cur_Acc = 9999d;
                        }
                    }
                };
                nmeaMessage = new OnNmeaMessageListener() {
                    @Override
                    public void onNmeaMessage(String s, long l) {
                        if (f_d_Sputnik != null && f_d_Sputnik.getDialog() != null && f_d_Sputnik.getDialog().isShowing())
                            f_d_Sputnik.put_NMEA_To_Adapter(s.trim());
                    }
                };
                LM_gps.registerGnssStatusCallback(gnssStatus);
                LM_gps.addNmeaListener(nmeaMessage);
            } else {
                gpsStatus = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int NEvent) {
                        if (NEvent == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                            try {
                                visSats = 0;
                                useSats = 0;
                                if (sputniki != null) sputniki.clear();
                                else sputniki = new ArrayList<>();
                                for (GpsSatellite sat : LM_gps.getGpsStatus(null).getSatellites()) {
                                    visSats++;
                                    if (sat.usedInFix()) useSats++;
                                    // The older API gives no constellation type, so it is taken
                                    // from the PRN: below 64 gives type 1, anything else type 3.
                                    sputniki.add(new SPUTNIK(sat.getPrn(), (sat.getPrn() < 64 ? 1 : 3),
                                            Math.round(sat.getSnr()), Math.round(sat.getAzimuth()),
                                            Math.round(sat.getElevation()), sat.usedInFix()));
                                }
                                if (f_d_Sputnik != null && f_d_Sputnik.getDialog() != null && f_d_Sputnik.getDialog().isShowing())
                                    f_d_Sputnik.put_Data_To_Adapter(sputniki);
                            } catch (SecurityException e) {
                                cur_Acc = 9999d;
                            } catch (Exception e) {
                                cur_Acc = 9999d;
                            }
                        }
                    }
                };
                nmeaReceived = new GpsStatus.NmeaListener() {
                    @Override
                    public void onNmeaReceived(long l, String s) {
                        if (f_d_Sputnik != null && f_d_Sputnik.getDialog() != null && f_d_Sputnik.getDialog().isShowing())
                            f_d_Sputnik.put_NMEA_To_Adapter(s.trim());
                    }
                };
                LM_gps.addGpsStatusListener(gpsStatus);
                LM_gps.addNmeaListener(nmeaReceived);
            }
            // Updates are requested only from providers that are both present and enabled; the
            // same interval setting (500 ms by default) and a zero minimum distance apply to both
            // GPS and network.
            if (!createGpsDisabledAlert()) {
                if (LM_gps.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                        LM_gps.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    LM_gps.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            Options.getInt("GPS_Freq_Update", 500), 0, this);
                if (LM_gps.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
                        LM_gps.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    LM_gps.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            Options.getInt("GPS_Freq_Update", 500), 0, this);
                // A last known fix is copied into simLoc only when the simulation timer is off,
                // and the method returns early; otherwise simLoc falls through to the current map
                // point.
                if (!bo_simTimer) {
                    Location last_Loc = LM_gps.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (last_Loc != null) {
                        simLoc.set(last_Loc);
                        return;
                    }
                }
            }
            // Reached when the disabled alert was shown, when simulation is on, or when no passive
            // fix exists; simLoc must already be non-null here.
            simLoc.setLatitude(cur_GP.getLatitude());
            simLoc.setLongitude(cur_GP.getLongitude());
        } catch (SecurityException e) {
            // Without location permission the manager is dropped, so stopInternalGPS later does
            // nothing instead of unregistering listeners that were never added.
            LM_gps = null;
        }
    }

    public void setTitleText() {
        StringBuilder title = null;
        if (Options.getBoolean("GPS_Title_Route", true)) {
            if (N_rou_Active > -1) {
                title = new StringBuilder("ROU: ");
                // In orbit mode with a route of fewer than two points, the title shows that single
                // point's name instead of the route file name.
                if( R_Orbita > 0 && routes.get(N_rou_Active).ppms.size() < 2){
                    title.append(routes.get(N_rou_Active).ppms.get(0).Name);
                }else
                title.append(routes.get(N_rou_Active).name.length() > 0 ? new File(routes.get(N_rou_Active).name).getName() : getString(R.string.without_Name));
            }else
            if (dp_Route != null) {
                title = new StringBuilder(getString(R.string.st_MKzad_On));
                title.append(": ");
                // The direct-to title indexes the full routes list via dp_Route.rou_Active and
                // ppm_Active, not dp_Route's own points.
                title.append(routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).Name);
            }else
            if (hp_Route != null) {
                title = new StringBuilder(getString(R.string.GPS_Hold_Pattern));
                title.append(": ");
                title.append(hp_Route.name);
            }else
            if (ils_Route != null) {
                title = new StringBuilder("SID: ");
                if (ils_Route.name.isEmpty()) {
                    title.append(ils_Route.ppms.get(ils_Route.ppms.size() - 1).Name);
                    title.append("-");
                    title.append(getString(R.string.st_VPP));
                    title.append(ils_Route.ppms.get(ils_Route.ppms.size() - 1).th);
                } else {
                    title.append(new File(ils_Route.name).getName());
                }
            }
        } else {
            // Without the route title option, every branch indexes its points with the same
            // N_ppm_Active, which must be in range for the active route.
            if (N_rou_Active > -1) {
                title = new StringBuilder(routes.get(N_rou_Active).ppms.get(N_ppm_Active).Name);
            } else if (dp_Route != null) {
                title = new StringBuilder(dp_Route.ppms.get(N_ppm_Active).Name);
            } else if (hp_Route != null) {
                title = new StringBuilder(hp_Route.name);
            } else if (ils_Route != null) {
                title = new StringBuilder(ils_Route.ppms.get(N_ppm_Active).Name);
            }
            if (title != null) title.insert(0, ": ").insert(0, getString(R.string.GPS_PPM_Type));
        }
        // When no route of any kind is active, the title falls back to the map file name.
        if (title == null) {
            title = new StringBuilder("MAP: ");
            title.append(new File(nameMap).getName());
        }
        if (tv_Title != null) {
            tv_Title.setText(title.toString());
        } else
            setTitle(title);
    }

    public void load_nav_dbs() {
        Bundle extras = new Bundle();
        extras.putBoolean("nav", true);
        extras.putBoolean("alt", true);
        extras.putBoolean("AP", true);
        extras.putBoolean("WP", true);
        extras.putBoolean("Area", true);
        frag_Dialog_Load_Objects.init(extras);
        frag_Dialog_Load_Objects dg_LO = new frag_Dialog_Load_Objects();
        dg_LO.show(this.getFragmentManager(), "frag_Dialog_Load_Objects");
    }

    public void setMapCenter() {
        // The map centre is moved dist_Scr metres ahead of the position along the current course,
        // so more of the map lies in front.
        mapView.getController().setCenter(cur_GP.destinationPoint(dist_Scr, (float) cur_K));
    }

    /**
     * Sizes the ILS list to its widest item and to the total item height, capped by the space left
     * beside the other controls.
     */
    void setWrapWidthILS() {
        int max_Width_ILS = 0, cur_Height = 0, cur_Width, margins = Math.round(2 * getResources().getDisplayMetrics().density);
        //Высоту установим только в первый раз
        if (max_Height_ILS < 1)
            max_Height_ILS = mapView.getMeasuredHeight() - (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : gv_GPS.getMeasuredHeight()) - tv_LBU_L.getMeasuredHeight() -
                    tv_Scale.getMeasuredHeight() - tv_Sat.getMeasuredHeight() - iv_PPM_Minus.getMeasuredHeight() - iv_PPM_Plus.getMeasuredHeight() - tv_Info.getMeasuredHeight() - 4 * margins;
        LinearLayout wrapper = new LinearLayout(this);
        for (int j = 0; j < aa_ILS.getCount(); j++) {
            View childView = aa_ILS.getView(j, null, wrapper);
            // measure(0, 0) passes unspecified specs, so each item reports its natural width.
            childView.measure(0, 0);
            //crutch для расчета адаптивной ширины
            cur_Width = childView.getMeasuredWidth();
            if (cur_Width > max_Width_ILS) max_Width_ILS = cur_Width;
            // One margin is added per item, and the last one is taken back when the list fits,
            // e.g. 3 items of 40 with margin 4 give 132 - 4 = 128.
            cur_Height += childView.getMeasuredHeight() + margins;
        }
        if (lv_ILS != null) {
            lv_ILS.getLayoutParams().width = max_Width_ILS;
            if (cur_Height > max_Height_ILS)
                lv_ILS.getLayoutParams().height = max_Height_ILS;
            else
                lv_ILS.getLayoutParams().height = cur_Height - margins;
        }
    }
    
    // запускаем диалог
    public void viewDialog_Obj(HashMap<String, Object> map) {
        int N_labs = Integer.parseInt(String.valueOf(map.get("dbs")));
        int Type_object = Integer.parseInt(String.valueOf(map.get("Vid")));
        int N_Object = Integer.parseInt(String.valueOf(map.get("Num")));
        // Types 4, 6 and 7 open their own dialogs; all other types use the generic object view.
        // Type 4 relies on hp_Route having at least two points.
        if (Type_object==4) {
            frag_Dialog_Hold_Pattern.init(hp_Route.name,hp_Route.ppms.get(1).GP,(float)hp_Route.ppms.get(0).K);
            new frag_Dialog_Hold_Pattern().show(getFragmentManager(),"frag_Dialog_Hold_Pattern");
            return;
        }
        if (Type_object==6) {
            frag_Dialog_Add_PPM.init(1, N_Object, N_labs);
            frag_Dialog_Add_Label.init(Integer.parseInt(String.valueOf(map.get("Num_d"))),true);
            new frag_Dialog_Add_Label().show(getFragmentManager(),"frag_Dialog_Add_Label");
            return;

        }
        if (Type_object==7) {
            frag_Dialog_Add_PPM.init(1, N_Object, N_labs);
            new frag_Dialog_set_H_Vy().show(getFragmentManager(),"frag_Dialog_set_H_Vy");
            return;

        }

        frag_Dialog_View_Obj.init(N_labs, Type_object, N_Object);
        frag_Dialog_View_Obj dialog=new frag_Dialog_View_Obj();
        dialog.show(getFragmentManager(),"frag_Dialog_View_Obj");
    }

    // возвращает строку с азимутом, дальностью и временем до точки
    public String getD_Az_t(GeoPoint P2) {
        // The string is empty until GPS is set up and a simulated or real location exists in
        // simLoc.
        if (LM_gps == null) return "";
        if (simLoc!=null) {
        GeoPoint P1 = new GeoPoint(simLoc.getLatitude(), simLoc.getLongitude());
        // Bearing is made magnetic by subtracting dM; the reciprocal bearing is shown in brackets.
        double K_Azp = P1.bearingTo(P2) - dM;
        double d = P1.distanceTo(P2), t = 0;
        if (cur_W > 2) {
            // cur_W is in m/s and d in metres, so d/cur_W/3600 gives hours; under 2 m/s the time
            // part is omitted.
            t = d / cur_W / 3600.;
            // берём время по UTC, либо по ТА
            double Time=t+(bo_time_UTC?get_Hours(cur_T_mc):get_Hours(cur_T_mc+TimeZone.getDefault().getRawOffset()));
            while (Time >= 24) Time = Time - 24.;
            return Math.round(F.to360(K_Azp)) + "°(" + Math.round(F.to360(K_Azp + 180)) + "°), " +
                    Math.round(F.toS(d, "m", F.getS(this))) + F.getS(this) + ", " +
                    F.TimeToStr(t,f_Time) + " / " + F.TimeToStr(Time,f_Time,true);
        } else
            return Math.round(F.to360(K_Azp)) + "°(" + Math.round(F.to360(K_Azp + 180)) + "°), " +
                    Math.round(F.toS(d, "m", F.getS(this))) + F.getS(this); // без времени
        }
        return "";
    }

    // очищаем всё что связано с полётом
    public void stopRoute(boolean bo_Clear_All_Tracks) {
        if (bo_Clear_All_Tracks) {
            dp_Route=null;
            hp_Route=null;
        }

        if (dp_Route!=null) {
            N_rou_Active=dp_Route.rou_Active;
            N_ppm_Active=dp_Route.ppm_Active;
            dp_Route = null;
            mapView.invalidate();
            scr_FL.invalidate();
            return;
        }

        if (hp_Route!=null) {
            N_rou_Active=hp_Route.rou_Active;
            N_ppm_Active=hp_Route.ppm_Active;
            hp_Route = null;
            if (ils_Route==null && routes.size()<1) {
                iv_PPM_Plus.setVisibility(View.INVISIBLE);
                iv_PPM_Minus.setVisibility(View.INVISIBLE);
                bo_ILS = false;
            }
            mapView.invalidate();
            scr_FL.invalidate();
            return;
        }

        // ILS without an active route: if no routes are left, all navigation state is reset,
        // otherwise the route that was active before ILS is resumed.
        if (ils_Route!=null && N_rou_Active<0) {
            if (routes.size()<1) {
                ils_Route=null;
                N_rou_Active=-1;
                N_ppm_Active = 0;
                iv_PPM_Plus.setVisibility(View.INVISIBLE);
                iv_PPM_Minus.setVisibility(View.INVISIBLE);
            } else {
                N_rou_Active=ils_Route.rou_Active;
                N_ppm_Active=ils_Route.ppm_Active;
                ils_Route=null;
            }
            bo_ILS = false;
            mapView.invalidate();
            scr_FL.invalidate();
            return;
        }

        // In multi-route mode routes are kept and the current waypoint index is saved; an orbit
        // route with fewer than two points and empty routes are dropped. Index 0 is never removed
        // by the empty-route loop.
        if (!Options.getBoolean("route_Multi",false)) routes.clear(); else {
            if (N_rou_Active>-1) {
                routes.get(N_rou_Active).ppm_Active=N_ppm_Active; // запоминаем номер текущей ППМ
                if (R_Orbita>0 && routes.get(N_rou_Active).ppms.size()<2) routes.remove(N_rou_Active);
                for (int i=routes.size()-1; i>0; i--) if (routes.get(i).ppms.size()<1)routes.remove(i);
            }
        }

        N_ppm_Active=0;

        if (ils_Route!=null && N_rou_Active>-1) {
            N_rou_Active=-1;
            if (Options.getBoolean("route_AutoSet",false)) gps_Map.this.set_Near_PPM(); // автоматически выбираем ближайшую ППМ
        } else ils_Route=null;

        if (N_rou_Active>-1) N_rou_Active=-1;
        N_ppm_Target=-1;
        W_Label=0;
        R_Orbita=0;
        // Only modes above 2 of the target-time dialog are tied to the route and are reset here.
        if (frag_Dialog_Tzad_PPM.mode>2) {
            frag_Dialog_Tzad_PPM.mode=0;
            sTzad="";
            Tzad=-1;
        }
        T_PPM=-1;
        overlayRoute.D_last = 0;
        scr_FL.ZPU=-1;
        scr_FL.MPR=-1;
        scr_FL.bo_Sign_1=scr_FL.bo_Sign_2=scr_FL.bo_Sign_3=false;
        scr_FL.bo_Sign_RWE_1=scr_FL.bo_Sign_RWE_2=scr_FL.bo_Sign_RWE_3=false;
        bo_desant_1=bo_desant_2=bo_bomba=bo_tar_point=false;

        Vy_r=0;
        setTime(-1, -1, 0);
        setTime(-1, -1, 4);
        setBearing(-1, -1);
        // 5e7 m is larger than any real distance and is passed as a "no distance" value.
        setDistance("D ", 5e7, 5e7);
        setW();
        setVy(cur_H, cur_T_mc);
        setH();

        if (ils_Route==null) {
            iv_PPM_Plus.setVisibility(View.INVISIBLE);
            iv_PPM_Minus.setVisibility(View.INVISIBLE);
            bo_ILS=false;
        }
        tv_LBU_L.setText("");
        tv_LBU_R.setText("");

        aa_ILS.clear();
        GP_TNV=null;
        GP_NBP=null;
        overlayRoute.addLBP();
        mapView.invalidate();
        scr_FL.invalidate();
    }

    GeoPoint get_GP_Plane(){
        // Without north-up lock, or while iv_To is shown, the aircraft is the map point under the
        // overlay's marker pixel, otherwise it is cur_GP.
        if (!bo_sever || iv_To.getVisibility()!=View.INVISIBLE) {
            if (mapView.getMapOrientation() == 0)
                return (GeoPoint) mapView.getProjection().fromPixels(overlayInfo.w2, overlayInfo.h2);
            else {
                // On a rotated map the marker's vertical offset from the centre is rotated by the
                // map angle to find the screen pixel before converting it to a geographic point.
                int h = mapView.getHeight() >> 1;
                int height = overlayInfo.h2 - h;
                double rad = Math.toRadians(mapView.getMapOrientation());
                Projection p = mapView.getProjection();
                return (GeoPoint) p.fromPixels(Math.round(overlayInfo.w2 + (float) Math.sin(rad) * height), Math.round(h + height * (float) Math.cos(rad)));
            }
        } else return new GeoPoint(cur_GP);
    }

    void add_Geo_Mark(){
        RWE rwe=new RWE();
        if (ils_Route==null) {
            rwe.GP=get_GP_Plane();
            rwe.iD = getString(R.string.st_GeoMark) + (touch_RWEs.size() + 1);
            double Ht=-9999, h;
            // The first altitude database that returns more than -5000 for the point wins; if none
            // does, the mark gets height 0. The lookup uses cur_GP, not the mark's own point.
            if (alt_dbs!=null) for (int i=0; i<alt_dbs.size(); i++) {   // определяем высоту текущей точки по БД
                h =alt_dbs.get(i).getAlt(cur_GP.getLatitude(), cur_GP.getLongitude());
                if (h > -5000) {
                    Ht=h;
                    break;
                }
            }
            rwe.H=Ht>-5000?Ht:0;
        } else {
            rwe.GP=new GeoPoint(simLoc);
            rwe.iD = getString(R.string.st_corPoint) + (touch_RWEs.size() + 1);
            rwe.H= cur_H;
        }
        touch_RWEs.add(rwe);
        mapView.invalidate();
    }


    // рассчитываем оставшиеся дальность и время до ППМ и меток активного маршрута; возвращает true, если пора дать сигнал вибрацией
    public static boolean get_D_Time_PPM(boolean bo_tovar_dire, boolean bo_calc_All) {
        // With no active route there is nothing to compute and no alarm.
        if (N_rou_Active<0) return false;

        // d and t start from the remaining distance to the active waypoint and then grow leg by
        // leg, so every later waypoint gets a cumulative distance and time. With cur_W at 2 or
        // less the time stays 0 instead of dividing by a near-zero speed.
        double d=overlayRoute.D_os, t = cur_W > 2 ? d / 3600. / cur_W : 0;
        boolean bo_vibro=false;
        for (int r=0; r<routes.get(N_rou_Active).ppms.size(); r++) {
            if (r>=N_ppm_Active) {  // расчёт напрвлен от активной ппм
                // расчёт времени и расстояния в остатке
                routes.get(N_rou_Active).ppms.get(r).t_ost = t;
                routes.get(N_rou_Active).ppms.get(r).d_ost = d;
                // высчитываем дальность и время до меток после ППМ
                if (r>0 && routes.get(N_rou_Active).ppms.get(r - 1).labels!=null) {

                    for (int j=0; j<routes.get(N_rou_Active).ppms.get(r - 1).labels.size(); j++) {
                        if (routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).posle_PPM &&
                                routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).GP!=null) {
                            double dd=routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).GP.distanceTo(routes.get(N_rou_Active).ppms.get(r).GP);
                            double d_temp=routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost;
                            // For labels on the active leg that are closer to the waypoint than
                            // the current position, the distance is taken from the waypoint
                            // remainder D_os_ppm rather than from d.
                            if (r==N_ppm_Active && dd<overlayRoute.D_os_ppm) {
                                routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost = overlayRoute.D_os_ppm - dd;
                            } else routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost =d - dd;

                            if (routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost<0)
                                routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost =routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).t_ost=0;
                            else {
                                // проверяем пора ли дать сигнал вибрацией - метки
                                if ((vibro_Mode==2 || vibro_Mode==3) && (routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost<=vibro_D && d_temp>=vibro_D)) bo_vibro=true;
                                routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).t_ost = cur_W > 2 ? routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost / 3600. / cur_W : 0;
                            }
                        }
                    }
                }
                // высчитываем дальность и время до меток до ППМ.
                if (routes.get(N_rou_Active).ppms.get(r).labels!=null) {
                    for (int j=0; j<routes.get(N_rou_Active).ppms.get(r).labels.size(); j++) {
                        if (!routes.get(N_rou_Active).ppms.get(r).labels.get(j).posle_PPM &&
                                routes.get(N_rou_Active).ppms.get(r).labels.get(j).GP!=null) {
                            double dd=routes.get(N_rou_Active).ppms.get(r).labels.get(j).GP.distanceTo(routes.get(N_rou_Active).ppms.get(r).GP);
                            double d_temp=routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost;
                            if (r==N_ppm_Active && dd<overlayRoute.D_os_ppm) {
                                routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost = overlayRoute.D_os_ppm - dd;
                            } else routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost =d - dd;

                            if (routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost<0)
                                routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost =routes.get(N_rou_Active).ppms.get(r).labels.get(j).t_ost=0;
                                else {
                                // проверяем пора ли дать сигнал вибрацией - метки
                                if (vibro_Mode==2 || (vibro_Mode==3 && (routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost<=vibro_D && d_temp>=vibro_D)) ) bo_vibro=true;
                                routes.get(N_rou_Active).ppms.get(r).labels.get(j).t_ost = cur_W > 2 ? routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost / 3600. / cur_W : 0;
                            }
                        }
                    }
                }

            } else {
                routes.get(N_rou_Active).ppms.get(r).t_ost=0; // ППМ до активной уже пройдены, поэтому ставим 0
                routes.get(N_rou_Active).ppms.get(r).d_ost=0;
            }

            // The last waypoint has no outgoing leg, so S and t_pol are not used for it and the
            // loop stops here.
            if (r > routes.get(N_rou_Active).ppms.size() - 2) break; // ППМ последняя - выходим

            if (routes.get(N_rou_Active).ppms.get(r).V<1 || bo_calc_All) { // скорость не задана, либо считаем по текущей путевой скорости
                routes.get(N_rou_Active).ppms.get(r).t_pol = cur_W > 2 ? routes.get(N_rou_Active).ppms.get(r).S / cur_W / 3600. : 0;
            }  else {
                // скорректировали курс на магнитное склонение - учитываем влияние ветра на курс и скорость
                double K=routes.get(N_rou_Active).ppms.get(r).K-F.magVar(routes.get(N_rou_Active).ppms.get(r).GP.getLatitude(), routes.get(N_rou_Active).ppms.get(r).GP.getLongitude(), 0, day, month, year, "WMM", null);
                double DW=routes.get(N_rou_Active).ppms.get(r).Vet-K;
                DW=F.to360(DW);
                double H=routes.get(N_rou_Active).ppms.get(r).H, To=-1;
                if (routes.get(N_rou_Active).ppms.get(r).th.length()>0) To= F.toT(Double.parseDouble(routes.get(N_rou_Active).ppms.get(r).th), F.getT(), "K");
                double V=routes.get(N_rou_Active).ppms.get(r).V;
                // The entered speed is treated as indicated and converted to true airspeed only
                // when a temperature is given; the km/h value is passed to Vist.TAS in m/s and
                // converted back with 3.6. dVsj selects which TAS formula variant is used.
                if (To>0 && V>0) V = (dVsj? Vist.TAS(V/3.6, H, To, 0, false, null) : Vist.TAS(V/3.6, H, To, 0, true, null))*3.6; // у нас приборная скорость
                double Vw=0;
                if (!bo_tovar_dire) Vw=F.toU(routes.get(N_rou_Active).ppms.get(r).U, "m/s", "km/h");
                // получаем путевую
                V=V * Math.cos(Math.asin(Vw/V *  Math.sin(Math.toRadians(DW)))) + Vw * Math.cos(Math.toRadians(DW));
                // S is in metres and V in km/h, so dividing by 1000 gives hours: 50000 m at 200
                // km/h gives 0.25 h.
                routes.get(N_rou_Active).ppms.get(r).t_pol = routes.get(N_rou_Active).ppms.get(r).S / V / 1000.; // время полёта в часах
            }

            // Passed legs are not summed, so remaining totals count only from the active waypoint
            // onward.
            if (r>=N_ppm_Active) { // накапливаем время и дальность до следующих ППМ
               t=t+routes.get(N_rou_Active).ppms.get(r).t_pol;
               d=d+routes.get(N_rou_Active).ppms.get(r).S;
            }
        }
        return bo_vibro;
    }

    void setW(){
        int i;
        // Finds the list row whose stored indicator type is 6 (ground speed); a row with no saved
        // setting defaults to its own index. If nothing matches or the row index is past the list,
        // the display is left unchanged.
        for (i=0; i<9; i++) if (Options.getInt(st_ind+i,i)==6) break;
        if (i>=listGPS.size()) return;
        
        HashMap<String, String> h=new HashMap();
        h.put("Z", getString(R.string.GPS_W)+" "+F.getV(this));
        h.put("S", s_dW);
        h.put("V", ""+Math.round(F.toV(cur_W,"m/s", F.getV(this))));
        listGPS.set(i, h);
        sa_GPS.notifyDataSetChanged();
    }

    public void setH() {
        int a = 0;
        // The target row is the first of nine slots whose stored index setting equals 7; a slot
        // with no saved value defaults to its own position, so slot 7 matches by default.
        for (a = 0; a < 9; a++)                                             //назначение куда у нас высота
        {
            if (Options.getInt(st_ind + a, a) == 7) break;
        }
        // If no slot holds code 7, a ends at 9, and if the list is shorter than the chosen slot
        // the row is not written.
        if (a >= listGPS.size()) return;
        Map<String, String> row1 = new HashMap<>();
        String	s_gww =	"";
        // Priority for the planned height: active route point first, then the dp, hp and ils
        // routes; all share N_ppm_Active, so it must be a valid index in whichever route is used.
        if(N_rou_Active>=0 && N_ppm_Active <routes.get(N_rou_Active).ppms.size()) {
			s_gww=String.valueOf(Math.round(F.toH(routes.get(N_rou_Active).ppms.get(N_ppm_Active).H, "m", F.getH(this))));
        }
        else if(dp_Route!=null){
			s_gww=String.valueOf(Math.round(F.toH(dp_Route.ppms.get(N_ppm_Active).H, "m", F.getH(this))));
        }
        else if(hp_Route!=null){
			s_gww=String.valueOf(Math.round(F.toH(hp_Route.ppms.get(N_ppm_Active).H, "m", F.getH(this))));
        }
        else if(ils_Route!=null){
			s_gww=String.valueOf(Math.round(F.toH(ils_Route.ppms.get(N_ppm_Active).H, "m", F.getH(this))));
        }
        // s_gww stays empty when no route applies, and the cases below fall back to current height
        // data or "---".
        switch (type_H_ras)
        {
            case 0:                                                     //высота по Гринвичу
                if(!s_gww.isEmpty()){                                   //передать значение High Data
                    row1.put("S", s_gww);
                }
                else if (H_rel < 9000){
                    row1.put("S", String.valueOf(Math.round(F.toH(Math.abs(H_rel), "m", F.getH(this)))));
                }
                else row1.put("S", "---");
                break;
            case 1:                                                     //радиовысотомер
                if(!s_gww.isEmpty()){                                   //передать значение High Data
					row1.put("S", s_gww);
                }
                else {
					row1.put("S", String.valueOf(Math.round(F.toH(cur_H, "m", F.getH(this)))));
                }
                break;
            case 2:                                                     //Н рел, если нет, то, как с радиовысотомером
				if(!s_gww.isEmpty()){                                   //передать значение High Data
					row1.put("S", s_gww);
                }
				else if(H_rel <9000) {
					row1.put("S", String.valueOf(Math.round(F.toH(cur_H + H_rel, "m", F.getH(this)))));
                }
                else row1.put("S", "---");
                break;
            case 3:                                                     //абсолютная, если нет, то как Н
                if (H_rel < 9000) {
                    row1.put("S", String.valueOf(Math.round(F.toH(Math.abs(H_rel), "m", F.getH(this)))));
                }
                else row1.put("S", "---");
                break;
            case 4:                                                     //высота по давлению с аэродрома посадки
                row1.put("S", String.valueOf(Math.round(F.toH(cur_H, "m", F.getH(this)))));
                break;
            case 5:                                                     //Hрел абс
                if (H_rel < 9000) {
                    row1.put("S", String.valueOf(Math.round(F.toH((cur_H + H_rel), "m", F.getH(this)))));
                }
                else row1.put("S", "---");
                break;
            default:                                                    //к этой ситуации не должно попасть
                row1.put("S", "");
        }

        // The ILS offset mode applies only with an ILS route, mode_ILS 0, no active route and the
        // sp_H_ILS option on.
        int Sw_ils_h = 0;
        if(ils_Route !=null && mode_ILS == 0 && N_rou_Active <0 && Options.getBoolean("sp_H_ILS", false)){
            Sw_ils_h = 1;
        }
        switch (type_H)
        {
            case 0:                                                     //высота по Гринвичу
                if(Sw_ils_h ==1){
                    row1.put("Z", "(H)"+ F.getH(this));
                    // Height is shown relative to the last point of the ILS route, taken as the
                    // threshold elevation.
                    row1.put("V", String.valueOf(Math.round(F.toH((cur_H-ils_Route.ppms.get(ils_Route.ppms.size()-1).H), "m", F.getH(this)))));
                }
                else {
					row1.put("Z", "H " + F.getH(this));
					// dH is the difference between GPS and barometric height, added to bring the
					// reading onto the same reference.
					row1.put("V", String.valueOf(Math.round(F.toH((cur_H + dH), "m", F.getH(this)))));
                }
                break;
            case 1:                                                     //радиовысотомер
                if (H_rel < 9000 || Sw_ils_h ==1)
                    row1.put("Z", "(H)"+ F.getH(this));
				else row1.put("Z", "H " + F.getH(this));
                if(Sw_ils_h ==1)row1.put("V", String.valueOf(Math.round(F.toH((cur_H - ils_Route.ppms.get(ils_Route.ppms.size()-1).H), "m", F.getH(this)))));
                else row1.put("V", String.valueOf(Math.round(F.toH((cur_H + dH), "m", F.getH(this)))));
                break;
            case 2:                                                     //относительная
                // Label carries the set pressure Po converted to the user's pressure unit, e.g.
                // 1013.25 hPa prints as H1013.
                row1.put("Z", String.format(Locale.ROOT, "H%1.0f %2s", F.toP(Po, "hPa", F.getP(this)), F.getH(this)));
                row1.put("V", String.valueOf(Math.round(F.toH(cur_H_bar, "m", F.getH(this)))));
                break;
            case 3:                                                     //абсолютная
                row1.put("Z", String.format(Locale.ROOT, "(H)%1.0f %2s", F.toP(Po, "hPa", F.getP(this)), F.getH(this)));
                row1.put("V", String.valueOf(Math.round(F.toH((cur_H_bar + dH), "m", F.getH(this)))));
                break;
            case 4:                                                     //высота по давлению
                row1.put("Z", "P " + F.getP(this));
                row1.put("V", String.format(Locale.ROOT, "%.1f", F.toP(cur_P, "hPa", F.getP(this))));
                break;
            default:                                                    //к этой ситуации не должно попасть

        }
        // Replacing the whole row map, then notifying the adapter, is what makes the list redraw
        // the field.
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setVy(double VyM, long dt) {
        int a;
        for (a = 0; a < 9; a++)                                             //назначение куда у нас вертикальная скорость
            if (Options.getInt(st_ind + a, a) == 3) break;
        // Without a slot configured for code 3 the history above is not updated either, because
        // the method returns first.
        if (a >= listGPS.size()) return;
        Map<String, String> row1 = new HashMap<>();
        row1.put("Z", "Vy " + F.getVy(this));
        cur_Vy = 0;
        Vy[2] = Vy[1];
        Vy[1] = Vy[0];
        Vy[0] = VyM;
        Vy[5] = Vy[4];
        Vy[4] = Vy[3];
        Vy[3] = dt;
        // Vy[0..2] hold the last three vertical readings (newest first) and Vy[3..5] their
        // timestamps; the shift order must stay newest-last so older values are copied before
        // being overwritten.
        if(Vy[4]-Vy[3] == 0 || Vy[5]-Vy[4] == 0) cur_Vy =  0;
        else cur_Vy =   ((Vy[0] - Vy[1])*1000d / (Vy[3] - Vy[4])  +  (Vy[1] - Vy[2])*1000d / (Vy[4] - Vy[5]))/2;  //среднее по двум последним интервалам

        double d = F.toVy(cur_Vy, "m/s", F.getVy(this));
        // Values below 100 in magnitude keep one decimal, larger ones are rounded to whole units;
        // a plus sign is added only for positive values.
        if(Math.abs(d)<100){
            row1.put("V", (d>0?"+":"")+ F.RoundToStr(d, 10));
        }
        else row1.put("V", (d>0?"+":"")+ Math.round(d));
        // The required rate Vy_r only has meaning while flying a route or an ILS approach;
        // otherwise the field is blank.
        if (N_rou_Active > -1 || ils_Route != null) {
            d = F.toVy(Vy_r, "m/s", F.getVy(this));
            if(Math.abs(d)<100){
                row1.put("S", (d >0 ? "+" : "")+ F.RoundToStr(d, 10));
            }
            else row1.put("S", (d >0 ? "+" : "")+ Math.round(d));
        }
        else {
			row1.put("S", "");
        }
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setDistance(String pnt, double distance, double time) {
        int a;
        for (a = 0; a < 9; a++) {
            if (Options.getInt(st_ind + a, a) == 5) break;
        }
        if (a >= listGPS.size()) return;
        // NaN inputs are treated as zero so formatting never prints NaN.
        if (Double.isNaN(distance)) distance = 0;
        int S_round = -1, T_round = -1;
        // 4e7 m acts as an upper bound: distances at or above it keep S_round at -1 and display
        // "---".
        if(distance<4e7){
            distance=F.toS(distance, "m",F.getS(this));
            // Short distances (under 100 display units) or the rounding option give one decimal
            // place.
            if(distance <100 || Options.getBoolean("GPS_Round_D", false))S_round = 10;
            else S_round = 0;
        }
        if (Double.isNaN(time)) time = 0;
        // Time is converted with the same distance helper, so its display unit follows the
        // distance unit setting. Precision grows as the magnitude shrinks: below 10 three
        // decimals, below 100 two, below 1000 one.
        if(time<4e7){
            time=F.toS(time, "m", F.getS(this));
            if(Options.getBoolean("GPS_Round_D", false))T_round = 10;
            else{
                T_round = 0;
                if(Math.abs(time)<1000)T_round = 10;
                if(Math.abs(time)<100)T_round = 100;
                if(Math.abs(time)<10)T_round = 1000;
            }
        }
        Map<String, String> row1 = new HashMap<>();
        row1.put("Z", pnt + F.getS(this));
        row1.put("S", S_round<0?"---":F.RoundToStr(distance, S_round));
        row1.put("V", T_round>=0 ?  F.RoundToStr(time, T_round) : "---");
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setBearing(double bear, double reverse) {
        // With the sw_Ki_13 option the flight screen receives the required and reverse bearings as
        // well.
        if (Options.getBoolean("sw_Ki_13", false)) {
            scr_FL.ZPU = bear;
            scr_FL.MPR = reverse;
        }
        int a;
        for (a = 0; a < 9; a++) {
            if (Options.getInt(st_ind + a, a) == 1) break;      //пеленг
        }
        if (a >= listGPS.size()) return;
        Map<String, String> row1 = new HashMap<>();
        // In orbit mode with fewer than two route points the field shows bank instead of track;
        // this reads the active route, so R_Orbita > 0 requires N_rou_Active to be valid.
        if (R_Orbita > 0 && routes.get(N_rou_Active).ppms.size() < 2) row1.put("Z", getString(R.string.st_Kren));
        else {
            switch (Options.getInt("sw_Type_Kurs", 0)) {
                case 0:
                    row1.put("Z", getString(R.string.GPS_ZIPU));
                    break;
                case 1:
                    row1.put("Z", getString(R.string.GPS_ZMPU));
                    break;
                case 2:
                    row1.put("Z", getString(R.string.GPS_ZUPU));
                    break;
            }
        }
        String format="%03.0f°";
        // A negative bearing marks no value and prints "---°".
        if(bear < 0){
            row1.put("S", "---°");
        }
        else {
            // The forward bearing defaults to whole degrees and gets a decimal only when rounding
            // is off; the reverse bearing below applies the option the usual way round.
            if (!Options.getBoolean("GPS_Round_MK", false))format = "%05.1f°";
            row1.put("S", String.format(Locale.ROOT, format, bear));
        }
        if(reverse < 0){
            row1.put("V", "---°");
        }
        else {
            format = "%05.1f°";

            if (Options.getBoolean("GPS_Round_MK", false))format = "%03.0f°";
            row1.put("V", String.format(Locale.ROOT, format, reverse));      //обратный
        }
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setCourse(double cur, String sDist) {
        String format = "%05.1f°";
        if (Options.getBoolean("GPS_Round_MK", false))format = "%03.0f°";
        String scur = String.format(Locale.ROOT, format, cur);
        if (Options.getBoolean("sw_Ki_13_curK", false)) {
            tv_curK.setText(scur);
        }
		// Compass drawing is skipped entirely while the compass view is hidden.
		if(iv_Compas.getVisibility() != View.VISIBLE);
        else {
			// The bitmap is cleared and redrawn each time, so every overlay below has to be drawn
			// again on every call.
			can_comp.drawColor(0, PorterDuff.Mode.CLEAR);
			can_comp.drawBitmap(bmp_comp_Fon, 0, 0, p_comp);    //круг на которм крутится стрелка
			if(!bo_sever){
				// In heading-up mode only the arrow turns; the canvas is rotated back right after
				// so later icons stay upright.
				can_comp.rotate((float) -cur, b_w2, b_h2);          //крутится только стрелка
			}
			can_comp.drawBitmap(bmp_comp_Strel, 0, 0, p_comp);      //стрелка
			if(!bo_sever){
				can_comp.rotate((float) cur, b_w2, b_h2);
            }
			else can_comp.drawBitmap(bmp_comp_N, 0, 0, p_comp);                     //метка севера
			// Recording icons: red while writing to an open cache, blue while the cache is open
			// but paused, and the auto-record mark only when no cache is open.
			if (trk_cache != null && write_track)    //разрешена запись с текущами данными
				can_comp.drawBitmap(bmp_comp_R_red, 0, can_comp.getHeight() - bmp_comp_R_red.getHeight() - 2, p_comp);

			if (trk_cache != null && !write_track) {          //запись активирована
				can_comp.drawBitmap(bmp_comp_R_blue, 0, can_comp.getHeight() - bmp_comp_R_blue.getHeight() - 2, p_comp);
			}
			if (trk_cache== null && track_Auto_W >0){          //автозапись трека
				can_comp.drawBitmap(bmp_comp_A_rec, 0, can_comp.getHeight() - bmp_comp_A_rec.getHeight() - 2, p_comp);
			}

			if (ext_GPS != null && ext_GPS.work) {
            switch (Options.getInt("type_GPS", 0)) {
                case 1:    //bluetooth
						 can_comp.drawBitmap(bmp_comp_Blue, bmp_comp.getWidth() - bmp_comp_Blue.getWidth() - 2, 4, p_comp);
						break;
					case 2:   //USB
						 can_comp.drawBitmap(bmp_comp_USB, bmp_comp.getWidth() - bmp_comp_USB.getWidth() - 2, 4, p_comp);
						break;
					case 3:   //UdpServer
						can_comp.drawBitmap(bmp_comp_UDP, bmp_comp.getWidth() - bmp_comp_UDP.getWidth() - 2, 4, p_comp);
						break;
					default:
						break;

                }

            }

			// Offline mark appears when data connection is off but the map uses an online tile
			// source.
			if (!mapView.useDataConnection() && mapView.getTileProvider().getTileSource() instanceof OnlineTileSourceBase) {
				can_comp.drawBitmap(bmp_comp_Off, bmp_comp.getWidth() - bmp_comp_Off.getWidth() - 2, bmp_comp.getHeight() - bmp_comp_Off.getHeight() - 2, p_comp);
			}

			if (bo_auto_Arrow)if (cur_Vet != null && cur_Vet.get_U() > 0) {                 //стрелка для текущего ветра
				// The wind arrow angle is the wind azimuth relative to current course, kept within
				// 0 to 360.
				float ar_a = (float) F.to360(cur_Vet.get_Az() - cur);
				if (!bo_sever)can_comp.rotate(ar_a, b_w2, b_h2);
				can_comp.drawBitmap(bmp_auto_Arrow, 0, 0, p_comp);
				if (!bo_sever)can_comp.rotate(-ar_a, b_w2, b_h2);
			}

			iv_Compas.setImageBitmap(bmp_comp);
        }

        // The flight screen is redrawn when it shows course data or in north-up mode.
        if (Options.getBoolean("sw_Ki_13", false)|| bo_sever) scr_FL.invalidate();
        int a;
        for (a = 0; a < 9; a++) {
            if (Options.getInt(st_ind + a, a) == 2) break;
        }
        if (a >= listGPS.size()) return;
        Map<String, String> row1 = new HashMap<>();
        // With a reference point set, the field is labelled for that point instead of the course
        // type.
        if (GP_opor!=null) row1.put("Z", getString(R.string.GPS_FOPU));
        else {
            switch (Options.getInt("sw_Type_Kurs", 0)) {
                case 0:
                    row1.put("Z", getString(R.string.GPS_FIPU));
                    break;
                case 1:
                    row1.put("Z", getString(R.string.GPS_FMPU));
                    break;
                case 2:
                    row1.put("Z", getString(R.string.GPS_FUPU));
                    break;
            }
        }
        row1.put("S", sDist);
        row1.put("V", scur);      //текущий курс
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setLBU(double lbu) {
        String s;
        if (mode_LBU) {
            int k_Round = 0;
            // Precision grows as the deviation shrinks: below 10 three decimals, below 100 two,
            // below 1000 one, otherwise whole units.
            if(Math.abs(lbu)<1000)k_Round = 10;
            if(Math.abs(lbu)<100)k_Round = 100;
            if(Math.abs(lbu)<10)k_Round = 1000;
            // LBU_LZP flips which side a sign maps to; a negative value goes to the right field by
            // default, a positive one to the left.
            if (lbu < 0 && (Options.getBoolean("LBU_LZP", true)) || lbu > 0 && !(Options.getBoolean("LBU_LZP", true))) {
                tv_LBU_L.setText("");
                tv_LBU_R.setText(F.RoundToStr(Math.abs(lbu), k_Round));
                if (Options.getBoolean("LBU_km", true))
                    tv_LBU_R.append(F.getS(this));
                tv_LBU_R.append(s_LBU_Right);
            } else if (lbu > 0 && (Options.getBoolean("LBU_LZP", true)) || lbu < 0 && !(Options.getBoolean("LBU_LZP", true))) {
                tv_LBU_R.setText("");
                tv_LBU_L.setText(s_LBU_Left.concat(F.RoundToStr(Math.abs(lbu), k_Round)));
                if (Options.getBoolean("LBU_km", true))
                    tv_LBU_L.append(F.getS(this));
            } else {
                tv_LBU_L.setText("0".concat(F.getS(this)).concat(s_LBU_Left));
                tv_LBU_R.setText(s_LBU_Right.concat("0").concat(F.getS(this)));
            }
        } else {
			// Angular mode prints degrees, whole or with one decimal per the rounding option. Its
			// value is the angle to the point off the track, negative when the point lies left,
			// the opposite sign of the metric deviation (negative when the aircraft is left of the
			// track), so the sides are swapped here and both modes show on the same side.
			if (Options.getBoolean("GPS_Round_MK", false)){
				s = String.format(java.util.Locale.ROOT, "%03.0f°", Math.abs(lbu));
            }
            else s = String.format(java.util.Locale.ROOT, "%05.1f°", Math.abs(lbu));
            if (lbu < 0 && (Options.getBoolean("LBU_LZP", true)) || lbu > 0 && !(Options.getBoolean("LBU_LZP", true))) {
                tv_LBU_R.setText("");
                tv_LBU_L.setText(s_LBU_Left);
                tv_LBU_L.append(s);
            } else if (lbu > 0 && (Options.getBoolean("LBU_LZP", true)) || lbu < 0 && !(Options.getBoolean("LBU_LZP", true))) {
                tv_LBU_L.setText("");
                tv_LBU_R.setText(s);
                tv_LBU_R.append(s_LBU_Right);
            } else {
                tv_LBU_L.setText(s);
                tv_LBU_L.append(s_LBU_Left);
                tv_LBU_R.setText(s_LBU_Right);
                tv_LBU_R.append(s);
            }
        }
    }

    void viewScale() {
        // All four colour spans must be set before drawing; until then the call does nothing.
        if ((fcs_sat_vis == null) || (fcs_sat_work == null)
                || (fcs_sat_acc == null) || (fcs_bat == null)) return;
        StringBuilder sb_Sat_Head = new StringBuilder(), sb_head = new StringBuilder();
        if (Options.getBoolean("cbp_GPS_Acc", true)) {
            if (useSats < 10) sb_Sat_Head.append(0);
            sb_Sat_Head.append(useSats);
            sb_Sat_Head.append(" ");
            if (visSats < 10) sb_Sat_Head.append(0);
            sb_Sat_Head.append(visSats);
            sb_Sat_Head.append("\n");
            sb_Sat_Head.append(Math.round(cur_Acc));
            sb_Sat_Head.append(getString(R.string.st_m));
        }
        if (Options.getBoolean("sw_Bat", false)) {
            if (sb_Sat_Head.length() > 0) {
                sb_head.append("\n");
            }
            if (bat_prc < 0) sb_head.append("--%");
            else {
                sb_head.append(bat_prc);
                sb_head.append("%");
            }

        }
        // Satellite text is put in front only after the battery part is built, so the battery span
        // starts right after the satellite block.
        sb_head.insert(0, sb_Sat_Head);
        Spannable WordToSpan = new SpannableString(sb_head);
        if (sb_Sat_Head.length() > 0) {
            // Fixed offsets assume the two-digit, zero-padded counts: used sats at 0-1, a space at
            // 2, visible sats at 3-4, a newline at 5, accuracy from 6. Counts of 100 or more would
            // shift these ranges.
            WordToSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordToSpan.setSpan(fcs_sat_work, 0, 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordToSpan.setSpan(fcs_sat_vis, 3, 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordToSpan.setSpan(fcs_sat_acc, 6, sb_Sat_Head.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // This is tested after the insert, so it is also true when only the satellite block is
        // shown; then the battery span covers an empty range at the end.
        if (sb_head.length() > 0)
            WordToSpan.setSpan(fcs_bat, sb_Sat_Head.length(), WordToSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_Sat.setText(WordToSpan);
    }

    public void setTime(double utc_Time, double time_left, int nbort) {
        int ind_sp = 0;
        int abs_nbort = Math.abs(nbort);
        // Finds the list row whose stored preference "ind<k>" equals |nbort|, trying k = 0..8.
        // Each key defaults to its own index, so with no saved layout row k shows item k. If
        // nothing matches, ind_sp ends at 9 and the row is only updated when listGPS has more than
        // 9 entries.
        while ((ind_sp < 9)
                && (Options.getInt(st_ind + ind_sp, ind_sp) != abs_nbort))
            ind_sp++;
        if (ind_sp < listGPS.size()) {
            Map<String, String> m = new HashMap<>();
            // A negative UTC time means no estimate is available; dashes are shown instead. The
            // order of the two values swaps with bo_Time_OVP.
            if (utc_Time >= 0)
                if (bo_Time_OVP) {
                    m.put("Z", getString(R.string.GPS_RTF));
                    // A leading "0" is added when under 10, so short remaining times line up with
                    // the clock column.
                    m.put("S", (time_left < 10 ? "0" : "") + F.TimeToStr(time_left, f_Time));
                    m.put("V", F.TimeToStr(utc_Time, f_Time));
                } else {
                    m.put("Z", getString(R.string.GPS_ETA));
                    m.put("S", F.TimeToStr(utc_Time, f_Time));
                    m.put("V", (time_left < 10 ? "0" : "") + F.TimeToStr(time_left, f_Time));
                }
            else if (bo_Time_OVP) {
                m.put("Z", getString(R.string.GPS_RTF));
                m.put("S", "--:--:--");
                m.put("V", "-:--:--");
            } else {
                m.put("Z", getString(R.string.GPS_ETA));
                m.put("S", "-:--:--");
                m.put("V", "--:--:--");
            }
            // Item 4 and -4 replace the label only; for every other item the remaining time is
            // kept in T_PPM.
            if (nbort == 4)
                m.put("Z", getString(R.string.GPS_Tc));
            else if (nbort == -4)
                m.put("Z", getString(R.string.GPS_Tkpm));
            else T_PPM = time_left;
            listGPS.set(ind_sp, m);
            sa_GPS.notifyDataSetChanged();
        }
    }

    public static boolean airport_not_Visible(String name_poi, String type_poi) {
        name_poi = name_poi.toUpperCase(Locale.getDefault());
        type_poi = type_poi.toUpperCase(Locale.getDefault());
        // && binds tighter than ||, so the result is true when either the type group or the name
        // group of conditions all hold. Each pair reads "the feature is absent, or its flag in
        // bo_Airport is off". Indexes 0-4 are tested against the name, 5-7 against the type.
        return ((type_poi.length() >= 1) || !bo_Airport[5])
                && (!type_poi.contains("SEA") || !bo_Airport[6])
                && (!type_poi.contains("HEL") || !bo_Airport[7])
                || (!name_poi.contains("CIV") || !bo_Airport[0])
                && (!name_poi.contains("MIL") || !bo_Airport[1])
                && (!name_poi.startsWith("DOS") || !bo_Airport[2])
                && (!name_poi.startsWith("AON") || !bo_Airport[3])
                && (!name_poi.contains("USER") || !bo_Airport[4]);
    }

    void To_Fix_Tap() {
        bo_To_Fix = !bo_To_Fix;
        if (bo_To_Fix)
            myToast.make_Blue(gps_Map.this,
                    R.string.GPS_Privyaz_Fix, Toast.LENGTH_SHORT).show();
        else myToast.make_Green(gps_Map.this,
                R.string.GPS_No_Privyaz_Fix, Toast.LENGTH_SHORT).show();
        if (bo_To_Fix && (iv_To.getVisibility() == View.VISIBLE)) {
            // With a simulated location, the current point is taken from it before the offset is
            // measured.
            if (simLoc != null) cur_GP.setCoords(simLoc.getLatitude(), simLoc.getLongitude());
            iv_To.setVisibility(View.INVISIBLE);
            tv_Time.setText("");
            Point Q = mapView.getProjection().toPixels(cur_GP, null);
            // Moves the point down from the aircraft by half the map height less overlayInfo.h2.
            // The ground distance between the two is kept in dist_Scr for placing the map centre.
            Q.offset(0, mapView.getHeight() / 2 - overlayInfo.h2);
            dist_Scr = cur_GP.distanceTo(mapView.getProjection().fromPixels(Q.x, Q.y));
            setMapCenter();
        }
    }

    public void set_GP_opor() {
        // Only acts once a reference point exists; the old value is then replaced.
        if (GP_opor == null) return;
        myToast.make_Blue(this,
                R.string.GPK_Change_ChO, Toast.LENGTH_SHORT).show();
        // Uses the active waypoint of the active route when that route has points; otherwise uses
        // the current position. The copy keeps later changes to the source point out of GP_opor.
        if ((N_rou_Active > -1)
                && (routes.get(N_rou_Active).ppms.size() > 0))
            GP_opor = new GeoPoint(routes.get(N_rou_Active).ppms.get(N_ppm_Active).GP);
        else GP_opor = new GeoPoint(cur_GP);
        // The altitude field of GP_opor holds the magnetic variation, not a height. cur_H is
        // divided by 1000 before the call.
        GP_opor.setAltitude(F.magVar(GP_opor.getLatitude(),
                GP_opor.getLongitude(), cur_H / 1000, day, month, year, "WMM", null));
        // Saved as floats, so coordinates lose precision beyond about 7 significant digits.
        Options.edit().putFloat("GP_opor_Lat", (float) GP_opor.getLatitude()).apply();
        Options.edit().putFloat("GP_opor_Lon", (float) GP_opor.getLongitude()).apply();
        Options.edit().putFloat("GP_opor_dM", (float) GP_opor.getAltitude()).apply();
    }

    void set_Relative_Params_Ki_13() {
        if (Options.getBoolean("sw_Ki_13", false)) {
            RelativeLayout.LayoutParams lp_tv_curK = (RelativeLayout.LayoutParams) tv_curK.getLayoutParams();
            lp_tv_curK.setMargins(0, scr_FL.ki_13_L_Line_10 + 5 + Options.getInt("ki_13_Cur_MK_dPx", 0), 0, 0);
            tv_curK.setLayoutParams(lp_tv_curK);

            Paint P = new Paint();
            Rect R = new Rect();
            int dop_Scr = Math.round(2 * getResources().getDisplayMetrics().density);
            P.setTextSize(Options.getInt("ki_13_Size_Font", 12) * getResources().getDisplayMetrics().density);
            P.getTextBounds("0", 0, 1, R);

            RelativeLayout.LayoutParams lp_iv_Compas = (RelativeLayout.LayoutParams) iv_Compas.getLayoutParams();
            // Top margin is the line length from the preferences (default diagonal/60) plus 7 px,
            // plus the height of a "0" in the chosen font, plus ki_13_dPx percent of the screen
            // height, plus 2 dp. Example: 1.0% on a 1000 px screen adds 10 px.
            int lp = Options.getInt("ki_13_L_Line_10", Math.round(Screen_FL.diagonal / 60f)) + 7 + R.height()
                    + Math.round((Options.getFloat("ki_13_dPx", 0) / 100) * scr_FL.getHeight()) + dop_Scr;
            lp_iv_Compas.setMargins(0, lp, 0, 0);
            iv_Compas.setLayoutParams(lp_iv_Compas);

            RelativeLayout.LayoutParams lp_iv_Mark = (RelativeLayout.LayoutParams) iv_Mark.getLayoutParams();
            // Mark and user icons are moved only when their layout rule does not anchor them to
            // the top of the parent.
            if (lp_iv_Mark.getRules()[RelativeLayout.ALIGN_PARENT_TOP] < 0) {
                lp = Options.getInt("ki_13_L_Line_10", Math.round(Screen_FL.diagonal / 60f)) + 7 + R.height()
                        + Math.round((Options.getFloat("ki_13_dPx", 0) / 100) * scr_FL.getHeight()) + dop_Scr;
                lp_iv_Mark.setMargins(0, lp, 0, 0);
                iv_Mark.setLayoutParams(lp_iv_Mark);
            }
            RelativeLayout.LayoutParams lp_iv_User = (RelativeLayout.LayoutParams) iv_User.getLayoutParams();
            if (lp_iv_User.getRules()[RelativeLayout.ALIGN_PARENT_TOP] < 0) {
                lp = Options.getInt("ki_13_L_Line_10", Math.round(Screen_FL.diagonal / 60f)) + 7 + R.height()
                        + Math.round((Options.getFloat("ki_13_dPx", 0) / 100) * scr_FL.getHeight()) + dop_Scr;
                lp_iv_User.setMargins(0, lp, 0, 0);
                iv_User.setLayoutParams(lp_iv_User);
            }
            RelativeLayout.LayoutParams lp_tv_Scale = (RelativeLayout.LayoutParams) tv_Scale.getLayoutParams();
            lp = Options.getInt("ki_13_L_Line_10", Math.round(Screen_FL.diagonal / 60f)) + 7 + R.height()
                    + Math.round((Options.getFloat("ki_13_dPx", 0) / 100) * scr_FL.getHeight()) + dop_Scr;
            lp_tv_Scale.setMargins(0, lp, 0, 0);
            tv_Scale.setLayoutParams(lp_tv_Scale);
        } else {
            RelativeLayout.LayoutParams lp_tv_curK = (RelativeLayout.LayoutParams) tv_curK.getLayoutParams();
            lp_tv_curK.setMargins(0, 0, 0, 0);
            tv_curK.setLayoutParams(lp_tv_curK);

            RelativeLayout.LayoutParams lp_iv_Compas = (RelativeLayout.LayoutParams) iv_Compas.getLayoutParams();
            lp_iv_Compas.setMargins(0, 0, 0, 0);
            iv_Compas.setLayoutParams(lp_iv_Compas);

            RelativeLayout.LayoutParams lp_iv_Mark = (RelativeLayout.LayoutParams) iv_Mark.getLayoutParams();
            if (lp_iv_Mark.getRules()[RelativeLayout.ALIGN_PARENT_TOP] < 0) {
                lp_iv_Mark.setMargins(0, 0, 0, 0);
                iv_Mark.setLayoutParams(lp_iv_Mark);
            }
            RelativeLayout.LayoutParams lp_iv_User = (RelativeLayout.LayoutParams) iv_User.getLayoutParams();
            if (lp_iv_User.getRules()[RelativeLayout.ALIGN_PARENT_TOP] < 0) {
                lp_iv_User.setMargins(0, 0, 0, 0);
                iv_User.setLayoutParams(lp_iv_User);
            }
            RelativeLayout.LayoutParams lp_tv_Scale = (RelativeLayout.LayoutParams) tv_Scale.getLayoutParams();
            lp_tv_Scale.setMargins(0, 0, 0, 0);
            tv_Scale.setLayoutParams(lp_tv_Scale);
        }
    }

    public void set_Near_Target() {
        // Targets are searched only from the active waypoint onward. The dialogs update only when
        // the target index is above 0, so a target at index 0 is not passed to them.
        if (N_rou_Active < 0) return;
        N_ppm_Target = -1;
        for (int i = 0; i < routes.get(N_rou_Active).ppms.size(); i++) {
            if (routes.get(N_rou_Active).ppms.get(i).target && (i >= N_ppm_Active)) {
                N_ppm_Target = i;
                break;
            }
        }
        if (bo_desant_1 && (N_ppm_Target > 0)) f_d_Desant_1.getGP_Des(this);
        if (bo_desant_2 && (N_ppm_Target > 0)) f_d_Desant_2.getGP_Des(this);
        if (bo_bomba && (N_ppm_Target > 0)) f_d_Bomba.getGP_Bomba(this);
        if (bo_tar_point && (N_ppm_Target > 0)) f_d_Tar.getGP_Tar(this);
    }

    public int get_Last_DB_Use(String key, int last) {
        // Returns the index of the open nav database whose path matches the saved one; otherwise
        // the caller's default is returned unchanged.
        String last_Path = Options.getString(key, "");
        if ((last_Path != null) && (last_Path.length() > 0)) {
            for (int i = 0; i < nav_dbs.size(); i++) {
                if (nav_dbs.get(i).getPath().equals(last_Path)) {
                    last = i;
                    break;
                }
            }
        }
        return last;
    }

    public void set_Near_PPM() {
        ArrayList<PPM> ppms = null;
        if (N_rou_Active > -1) {
            ppms = routes.get(N_rou_Active).ppms;
        } else if (ils_Route != null) {
            // In ILS mode with this option set, the last point (the runway end) is always active
            // and no search is made.
            if (Options.getBoolean("ILS_To_Torec", false)) {
                N_ppm_Active = ils_Route.ppms.size() - 1;
                return;
            }
            ppms = ils_Route.ppms;
        }
        if (ppms == null) return;

        GeoPoint Q;
        // The start value is 40,000,000 m, about the length of Earth's equator, so any real
        // waypoint is nearer. Points with neither GP nor dop_GP are skipped; if all are skipped,
        // index 0 stays active.
        int nn, new_nn = 40000000;
        N_ppm_Active = 0;
        for (nn = 0; nn < ppms.size(); nn++) {
            if (ppms.get(nn).GP != null) Q = ppms.get(nn).GP;
            else Q = ppms.get(nn).dop_GP;
            if (Q != null) {
                int i = Q.distanceTo(cur_GP);
                if (i < new_nn) {
                    new_nn = i;
                    N_ppm_Active = nn;
                }
            }
        }

        GeoPoint GP_1, GP_2;
        if (N_ppm_Active > 0) {
            if (ppms.get(N_ppm_Active - 1).GP != null) GP_1 = ppms.get(N_ppm_Active - 1).GP;
            else GP_1 = ppms.get(N_ppm_Active - 1).dop_GP;
            if (GP_1 == null) return;
            if (ppms.get(N_ppm_Active).GP != null) GP_2 = ppms.get(N_ppm_Active).GP;
            else GP_2 = ppms.get(N_ppm_Active).dop_GP;
            if (GP_2 == null) return;
            // The difference between the leg track and the bearing from here to the nearest point
            // is folded into -180..180. Over 90° means that point is already behind, so the next
            // one becomes active unless this is the last.
            double C_cur = GP_1.bearingTo(GP_2) - cur_GP.bearingTo(GP_2);
            while (C_cur < -180) C_cur = C_cur + 360;
            while (C_cur > 180) C_cur = C_cur - 360;
            if ((Math.abs(C_cur) > 90) && (N_ppm_Active < ppms.size() - 1))
                N_ppm_Active++;
        }
    }

    //Создание базы куда пишется трек
    void create_TRK() {
        trk_cache = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio
                + "Tracks" + File.separator + "cache.db", null);
        trk_cache.execSQL("create table if not exists trk (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "Lat REAL, Lon REAL,last_Lat REAL, last_Lon REAL, W TEXT, K TEXT, H TEXT, UTC TEXT);");
        trk_cache.execSQL("CREATE INDEX IF NOT EXISTS indx_lat ON trk (Lat)");
        trk_cache.execSQL("CREATE INDEX IF NOT EXISTS indx_lon ON trk (Lon)");
        // Old rows are removed and the AUTOINCREMENT counter is reset, so each new track starts
        // again from _id 1.
        trk_cache.execSQL("delete from trk");
        trk_cache.execSQL("delete from sqlite_sequence where name = 'trk'");
    }

    //Остановка записи трека: сохранение через выбор файла или удаление базы
    public void stop_TRK(boolean save) {
        // Recording stops before saving or deleting, so no more points are written to the cache.
        write_track = false;
        if (save) {
            frag_Dialog_Pick_File.init(3,  IxsaVio.pathIxsaVio+ "Tracks");
            frag_Dialog_Pick_File frag = new frag_Dialog_Pick_File();
            frag.show(getFragmentManager(), "frag_Dialog_Pick_File");
        } else {
            if (trk_cache != null) {
                if (trk_cache.getPath() != null) {
                    // The file is deleted by path before the handle is closed; trk_cache is then
                    // cleared so later writes see null.
                    deleteDatabase(trk_cache.getPath());
                    trk_cache.close();
                }
                trk_cache = null;
            }
        }
    }

    String get_Route_Name(ROUTE perelet, String st_pp) {
        StringBuilder name;
        name = new StringBuilder(IxsaVio.pathIxsaVio + st_pp);
        if (Options.getBoolean("route_AutoSave_full_Name", false)) {
            for (int i = 0; i < perelet.ppms.size(); i++) {
                if (i > 0) name.append("_");
                name.append(perelet.ppms.get(i).Name);
            }
        } else {
            // With short names, only the first and last waypoint names are used; an empty route
            // would throw here.
            name.append(perelet.ppms.get(0).Name);
            name.append("_");
            name.append(perelet.ppms.get(perelet.ppms.size() - 1).Name);
        }
        return name.toString();
    }


	public void create_ILS(RWE re, int zak, String name, boolean act, boolean id_Target) {
		// The route object is reused between calls, and only its point list is cleared. Anything
		// holding ils_Route keeps seeing the same instance.
		if (ils_Route == null) {
			ils_Route = new ROUTE();
			ils_Route.ppms = new ArrayList<PPM>();
		} else ils_Route.ppms.clear();
		// When act is set, the active route is dropped, which makes the set_Near_PPM call further
		// down run.
		if (act) N_rou_Active =  -1;
		// zaxBk selects the turn-compensated placement of 1PT to 3PT and sets their Turn to 2;
		// otherwise Turn is 3.
		boolean zaxBk = Options.getBoolean("zax_BK_R", false);
		//
		ppm_end = new PPM();
		ppm_end.Gt = re.dL;
		// The end point lies re.dL along course re.IK from re.GP. dop_GP keeps its own copy of
		// re.GP, so later changes to re.GP do not move it.
		ppm_end.GP = re.GP.destinationPoint(re.dL, (float) re.IK);
		ppm_end.dop_GP = new GeoPoint(re.GP);
		ppm_end.Kren = re.IK;
		ppm_end.Vy =  F.parseDeg(re.UNG);
		ppm_end.H = re.H;
		ppm_end.Name = name;
		// With no re.iD, the rounded re.MK becomes the label and Hr_min is set to 1. When re.iD is
		// present, Hr_min keeps its default.
		if (re.iD.isEmpty()) {
			ppm_end.th = String.valueOf(Math.round(re.MK));
			ppm_end.Hr_min = 1;
		} else {
			ppm_end.th = re.iD;
		}
		// U is H lowered by the glide slope over 3000 m. Example: with Vy = 3 deg, tan = 0.0524,
		// so U = H - 157.2.
		ppm_end.U = re.H - Math.tan(Math.toRadians(ppm_end.Vy)) * 3000;
		ppm_end.target = id_Target;
		// Every generated point except the end point copies this flag, so one option hides all
		// their labels.
		boolean vis_Name = Options.getBoolean("sw_ILS_Vis_PPM", true);
		// Cases come in pairs that differ only in the side of the pattern. Cases 1, 3 and 7 offset
		// toward re.IK - 90 or use bearing + 0.1. Cases 2, 4 and 8 use re.IK + 90 or bearing -
		// 0.1. Cases 5 and 6 form the same kind of pair, with 5 at - 0.1 and 6 at + 0.1. Any other
		// zak value builds a plain two-point approach.
		switch(zak) {
		case 1: // ILS_BK_4_D
			ppm_end.Vet = Options.getInt("ILS_BK_4_D", 21000);
			ppm_beg = new PPM();
			// 4PT lies Vet metres behind re.GP, on the reciprocal course re.IK + 180. Its position
			// is stored in dop_GP, not in GP.
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, (float) (re.IK + 180));
			ppm_beg.V = Options.getFloat("ILS_BK_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_BK_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm = new PPM();
			ppm_thm.GP = re.GP.destinationPoint(re.L, (float) re.IK);
			ppm_thm.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm_thm.H = Options.getFloat("ILS_H", 300);
			ppm_thm.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm_thm.Turn = zaxBk ? 2 :3;
			ppm_thm.Name = "THM";
			ppm_thm.vis_Name = vis_Name;
			PPM ppm1PT = new PPM();
			ppm1PT.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm1PT.H = Options.getFloat("ILS_H", 300);
			ppm1PT.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm1PT.Turn = zaxBk ? 2 :3;
			ppm1PT.Name = "1PT";
			ppm1PT.vis_Name = vis_Name;
			// turn radius: V[km/h]^2 / 3.6^2 / g / tan(bank)
			double r1 = ppm1PT.V * ppm1PT.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm1PT.Kren));
			if (zaxBk) ppm1PT.GP = ppm_thm.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), (float) re.IK);
			else 	   ppm1PT.GP = ppm_thm.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), (float) re.IK);
			//
			PPM ppm2PT = new PPM();
			ppm2PT.V = Options.getFloat("ILS_BK_2_V", 300);
			ppm2PT.H = Options.getFloat("ILS_H", 300);
			ppm2PT.Kren = Options.getInt("ILS_BK_2_Kren", 20);
			ppm2PT.Turn = zaxBk ? 2 :3;
			ppm2PT.Name = "2PT";
			ppm2PT.vis_Name = vis_Name;
			double r2 = ppm2PT.V * ppm2PT.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm2PT.Kren));
			double d2 = (double)Options.getInt("ILS_BK_Sh", 12000);
			// With zaxBk, 2PT is first moved forward by the 1PT turn radius r1. It is then moved
			// sideways by d2 - r2, so that the turn at 2PT ends on the d2 offset line. Without
			// zaxBk, 2PT sits d2 to the side of 1PT.
			if (zaxBk) ppm2PT.GP = ppm1PT.GP.destinationPoint(r1, (float) re.IK).destinationPoint(d2 - r2, (float) (re.IK - 90));
			else 	   ppm2PT.GP = ppm1PT.GP.destinationPoint(d2, (float) (re.IK - 90));
			//
			PPM ppm3PT = new PPM();
			ppm3PT.V = Options.getFloat("ILS_BK_3_V", 300);
			ppm3PT.H = Options.getFloat("ILS_H", 300);
			ppm3PT.Kren = Options.getInt("ILS_BK_3_Kren", 20);
			ppm3PT.Turn = zaxBk ? 2 :3;
			ppm3PT.Name = "3PT";
			ppm3PT.vis_Name = vis_Name;
			double r3 = ppm3PT.V * ppm3PT.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm3PT.Kren));
			// r4 uses the 4PT speed and bank, so ppm_beg must be filled in before this line.
			double r4 = ppm_beg.V * ppm_beg.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm_beg.Kren));
			// With zaxBk, 3PT is shifted along course by r3 - r4, the difference between the two
			// turn radii. Without zaxBk, it is pulled back r4 behind 4PT. In both cases it is then
			// placed d2 to the side.
			if (zaxBk) ppm3PT.GP = ppm_beg.dop_GP.destinationPoint(r3 - r4, (float) re.IK).destinationPoint(d2, (float) (re.IK - 90));
			else 	   ppm3PT.GP = ppm_beg.dop_GP.destinationPoint(r4, (float) (re.IK + 180)).destinationPoint(d2, (float) (re.IK - 90));
			//
			ils_Route.ppms.add(0, ppm3PT);
			ils_Route.ppms.add(0, ppm2PT);
			ils_Route.ppms.add(0, ppm1PT);
			ils_Route.ppms.add(0, ppm_thm);
			break;
		case 2: // ILS_BK_4_D
			ppm_end.Vet = Options.getInt("ILS_BK_4_D", 21000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, (float) (re.IK + 180));
			ppm_beg.V = Options.getFloat("ILS_BK_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_BK_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			//
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm2 = new PPM();
			ppm_thm2.GP = re.GP.destinationPoint(re.L, (float) re.IK);
			ppm_thm2.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm_thm2.H = Options.getFloat("ILS_H", 300);
			ppm_thm2.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm_thm2.Turn = zaxBk ? 2 :3;
			ppm_thm2.Name = "THM";
			ppm_thm2.vis_Name = vis_Name;
			//
			PPM ppm1PT2 = new PPM();
			ppm1PT2.GP = ppm_thm2.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), (float) re.IK);
			ppm1PT2.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm1PT2.H = Options.getFloat("ILS_H", 300);
			ppm1PT2.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm1PT2.Turn = zaxBk ? 2 :3;
			ppm1PT2.Name = "1PT";
			ppm1PT2.vis_Name = vis_Name;
			r1 = ppm1PT2.V * ppm1PT2.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm1PT2.Kren));
			if (zaxBk) ppm1PT2.GP = ppm_thm2.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), (float) re.IK);
			else 	   ppm1PT2.GP = ppm_thm2.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), (float) re.IK);
			PPM ppm2PT2 = new PPM();
			ppm2PT2.V = Options.getFloat("ILS_BK_2_V", 300);
			ppm2PT2.H = Options.getFloat("ILS_H", 300);
			ppm2PT2.Kren = Options.getInt("ILS_BK_2_Kren", 20);
			ppm2PT2.Turn = zaxBk ? 2 :3;
			ppm2PT2.Name = "2PT";
			ppm2PT2.vis_Name = vis_Name;
			r2 = ppm2PT2.V * ppm2PT2.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm2PT2.Kren));
			d2 = (double)Options.getInt("ILS_BK_Sh", 12000);
			if (zaxBk) ppm2PT2.GP = ppm1PT2.GP.destinationPoint(r1, (float) re.IK).destinationPoint(d2 - r2, (float) (re.IK + 90));
			else 	   ppm2PT2.GP = ppm1PT2.GP.destinationPoint(d2, (float) (re.IK + 90));
			//
			PPM ppm3PT2 = new PPM();
			ppm3PT2.V = Options.getFloat("ILS_BK_3_V", 300);
			ppm3PT2.H = Options.getFloat("ILS_H", 300);
			ppm3PT2.Kren = Options.getInt("ILS_BK_3_Kren", 20);
			ppm3PT2.Turn = zaxBk ? 2 :3;
			ppm3PT2.Name = "3PT";
			ppm3PT2.vis_Name = vis_Name;
			r3 = ppm3PT2.V * ppm3PT2.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm3PT2.Kren));
			r4 = ppm_beg.V * ppm_beg.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm_beg.Kren));
			if (zaxBk) ppm3PT2.GP = ppm_beg.dop_GP.destinationPoint(r3 - r4, (float) re.IK).destinationPoint(d2, (float) (re.IK + 90));
			else 	   ppm3PT2.GP = ppm_beg.dop_GP.destinationPoint(r4, (float) (re.IK + 180)).destinationPoint(d2, (float) (re.IK + 90));
			//
			ils_Route.ppms.add(0, ppm3PT2);
			ils_Route.ppms.add(0, ppm2PT2);
			ils_Route.ppms.add(0, ppm1PT2);
			ils_Route.ppms.add(0, ppm_thm2);
			break;
		case 3: // ILS_MK_1_D
			ppm_end.Vet = Options.getInt("ILS_BK_4_D", 21000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, (float) (re.IK + 180));
			ppm_beg.V = Options.getFloat("ILS_BK_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_BK_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm3 = new PPM();
			// THM here lies ILS_MK_1_D behind the threshold rather than re.L ahead, and no 1PT is
			// built. 2PT is therefore offset directly from THM.
			ppm_thm3.GP = re.GP.destinationPoint(Options.getInt("ILS_MK_1_D", 4000), (float) (re.IK + 180));
			ppm_thm3.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm_thm3.H = Options.getFloat("ILS_H", 300);
			ppm_thm3.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm_thm3.Turn = zaxBk ? 2 :3;
			ppm_thm3.Name = "THM";
			ppm_thm3.vis_Name = vis_Name;
			//
			PPM ppm2PT3 = new PPM();
			ppm2PT3.V = Options.getFloat("ILS_BK_2_V", 300);
			ppm2PT3.H = Options.getFloat("ILS_H", 300);
			ppm2PT3.Kren = Options.getInt("ILS_BK_2_Kren", 20);
			ppm2PT3.Turn = zaxBk ? 2 :3;
			ppm2PT3.Name = "2PT";
			ppm2PT3.vis_Name = vis_Name;
			d2 = (double)Options.getInt("ILS_BK_Sh", 12000);
			r2 = ppm2PT3.V * ppm2PT3.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm2PT3.Kren));
			if (zaxBk) ppm2PT3.GP = ppm_thm3.GP.destinationPoint(d2 - r2, (float) (re.IK - 90));
			else 	   ppm2PT3.GP = ppm_thm3.GP.destinationPoint(d2, (float) (re.IK - 90));
			//
			PPM ppm3PT3 = new PPM();
			ppm3PT3.V = Options.getFloat("ILS_BK_3_V", 300);
			ppm3PT3.H = Options.getFloat("ILS_H", 300);
			ppm3PT3.Kren = Options.getInt("ILS_BK_3_Kren", 20);
			ppm3PT3.Turn = zaxBk ? 2 :3;
			ppm3PT3.Name = "3PT";
			ppm3PT3.vis_Name = vis_Name;
			r3 = ppm3PT3.V * ppm3PT3.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm3PT3.Kren));
			r4 = ppm_beg.V * ppm_beg.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm_beg.Kren));
			if (zaxBk) ppm3PT3.GP = ppm_beg.dop_GP.destinationPoint(r3 - r4, (float) re.IK).destinationPoint(d2, (float) (re.IK - 90));
			else 	   ppm3PT3.GP = ppm_beg.dop_GP.destinationPoint(r4, (float) (re.IK + 180)).destinationPoint(d2, (float) (re.IK - 90));
			//
			ils_Route.ppms.add(0, ppm3PT3);
			ils_Route.ppms.add(0, ppm2PT3);
			ils_Route.ppms.add(0, ppm_thm3);
			break;
		case 4: // ILS_MK_1_D
			ppm_end.Vet = Options.getInt("ILS_BK_4_D", 21000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, (float) (re.IK + 180));
			ppm_beg.V = Options.getFloat("ILS_BK_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_BK_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm4 = new PPM();
			ppm_thm4.GP = re.GP.destinationPoint(Options.getInt("ILS_MK_1_D", 4000), (float) (re.IK + 180));
			ppm_thm4.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm_thm4.H = Options.getFloat("ILS_H", 300);
			ppm_thm4.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm_thm4.Turn = zaxBk ? 2 :3;
			ppm_thm4.Name = "THM";
			ppm_thm4.vis_Name = vis_Name;
			//
			PPM ppm2PT4 = new PPM();
			ppm2PT4.V = Options.getFloat("ILS_BK_2_V", 300);
			ppm2PT4.H = Options.getFloat("ILS_H", 300);
			ppm2PT4.Kren = Options.getInt("ILS_BK_2_Kren", 20);
			ppm2PT4.Turn = zaxBk ? 2 :3;
			ppm2PT4.Name = "2PT";
			ppm2PT4.vis_Name = vis_Name;
			d2 = (double)Options.getInt("ILS_BK_Sh", 12000);
			r2 = ppm2PT4.V * ppm2PT4.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm2PT4.Kren));
			if (zaxBk) ppm2PT4.GP = ppm_thm4.GP.destinationPoint(d2 - r2, (float) (re.IK + 90));
			else 	   ppm2PT4.GP = ppm_thm4.GP.destinationPoint(d2, (float) (re.IK + 90));
			//
			PPM ppm3PT4 = new PPM();
			ppm3PT4.V = Options.getFloat("ILS_BK_3_V", 300);
			ppm3PT4.H = Options.getFloat("ILS_H", 300);
			ppm3PT4.Kren = Options.getInt("ILS_BK_3_Kren", 20);
			ppm3PT4.Turn = zaxBk ? 2 :3;
			ppm3PT4.Name = "3PT";
			ppm3PT4.vis_Name = vis_Name;
			r3 = ppm3PT4.V * ppm3PT4.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm3PT4.Kren));
			r4 = ppm_beg.V * ppm_beg.V / 12.96 / F.G / Math.tan(Math.toRadians(ppm_beg.Kren));
			if (zaxBk) ppm3PT4.GP = ppm_beg.dop_GP.destinationPoint(r3 - r4, (float) re.IK).destinationPoint(d2, (float) (re.IK + 90));
			else 	   ppm3PT4.GP = ppm_beg.dop_GP.destinationPoint(r4, (float) (re.IK + 180)).destinationPoint(d2, (float) (re.IK + 90));
			//
			ils_Route.ppms.add(0, ppm3PT4);
			ils_Route.ppms.add(0, ppm2PT4);
			ils_Route.ppms.add(0, ppm_thm4);
			break;
		case 5: // ILS_180_4_D
			ppm_end.Vet = Options.getInt("ILS_180_4_D", 15000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, (float) (re.IK + 180));
			ppm_beg.V = Options.getFloat("ILS_180_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_180_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm5 = new PPM();
			ppm_thm5.GP = re.GP.destinationPoint(re.L, (float) re.IK);
			ppm_thm5.V = Options.getFloat("ILS_180_1_V", 300);
			ppm_thm5.H = Options.getFloat("ILS_H", 300);
			ppm_thm5.Kren = Options.getInt("ILS_180_1_Kren", 20);
			ppm_thm5.Turn = 2;
			ppm_thm5.Name = "THM";
			ppm_thm5.vis_Name = vis_Name;
			PPM ppm_1PT = new PPM();
			// 1PT lies on the line from 4PT through the end point, Vet + re.L + ILS_180_1_D from
			// 4PT. The 0.1 deg bearing tweak sets which side the point falls on.
			ppm_1PT.GP =  ppm_beg.dop_GP.destinationPoint(ppm_end.Vet + re.L + Options.getInt("ILS_180_1_D", 5000), (float) (ppm_beg.dop_GP.bearingTo(ppm_end.GP) - 0.1));
			ppm_1PT.V = Options.getFloat("ILS_180_1_V", 300);
			ppm_1PT.H = Options.getFloat("ILS_H", 300);
			ppm_1PT.Kren = Options.getInt("ILS_180_1_Kren", 20);
			ppm_1PT.Turn = 2;
			ppm_1PT.Name = "1PT";
			ppm_1PT.vis_Name = vis_Name;
			ils_Route.ppms.add(0, ppm_1PT);
			ils_Route.ppms.add(0, ppm_thm5);
			break;
		case 6: // ILS_180_4_D
			ppm_end.Vet = Options.getInt("ILS_180_4_D", 15000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, (float) (re.IK + 180));
			ppm_beg.V = Options.getFloat("ILS_180_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_180_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm6 = new PPM();
			ppm_thm6.GP = re.GP.destinationPoint(re.L, (float) re.IK);
			ppm_thm6.V = Options.getFloat("ILS_180_1_V", 300);
			ppm_thm6.H = Options.getFloat("ILS_H", 300);
			ppm_thm6.Kren = Options.getInt("ILS_180_1_Kren", 20);
			ppm_thm6.Turn = 2;
			ppm_thm6.Name = "THM";
			ppm_thm6.vis_Name = vis_Name;
			PPM ppm_1PT6 = new PPM();
			// This is the mirror of case 5, with the bearing at + 0.1. The ILS_180_1_D fallback
			// here is 10000 rather than 5000.
			ppm_1PT6.GP =  ppm_beg.dop_GP.destinationPoint(ppm_end.Vet + re.L + Options.getInt("ILS_180_1_D", 10000), (float) (ppm_beg.dop_GP.bearingTo(ppm_end.GP) + 0.1));
			ppm_1PT6.V = Options.getFloat("ILS_180_1_V", 300);
			ppm_1PT6.H = Options.getFloat("ILS_H", 300);
			ppm_1PT6.Kren = Options.getInt("ILS_180_1_Kren", 20);
			ppm_1PT6.Turn = 2;
			ppm_1PT6.Name = "1PT";
			ppm_1PT6.vis_Name = vis_Name;
			ils_Route.ppms.add(0, ppm_1PT6);
			ils_Route.ppms.add(0, ppm_thm6);
			break;
		case 7: // ILS_RU_4_D
			ppm_end.Vet = Options.getInt("ILS_RU_4_D", 12000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, (float) (re.IK + 180));
			ppm_beg.V = Options.getFloat("ILS_RU_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_RU_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm_r1 = new PPM();
			// THM lies between 4PT and the end point, Vet - ILS_RU_1_D from 4PT. If ILS_RU_1_D is
			// larger than Vet, the distance becomes negative.
			ppm_thm_r1.GP =  ppm_beg.dop_GP.destinationPoint(ppm_end.Vet - Options.getInt("ILS_RU_1_D", 4000), (float) (ppm_beg.dop_GP.bearingTo(ppm_end.GP) + 0.1));
			ppm_thm_r1.V = Options.getFloat("ILS_RU_V", 300);
			ppm_thm_r1.H = Options.getFloat("ILS_H", 300);
			ppm_thm_r1.Kren = Options.getInt("ILS_RU_Kren", 20);
			ppm_thm_r1.Turn = 2;
			ppm_thm_r1.Name = "THM";
			ppm_thm_r1.vis_Name = vis_Name;
			ils_Route.ppms.add(0, ppm_thm_r1);
			break;
		case 8: // ILS_RU_4_D
			ppm_end.Vet = Options.getInt("ILS_RU_4_D", 12000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, (float) (re.IK + 180));
			ppm_beg.V = Options.getFloat("ILS_RU_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_RU_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm_r2 = new PPM();
			ppm_thm_r2.GP =  ppm_beg.dop_GP.destinationPoint(ppm_end.Vet - Options.getInt("ILS_RU_1_D", 4000), (float) (ppm_beg.dop_GP.bearingTo(ppm_end.GP) - 0.1));
			ppm_thm_r2.V = Options.getFloat("ILS_RU_V", 300);
			ppm_thm_r2.H = Options.getFloat("ILS_H", 300);
			ppm_thm_r2.Kren = Options.getInt("ILS_RU_Kren", 20);
			ppm_thm_r2.Turn = 2;
			ppm_thm_r2.Name = "THM";
			ppm_thm_r2.vis_Name = vis_Name;
			ils_Route.ppms.add(0, ppm_thm_r2);
			break;
		default:
			ppm_end.Vet = Options.getInt("ILS_L", 21000);
			ppm_beg = new PPM();
			// Only this branch stores the 4PT position in GP instead of dop_GP. It also reads the
			// ILS_L, ILS_V and ILS_Kren keys.
			ppm_beg.GP = re.GP.destinationPoint(ppm_end.Vet, (float) (re.IK + 180));
			ppm_beg.V = Options.getFloat("ILS_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			break;
		}
		// The target index is reset for every new approach, before the nearest point is chosen.
		N_ppm_Target = -1; // Reset. Finish target
		// The nearest point is searched only when no route is active, either because act cleared
		// it or because none was set.
		if (N_rou_Active < 0) set_Near_PPM();
		ils_Route.name = "";
		// set_LZP gets the route only after the point list is complete, so it must come after the
		// switch.
		ils_Route.set_LZP(this, true);
		// ILS mode follows id_Target, which is the same flag stored on ppm_end.target.
		bo_ILS = id_Target; // on/off mode: ILS;
		setH(); setTitleText(); set_GP_opor();
		// Resetting D_last before invalidate makes the overlay redraw the new route from scratch.
		overlayRoute.D_last = 0.; mapView.invalidate();
		// The point plus and minus controls are shown once an approach route exists.
		iv_PPM_Plus.setVisibility(View.VISIBLE);
		iv_PPM_Minus.setVisibility(View.VISIBLE);
	}

    void set_dM (double lat, double lon, double hm) {
        //если первый раз или при проблемах - грузим основным поиском
        try {
            // With no open grid file or a non-positive step, the declination comes from the WMM
            // model for the current date and height instead.
            if (raf_dm == null || step_dm < 1) {
                dM = F.magVar(lat, lon, hm, day, month, year, "WMM", null);
                // The flag is cleared before the dialog is built, so the missing-file notice
                // appears at most once until something sets the flag again.
                if (check_file_dM) {
                    check_file_dM = false;
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.dM_No_File)
                            .setMessage(R.string.msg_dM_No_File)
                            .setPositiveButton(R.string.st_Opt, new DialogInterface.OnClickListener() { // кнопка настроек
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    frag_Dialog_table_GPS dialog_table_gps = new frag_Dialog_table_GPS();
                                    dialog_table_gps.show(getFragmentManager(), "frag_Dialog_table_GPS"); //диалог выбора из содержимого
                                }
                            })
                            .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() { // кнопка Отмена
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                return;
            }
        } catch (Exception e) {
            // Any failure drops the grid file for good: later calls see raf_dm null and go
            // straight to the model.
            step_dm = 0;raf_dm = null;
            dM = F.magVar(lat, lon, hm, day, month, year, "WMM", null);
            return;
        }
        try {
            long pos0;
            // Offset of a two-byte cell in a grid of 360*step_dm columns per latitude row; e.g.
            // step_dm=1, lat=0, lon=0 gives 2*(90*360+180)=65160.
            pos0 = (2* (Math.round(step_dm * (lat+90)) * 360L * step_dm +
                             Math.round(step_dm * (lon+180))));//точка в байтах (два байта на точку)
            // The read starts one byte past the computed cell offset, so the short read here is
            // taken from pos0+1 and pos0+2.
            raf_dm.seek(pos0+1);
            int Si = raf_dm.readShort();
            // Stored values are hundredths of a degree, so a raw 1234 gives dM=12.34.
            dM = (double )Si/100.0; //там сотые доли
        } catch (Exception e) {
            // A failed seek or read, such as an offset past the end of the file, also switches to
            // the model permanently.
            step_dm = 0;raf_dm = null;
            dM = F.magVar(lat, lon, hm, day, month, year, "WMM", null);
        }
    }

    public void fly_On() {
        // Here && binds tighter than ||: a new route is built when the option is on, or when no
        // route of any kind is active.
        if (Options.getBoolean("fly_on_New_Route",false) || N_rou_Active < 0 && dp_Route == null && ils_Route == null) {
            //стираем маршруты
            stopRoute(true);

            //добавляем свой центр ПУ и его в маршрут 0
            routes.add(0,new ROUTE());
            // Route 0 holds exactly two points, start then target, and N_ppm_Active=1 makes the
            // target active.
            routes.get(0).ppms = new ArrayList<PPM>();
            N_rou_Active = 0;
            ppm_beg = new PPM();
            // A simulated location takes priority over the last real fix; a copy is made so later
            // changes to cur_GP do not move the start point.
            ppm_beg.GP = simLoc != null ? new GeoPoint(simLoc.getLatitude(),simLoc.getLongitude()) : new GeoPoint(cur_GP);
            ppm_beg.Name = getString(R.string.GPS_WP_Beg);
            set_Default_Param_PPM (ppm_beg);
            set_Default_Param_PPM (ppm_end);
            routes.get(N_rou_Active).ppms.add(ppm_beg);
            routes.get(N_rou_Active).ppms.add(ppm_end);
            N_ppm_Active = 1;
            set_Near_Target();
            setTitleText();
            iv_PPM_Plus.setVisibility(View.VISIBLE);
            iv_PPM_Minus.setVisibility(View.VISIBLE);
            routes.get(N_rou_Active).set_LZP(this);
        } else {//добавляем следующую от себя
            add_PPM_to_Route(false,false);
        }
        set_GP_opor();
        // Clearing runs on both branches, so the previous line-of-flight points are always dropped
        // after a change.
        overlayRoute.GPs_LFP.clear();
    }

    void start_Vibro() {
        // An empty pattern means vibration is off; repeat index -1 plays the pattern once.
        if (vibro_pattern.length < 1) return;
        // VibrationEffect exists only from API 26; older devices use the pattern overload.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createWaveform(vibro_pattern,-1));
        } else {
            vibrator.vibrate(vibro_pattern,-1);
        }
    }

    public void add_PPM_to_Route(boolean auto_next, boolean conec) {//добавляем следующую к текущей
        if (N_rou_Active < 0) {//если простое rou_Int (не GPSR)
            if (dp_Route != null) {
                set_Default_Param_PPM (ppm_end);
                // Read as (N_ppm_Active>0 && !auto_next) || !conec; a point with conec false is
                // always inserted before the current index.
                if (N_ppm_Active > 0 && !auto_next || !conec) {// за текущий
                    dp_Route.ppms.add(N_ppm_Active, ppm_end);
                } else {// в конец
                    dp_Route.ppms.add(ppm_end);
                }
                dp_Route.set_LZP (this,false);
            } else if (ils_Route != null) {
                ppm_end.V = Options.getFloat ("ILS_V",300);
                ppm_end.H = Options.getFloat("ILS_H",300);
                ppm_end.Kren = Options.getInt("ILS_Kren",20);
                ppm_end.Turn = Options.getBoolean("zax_BK_R",false) ? 2 : 3;
                ppm_end.vis_Name = Options.getBoolean("sw_ILS_Vis_PPM",true);
                // Insertion goes to index 0 only for an automatic connected step near the end of
                // the approach list.
                if (N_ppm_Active < (ils_Route.ppms.size()-2) || !auto_next || !conec) {// за текущий
                    ils_Route.ppms.add(N_ppm_Active, ppm_end);
                } else {//в начало
                    ils_Route.ppms.add(0, ppm_end);
                }
                ils_Route.set_LZP (this,true);
            } else {
                // The new route becomes index 0, so every stored route index shifts up by one.
                routes.add(0,new ROUTE());
                routes.get(0).ppms = new ArrayList<>();
                N_ppm_Active = 0;//чтобы дальнейшая пошла первой
                N_rou_Active = 0;
                set_Default_Param_PPM (ppm_end);
                // N_ppm_Active was just set to 0, so the only difference is the index of add on an
                // empty list, which places the point the same either way.
                if (N_ppm_Active < 1 && auto_next) {// в конец
                    routes.get(N_rou_Active).ppms.add(ppm_end);
                } else {// за текущий
                    routes.get(N_rou_Active).ppms.add(N_ppm_Active, ppm_end);
                }
                // The +/- buttons are shown only while the route has fewer than two points.
                if (routes.get(N_rou_Active).ppms.size() < 2) {
                    iv_PPM_Plus.setVisibility(View.VISIBLE);
                    iv_PPM_Minus.setVisibility(View.VISIBLE);
                }
                routes.get(N_rou_Active).set_LZP (this);
            }
        } else {
            set_Default_Param_PPM (ppm_end);
            if (N_ppm_Active > 0 && !auto_next || !conec) {// за текущий
                routes.get(N_rou_Active).ppms.add(N_ppm_Active, ppm_end);
            } else {// в конец
                routes.get(N_rou_Active).ppms.add(ppm_end);
            }
            if (routes.get(N_rou_Active).ppms.size() < 2) {
                iv_PPM_Plus.setVisibility(View.VISIBLE);
                iv_PPM_Minus.setVisibility(View.VISIBLE);
            }
            routes.get(N_rou_Active).set_LZP (this);
        }
        set_Near_Target();
        setTitleText();
    }

    /**
     * Values missing from the preferences default to zero, or to hidden for the name.
     */
    public void set_Default_Param_PPM (PPM ppm) {
        ppm.V = Options.getFloat("PPM_default_V", 0);
        ppm.H = Options.getFloat("PPM_default_H", 0);
        ppm.Gt = Options.getFloat("PPM_default_Gt", 0);
        ppm.Kren = Options.getFloat("PPM_default_Kren", 0);
        ppm.Turn = Options.getInt("PPM_default_Turn", 0);
        ppm.vis_Name = Options.getBoolean("PPM_default_Vis_Name", false);
    }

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
                                myToast.make_Red(this, R.string.error_Create_Folder, Toast.LENGTH_SHORT).show();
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
                    myToast.make_Red(this, R.string.err_Save_Current_Route, Toast.LENGTH_SHORT).show();
                break;
            case 3: // Сохранить маршрут
                // Same precondition as command 2, written the other way round.
                if (gps_Map.ils_Route == null && (gps_Map.N_rou_Active < 0
                        || gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 1))
                    myToast.make_Red(this, R.string.err_Save_Current_Route, Toast.LENGTH_SHORT).show();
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
                                myToast.make_Red(this, R.string.error_Create_Folder, Toast.LENGTH_SHORT).show();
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

                // The name shows the time as the panel does: UTC, or local with the zone's offset.
                if (!bo_time_UTC) T_mc += TimeZone.getDefault().getRawOffset(); //Для формата часового пояса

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
                mapView.setMapOrientation((float) cur_K * (bo_sever ? 0 : -1));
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
                    myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_2), Toast.LENGTH_SHORT).show();
                } else {
                    n_Prolet_PPM = 3;
                    Options.edit().putString("lp_Prolet_PPM", "3").apply();
                    myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_4), Toast.LENGTH_SHORT).show();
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
                    myToast.make_Red(this, getString(R.string.err_Vkl_Multi_Routes), Toast.LENGTH_SHORT).show();
                break;
            case 66: // Режим пролета ППМ по кругу+
                switch (n_Prolet_PPM) {
                    case 0:
                        n_Prolet_PPM = 1;
                        Options.edit().putString("lp_Prolet_PPM", "1").apply();
                        myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_2), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        n_Prolet_PPM = 2;
                        Options.edit().putString("lp_Prolet_PPM", "2").apply();
                        myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_3), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        n_Prolet_PPM = 3;
                        Options.edit().putString("lp_Prolet_PPM", "3").apply();
                        myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_4), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        n_Prolet_PPM = 0;
                        Options.edit().putString("lp_Prolet_PPM", "0").apply();
                        myToast.make_Blue(this, getString(R.string.rb_auto_fly_ppm_1), Toast.LENGTH_SHORT).show();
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
                    myToast.make_Red(this, getString(R.string.hp_No_Act_HP), Toast.LENGTH_SHORT).show();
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
                // The auto wind is in m/s, the dialog takes km/h.
                frag_Dialog_Set_Veter.init(cur_Vet.get_Info(), cur_Vet.get_Az(), 3.6 * cur_Vet.get_U(), -1);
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
                    myToast.make_Red(this, R.string.track_Error_View, Toast.LENGTH_SHORT).show();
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
                    myToast.make_Green(this, R.string.add_PPM_End_true, Toast.LENGTH_SHORT).show();
                else
                    myToast.make_Green(this, R.string.add_PPM_End_false, Toast.LENGTH_SHORT).show();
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
                    myToast.make_Red(this, "Нет активного ППМ!\nДействие отменено.", Toast.LENGTH_SHORT).show();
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
                ixsavio.ras.FL_Tabl.show(this);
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
                    myToast.make_Red(this, R.string.track_Error_View, Toast.LENGTH_SHORT).show();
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
                            dist += gp.distanceTo(new GeoPoint(last_Lat, last_Lon));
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
                if(show_krest) myToast.make_Red(this, R.string.krest_On, Toast.LENGTH_SHORT).show();
                else myToast.make_Blue(this, R.string.krest_Off, Toast.LENGTH_SHORT).show();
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
                myToast.make_Blue(this, getResources().getStringArray(R.array.mode_ILS)[gps_Map.mode_ILS], Toast.LENGTH_SHORT).show();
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
