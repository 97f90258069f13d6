package ixsavio.gps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_Bomba;
import ixsavio.gps.dialogs.frag_Dialog_Desant_1;
import ixsavio.gps.dialogs.frag_Dialog_Desant_2;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.dialogs.frag_Dialog_Target_Point;

public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener,
        SensorEventListener, GPS_NMEAListener {
    public static GeoPoint GP_opor, cur_GP = new GeoPoint(55.754, 37.620);
    static SimpleAdapter sa_GPS;
    public static boolean[] bo_Airport;
    public static boolean bo_Time_OVP = true, bo_To_Fix = false;
    public static boolean bo_desant_1 = false, bo_desant_2 = false, bo_bomba = false, bo_tar_point = false;
    public static int dist_Scr;
    public static int N_ppm_Target = -1, N_rou_Active = -1;
    public static int day, month, year, useSats;
    public static int N_ppm_Active;
    public static int f_Time = 3;
    public static double T_PPM = -1;
    public static double cur_H;
    public static double cur_Acc = 9999.0d;
    public static Location simLoc;
    public static ROUTE ils_Route;
    public static SQLiteDatabase trk_cache;
    public static ArrayList<Map<String, String>> listGPS;
    public static ArrayList<SQLiteDatabase> nav_dbs;
    public static ArrayList<ROUTE> routes = new ArrayList<>();

    public MapView mapView;
    public TextView tv_Time;
    public ImageView iv_To;
    SharedPreferences Options;

    TextView tv_Sat, tv_Scale, tv_curK;
    ImageView iv_Mark, iv_Compas, iv_User;

    public Screen_FL scr_FL;

    frag_Dialog_Desant_1 f_d_Desant_1 = new frag_Dialog_Desant_1();
    frag_Dialog_Desant_2 f_d_Desant_2 = new frag_Dialog_Desant_2();
    frag_Dialog_Bomba f_d_Bomba = new frag_Dialog_Bomba();
    frag_Dialog_Target_Point f_d_Tar = new frag_Dialog_Target_Point();

    static public boolean write_track = false;
    int visSats = 0, bat_prc = 0;
    ForegroundColorSpan fcs_sat_vis = null, fcs_sat_work = null, fcs_sat_acc = null, fcs_bat = null;
    String st_ind = "ind";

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
}
