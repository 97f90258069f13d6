package ixsavio.gps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.bluetooth.EXT_GPS;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_AXP;
import ixsavio.pog.dialogs.frag_Dialog_GFS;

public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener,
                View.OnLongClickListener, SensorEventListener, GPS_NMEAListener {

    public static double D_PTP = 200;
    static double D_Sign_1, D_Sign_2, D_Sign_3, D_Sign_B_1, D_Sign_B_2, D_Sign_B_3, D_Sign_RWE_1, D_Sign_RWE_2, D_Sign_RWE_3;

    public static GeoPoint GP_opor;
    public static int N_ppm_Active;
    public static int N_rou_Active = -1;

    public static long auto_veter_T_act = 600000L, auto_veter_T_min = 15000L;

    public static double baro_To = 288.2;
    public static double cur_H, cur_K, cur_W, dP;
    public static long cur_Kr_route, cur_T_mc, cur_V_route;
    public static int d_fon = 1, d_fon2 = 2;
    public static int day, month, year;
    public static double default_V_route, default_kren;
    public static int f_Time = 3, f_Time_GPS = 3;
    public static ROUTE ils_Route;
    public static ArrayList<Map<String, String>> listGPS;
    public static double max_Acc = 21, max_kren_route = 85;
    public static int minZ_AP = 7, minZ_AW = 8, minZ_Area = 8, minZ_Lbl = 9, minZ_OBST = 11, minZ_PPM = 9, minZ_RWE = 12, minZ_Rou = 9, minZ_WP = 9;
    public static int mode_ILS, mode_OBST_Peleng;
    public static int n_Minute_S, n_Prolet_PPM;
    public static ArrayList<SQLiteDatabase> nav_dbs;
    public static int near_AP_D, near_AP_H, near_WP_D;
    public static int num_item_zakrep;
    public static int place_S = 50;
    static double sens_Path = 18;
    public static int size_Font_AP, size_Font_AW, size_Font_Area, size_Font_Label = 12, size_Font_Min_S, size_Font_PPM, size_Font_Time, size_Font_WP, size_Font_ZT;
    public static int size_Font_Route_IK = 12, size_Font_Route_MK = 12, size_Font_Route_S = 12;
    public static int track_Auto_W;
    public static SQLiteDatabase trk_cache;
    public static int type_H;
    public static int vibro_D, vibro_Mode;
    public static int warn_OBST_D, warn_OBST_dH;
    public static int width_A = 7, width_Act_PPM = 7, width_Frame = 1, width_LBP = 7, width_LFP = 7, width_LZP = 7, width_Label = 7, width_Path = 7;
    public static int len_Line_Min_S, width_Line_Min_S;
    public static int width_OBST_Peleng = 15;
    public static SQLiteDatabase xron_time;
    public static GeoPoint cur_GP = new GeoPoint(55.754, 37.62);

    public static boolean bo_Time_OVP = true, bo_Tzad_dW = true, bo_rotate = false, bo_GPS_switch_off = false,
            write_track = false, no_track_Sim = true, bo_sever = false, bo_invert = false,
            bo_path = false, bo_simTimer = false, OBST_Zakrep = true, bo_auto_vet = false, bo_auto_full = false, bo_auto_US = false,
            dVsj = true, scale_OSM = false, Wf_4rt = true, show_krest = false,
            bo_info_R = false, bo_info_BUR = false, bo_xron_PPM = true, bo_xron_GPS = false, bo_xron_Sim = false;

    public static double[] Vy = {0d, 0d, 0d, 0d, 0d, 0d};
    public static ArrayList<ROUTE> routes = new ArrayList<ROUTE>();
    public static AREA area_AXP = null;

    SharedPreferences Options;
    int auto_veter_Acc;
    int b_w2, b_h2;
    int b_size;

    Bitmap bmp_comp, bmp_comp_Fon, bmp_comp_Strel, bmp_comp_N, bmp_comp_R_red, bmp_comp_R_blue, bmp_comp_Blue, bmp_comp_A_rec, bmp_auto_Arrow, bmp_comp_Off;

    Calendar calendar;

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
        xron_Vzl_dt = Options.getInt("xron_Vzl_dt", 20);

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

        // With multiple routes disabled, only one route is kept: the active route, or the first
        // when the active index is above 0.
        if (!Options.getBoolean("route_Multi", false) && routes.size()>1){
            if (N_rou_Active>0) N_rou_Active=0;
            ROUTE rr = routes.get(N_rou_Active);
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
        // rotation.
        if (f_d_GFS != null && frag_Dialog_GFS.visible && !bo_rotate) {
            if (f_d_GFS.isAdded()) {
                f_d_GFS.dismiss();
            }
            f_d_GFS.show(getFragmentManager(), "frag_Dialog_GFS");
        }

        bo_activity = false;

        // bo_rotate is read earlier for the GPS start and the GFS dialog. It is cleared only at
        // the end so both checks still see the rotation.
        bo_rotate = false;
        mapView.invalidate();
    }

}
