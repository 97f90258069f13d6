package ixsavio.gps;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import java.util.ArrayList;
import org.osmdroid.views.MapView;
import ixsavio.base.Options;
import ixsavio.gps.bluetooth.EXT_GPS;
import ixsavio.gps.bluetooth.EXT_Location;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_Sputnik;

public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener, SensorEventListener, GPS_NMEAListener {

    public static double dP, cur_P, Po = 1013.25d, cur_H_bar;
    public static double baro_To = 288.2d;
    public static int useSats, type_H;
    public static Location simLoc;

    SharedPreferences Options;
    GridView gv_GPS;
    public MapView mapView;
    View decorView;
    public Screen_FL scr_FL;
    public ImageView iv_To;
    public static long last_T;
    frag_Dialog_Sputnik f_d_Sputnik = new frag_Dialog_Sputnik();
    public EXT_GPS ext_GPS = null;

    public static boolean bo_simTimer = false;

    int visSats = 0;
    float sens_P = 0.1f;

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

}
