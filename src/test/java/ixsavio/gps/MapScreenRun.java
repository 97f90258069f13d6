package ixsavio.gps;

import static org.junit.Assert.assertNotNull;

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
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import webstandin.WebRedirect;

/**
 * The map screen as the pilot opens it: IxsaVio, main grid command 0, then the map; fixes come
 * through the phone's location service, tiles from the web stand-in.
 */
public class MapScreenRun {

    /** 2023-11-14 22:13:20 UTC. */
    public static final long T0 = 1700000000000L;
    public static IxsaVio main;

    /**
     * Clears the map state kept in statics, before a test and after it: a test that follows (of
     * this class or another) must not find a simulator flying, a variation or a fixed point.
     */
    public static void reset() {
        gps_Map.routes.clear();
        gps_Map.N_rou_Active = -1;
        gps_Map.N_ppm_Active = 0;
        gps_Map.ils_Route = gps_Map.dp_Route = gps_Map.hp_Route = null;
        gps_Map.nav_dbs = null;
        gps_Map.alt_dbs = null;
        gps_Map.cur_W = gps_Map.cur_K = gps_Map.cur_H = 0;
        gps_Map.cur_T_mc = 0;
        gps_Map.trk_cache = null;
        gps_Map.write_track = false;
        gps_Map.zakrep.clear();
        gps_Map.dM = gps_Map.dH = 0;
        gps_Map.GP_opor = null;
        gps_Map.bo_simTimer = false;
        gps_Map.bo_sever = false;
        gps_Map.bo_To_Fix = false;
        gps_Map.cur_Acc = 9999;
        gps_Map.cur_Vy = 0;
        gps_Map.H_rel = 9999;
        gps_Map.dist_Scr = 0;
        java.util.Arrays.fill(gps_Map.Vy, 0);
        gps_Map.xron_time = null;
        gps_Map.Tzad = -1;
        gps_Map.sTzad = gps_Map.s_dW = "";
        ixsavio.gps.dialogs.frag_Dialog_Tzad_PPM.mode = 0;
        gps_Map.N_ppm_Target = -1;
        gps_Map.R_Orbita = 0;
        gps_Map.bo_ILS = false;
        overlayRoute.D_last = 0;
    }

    /** Starts IxsaVio with these settings (key, value pairs) saved first. */
    public static IxsaVio start(Object... prefs) throws Exception {
        WebRedirect.install();
        // osmdroid reads its stored tiles (and offline map files) only while storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            Object v = prefs[i + 1];
            if (v instanceof Boolean) e.putBoolean((String) prefs[i], (Boolean) v);
            else if (v instanceof Integer) e.putInt((String) prefs[i], (Integer) v);
            else if (v instanceof Float) e.putFloat((String) prefs[i], (Float) v);
            else e.putString((String) prefs[i], String.valueOf(v));
        }
        e.commit();
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        return main;
    }

    /**
     * Taps the map cell of the main grid, opens the screen it starts and taps the position button,
     * which locks the map to the aircraft (a first start shows the map unlocked).
     */
    public static gps_Map map() throws InterruptedException {
        gps_Map m = open();
        tap(m.iv_To);
        return m;
    }

    /** Taps the map cell of the main grid and opens the screen it starts. */
    public static gps_Map open() {
        main.findViewById(R.id.iv_mainGrid_0).performClick();
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        gps_Map m = Robolectric.buildActivity(gps_Map.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return m;
    }

    /** The dialog shown with that title (AlertDialog.Builder dialogs the map makes itself). */
    public static AlertDialog shown(String title) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        throw new AssertionError("no dialog " + title);
    }

    /** A GPS fix at T0 + sec: position, ground speed m/s, track °, altitude m. */
    public static void fix(gps_Map m, double sec, double lat, double lon, double speed, double track, double alt) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed((float) speed);
        l.setBearing((float) track);
        l.setAltitude(alt);
        l.setAccuracy(5);
        l.setTime(T0 + Math.round(sec * 1000));
        l.setElapsedRealtimeNanos(Math.round(sec * 1e9));
        Shadows.shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
        draw(m);
    }

    /** Draws the map once, as the screen does (its overlays fill the info lines while drawing). */
    public static void draw(gps_Map m) {
        Bitmap b = Bitmap.createBitmap(m.mapView.getWidth(), m.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        m.mapView.draw(new Canvas(b));
        ShadowLooper.idleMainLooper();
    }

    /** Draws the screen while tiles arrive, then writes target/<name>.png. */
    public static void picture(gps_Map m, String name) throws Exception {
        for (int i = 0; i < 6; i++) {
            IxsaVioTest.screenshot(m, name);
            idle(300);
        }
        IxsaVioTest.screenshot(m, name);
    }

    /** Runs the main looper for about ms milliseconds of real time (background loaders, tile threads). */
    public static void idle(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 25) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper while the condition holds, at most a minute. */
    public static void waitWhile(BooleanSupplier busy) throws InterruptedException {
        for (int t = 0; t < 1200 && busy.getAsBoolean(); t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** A single tap on a button or label: the map tells it from a double tap after db_Tap (250 ms). */
    public static void tap(android.view.View v) throws InterruptedException {
        v.performClick();
        idle(400);
    }

    /** Two taps in quick succession. */
    public static void doubleTap(android.view.View v) {
        v.performClick();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger on the map: down, a move, up, held for ms. */
    public static void touch(gps_Map m, float x0, float y0, float x1, float y1, int ms) throws InterruptedException {
        long t = android.os.SystemClock.uptimeMillis();
        m.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        m.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        m.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
        if (ms > 0) Thread.sleep(ms);
        m.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150 + ms, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Drags the map with a finger from one point to another. */
    public static void drag(gps_Map m, float x0, float y0, float x1, float y1) throws InterruptedException {
        touch(m, x0, y0, x1, y1, 0);
    }

    /** The dialog the map shows under that tag. */
    public static AlertDialog dialog(gps_Map m, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) m.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", d);
        return (AlertDialog) d.getDialog();
    }

    /** Where a point shows on the map view: osmdroid projects it north up, then turns the canvas. */
    public static android.graphics.Point onScreen(gps_Map m, org.osmdroid.util.GeoPoint gp) {
        android.graphics.Point p = m.mapView.getProjection().toPixels(gp, null);
        double a = Math.toRadians(m.mapView.getMapOrientation());
        double cx = m.mapView.getWidth() / 2.0, cy = m.mapView.getHeight() / 2.0, dx = p.x - cx, dy = p.y - cy;
        return new android.graphics.Point((int) Math.round(cx + dx * Math.cos(a) - dy * Math.sin(a)),
                (int) Math.round(cy + dx * Math.sin(a) + dy * Math.cos(a)));
    }

    /** The panel cell whose label starts so: its label "Z", upper value "S" and lower value "V". */
    public static Map<String, String> cell(String label) {
        for (Map<String, String> c : gps_Map.listGPS)
            if (c.get("Z") != null && c.get("Z").startsWith(label)) return c;
        throw new AssertionError("no panel cell " + label + " in " + gps_Map.listGPS);
    }

    /** The text of the latest toast (myToast puts it in a TextView of its own view). */
    public static String toast() {
        android.view.View v = ShadowToast.getLatestToast().getView();
        if (v == null) return ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) ((android.view.ViewGroup) v).getChildAt(0)).getText().toString();
    }
}
