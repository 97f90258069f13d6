package ixsavio.gps;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.DBRun;
import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;

/**
 * The map as the pilot opens it from the main grid (command 0), offline, with GPS fixes fed
 * through Robolectric's location shadow. The map's static state left by earlier tests is cleared.
 * Test classes run it on a 480 × 800 screen (w480dp-h800dp-mdpi), the size of the screenshots.
 */
public class FlyMap {

    /** Fix times start here: 2023-11-14 22:13:20 UTC. */
    public static final long T0 = 1700000000000L;

    public static IxsaVio main;
    public static ActivityController<gps_Map> controller;

    /** Starts IxsaVio and its map; the settings given as key/value pairs are set first. */
    public static gps_Map open(Object... settings) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps_Map.zakrep.clear();
        gps_Map.routes.clear();
        gps_Map.touch_RWEs.clear();
        gps_Map.N_rou_Active = -1;
        gps_Map.N_ppm_Active = 0;
        gps_Map.ils_Route = null;
        gps_Map.dp_Route = null;
        gps_Map.hp_Route = null;
        gps_Map.R_Orbita = 0;
        gps_Map.bo_Lock_WP = null;
        gps_Map.ppm_end = new PPM();
        gps_Map.cur_W = gps_Map.cur_K = gps_Map.cur_H = gps_Map.dM = 0;
        gps_Map.cur_T_mc = 0;
        gps_Map.cur_GP = new org.osmdroid.util.GeoPoint(55.754, 37.620);
        gps_Map.simLoc = null;
        overlayInfo.w2 = overlayInfo.h2 = 0;
        gps_Map.nav_dbs = null;
        gps_Map.alt_dbs = null;
        gps_Map.bo_dbs = null;
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        android.content.SharedPreferences.Editor e = IxsaVio.Options.edit().putBoolean("cbp_GPS_Offline", true);
        for (int k = 0; k < settings.length; k += 2) {
            Object v = settings[k + 1];
            if (v instanceof Boolean) e.putBoolean((String) settings[k], (Boolean) v);
            else if (v instanceof Integer) e.putInt((String) settings[k], (Integer) v);
            else if (v instanceof Float) e.putFloat((String) settings[k], (Float) v);
            else if (v instanceof Long) e.putLong((String) settings[k], (Long) v);
            else e.putString((String) settings[k], String.valueOf(v));
        }
        e.commit();
        main.exe_Command(0);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(gps_Map.class, i).setup();
        // The map loads the databases of GPSMap in the background.
        DBRun.waitLoad(controller.get(), "frag_Dialog_Load_Objects");
        // The screen is drawn once, as on the device, before the first fix.
        IxsaVioTest.screenshot(controller.get(), "map_start");
        return controller.get();
    }

    /** One GPS fix at second s after T0: position, height m, ground speed m/s, track °, accuracy m. */
    public static void fix(gps_Map m, int s, double lat, double lon, double h, double w, double k, float acc) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(h);
        l.setSpeed((float) w);
        l.setBearing((float) k);
        l.setAccuracy(acc);
        l.setTime(T0 + s * 1000L);
        l.setElapsedRealtimeNanos(s * 1000000000L);
        Shadows.shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    /** A good fix (accuracy 5 m) at 1000 m. */
    public static void fix(gps_Map m, int s, double lat, double lon, double w, double k) {
        fix(m, s, lat, lon, 1000, w, k, 5f);
    }

    /** Draws the screen as the display does (the overlays fill the lists then), twice so the lists are laid out. */
    public static Bitmap draw(gps_Map m, String name) throws Exception {
        IxsaVioTest.screenshot(m, name);
        m.mapView.invalidate();
        m.scr_FL.invalidate();
        IxsaVioTest.screenshot(m, name);
        m.mapView.invalidate();
        m.scr_FL.invalidate();
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        View root = m.getWindow().getDecorView();
        root.draw(new Canvas(bmp));
        return bmp;
    }

    /** The dialog of the DialogFragment shown under that tag. */
    public static AlertDialog dialog(gps_Map m, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) m.getFragmentManager().findFragmentByTag(tag);
        if (d == null) throw new AssertionError(tag + " not shown");
        return (AlertDialog) d.getDialog();
    }

    /** Presses a button of a dialog; its listener runs from the main looper. */
    public static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The rows of the pin/ILS list, without their three-digit index. */
    public static String pins() {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < gps_Map.aa_ILS.getCount(); n++) sb.append(gps_Map.aa_ILS.getItem(n).substring(3)).append(" | ");
        return sb.toString().trim();
    }

    /** Initial great-circle bearing from 1 to 2, degrees 0..360. */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
                Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
        return (b + 360) % 360;
    }

    /** Great-circle distance in m on a sphere of 6378137 m (haversine). */
    public static double metres(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }
}
