package ixsavio.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_table_GPS;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;

public class gps_Map extends Activity implements LocationListener,GPS_ChangeLocationListener, View.OnLongClickListener, SensorEventListener , GPS_NMEAListener {

    public static int N_rou_Active = -1;
    public static int N_ppm_Active = 0;
    public static GeoPoint cur_GP = new GeoPoint(55.754,37.62);
    public static double dM = 0.0;
    public ImageView iv_PPM_Plus;
    public ImageView iv_PPM_Minus;
    public static int day;
    public static int month;
    public static int year;

    Vibrator vibrator;
    long[] vibro_pattern;
    public static ArrayList<ROUTE> routes = new ArrayList<ROUTE>();
    public static PPM ppm_beg = new PPM();
    public static PPM ppm_end = new PPM();
    public static ROUTE ils_Route;
    public static ROUTE dp_Route;
    public static Location simLoc;
    SharedPreferences Options;

    public RandomAccessFile raf_dm;
    public int step_dm;
    public boolean check_file_dM = false;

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




}
