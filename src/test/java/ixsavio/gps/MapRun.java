package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_Route_Hbez;
import ixsavio.gps.dialogs.frag_Dialog_Tzad_PPM;
import webstandin.WebRedirect;

/**
 * The moving map and route planning as the pilot reaches them: IxsaVio, the map cell of the main
 * grid (command 0) or the route files (command 1); fixes fed through the location service; the
 * screens' menus, buttons, rows and dialogs; navigation databases and files made for a test.
 * Test classes run it on a 480 × 800 screen (w480dp-h800dp-mdpi), the size of the screenshots.
 */
public class MapRun {

    /** 2023-11-14 22:13:20 UTC, the time of the first fix of every test. */
    public static final long T0 = 1700000000000L;
    /**
     * Seconds after T0 of the next fix(m, lat, lon, ...) call; reset sets it back to 0.
     */
    private static long fixes;
    public static IxsaVio main;
    /** The map's activity controller, to pause and resume it as leaving and coming back does. */
    public static ActivityController<gps_Map> controller;
    /** The route screen's activity controller, to destroy it as the system does once it finishes. */
    public static ActivityController<gps_Route> routeController;

    /**
     * Clears the map and route state kept in statics, before a test and after it: a test that follows
     * (of this class or another) must not find a simulator flying, a variation or a fixed point.
     */
    public static void reset() {
        gps_Map.routes.clear();
        // -1: no route is active.
        gps_Map.N_rou_Active = -1;
        gps_Map.N_ppm_Active = 0;
        gps_Map.N_ppm_Target = -1;
        gps_Map.ils_Route = gps_Map.dp_Route = gps_Map.hp_Route = null;
        gps_Map.zakrep.clear();
        gps_Map.trk_cache = gps_Map.trk_view = gps_Map.xron_time = null;
        gps_Map.write_track = false;
        gps_Map.nav_dbs = null;
        gps_Map.alt_dbs = null;
        gps_Map.bo_dbs = null;
        gps_Map.cur_W = gps_Map.cur_K = gps_Map.cur_H = 0;
        gps_Map.cur_T_mc = 0;
        gps_Map.cur_V_route = 0;
        gps_Map.cur_Acc = 9999;
        gps_Map.cur_Vy = 0;
        // Zeroes the whole history of climb rates, not just the current one.
        java.util.Arrays.fill(gps_Map.Vy, 0);
        gps_Map.H_rel = 9999;
        gps_Map.cur_GP = new GeoPoint(55.754, 37.620);
        gps_Map.simLoc = null;
        // The map centre is set ahead of the plane by the screen offset the last map drew with (another test's).
        gps_Map.dist_Scr = 0;
        gps_Map.bo_ILS = false;
        gps_Map.R_Orbita = 0;
        // Left on by tests of the simulator, of pins, of the panel: fixes would be dropped or moved.
        gps_Map.bo_simTimer = false;
        gps_Map.bo_To_Fix = false;
        gps_Map.bo_sever = false;
        gps_Map.dM = gps_Map.dH = 0;
        gps_Map.W_Label = 0;
        gps_Map.GP_opor = gps_Map.GP_NBP = gps_Map.GP_TNV = null;
        gps_Map.area_AXP = null;
        gps_Map.bo_desant_1 = gps_Map.bo_desant_2 = gps_Map.bo_bomba = gps_Map.bo_tar_point = false;
        gps_Map.pelengs.clear();
        gps_Map.touch_RWEs.clear();
        gps_Map.bo_Lock_WP = null;
        gps_Map.ppm_beg = new PPM();
        gps_Map.ppm_end = new PPM();
        gps_Map.Tzad = -1;
        gps_Map.sTzad = gps_Map.s_dW = "";
        frag_Dialog_Tzad_PPM.mode = 0;
        frag_Dialog_Route_Hbez.init(false);
        overlayRoute.D_last = 0;
        overlayInfo.w2 = overlayInfo.h2 = 0;
        // The next fix(m, lat, lon, ...) comes at T0 again.
        fixes = 0;
    }

    /** Starts IxsaVio for the moving map: the GPS on, the zoom the map saved last 11 (routes are drawn from zoom 9 on). */
    public static IxsaVio start() {
        // The GPS provider is switched on before the activity starts.
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return startWith("GPS_Map_Zoom", 11);
    }

    /**
     * Clears the state kept in statics and starts IxsaVio, location allowed, with the settings given
     * as key, value pairs saved first; after it the program's folders exist and files can be made in them.
     */
    public static IxsaVio startWith(Object... settings) {
        // Statics left by an earlier test would reach the new activity, so they are cleared before
        // it starts.
        reset();
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted beforehand, so the program does not stop to ask for it.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Settings come as key, value pairs; an odd count throws. A Double is saved as a string,
        // so float settings must be passed as Float.
        for (int i = 0; i < settings.length; i += 2) {
            String k = (String) settings[i];
            Object v = settings[i + 1];
            if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) e.putInt(k, (Integer) v);
            else if (v instanceof Float) e.putFloat(k, (Float) v);
            else if (v instanceof Long) e.putLong(k, (Long) v);
            else e.putString(k, String.valueOf(v));
        }
        // commit, not apply: the values must be on disk before IxsaVio reads them.
        e.commit();
        // setup runs create, start and resume, as the system does when a screen is shown.
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        return main;
    }

    /** startWith, the web stand-in answering the program's URLs (tiles, downloads) and storage mounted. */
    public static IxsaVio startWeb(Object... settings) throws Exception {
        WebRedirect.install();
        // osmdroid reads its stored tiles (and offline map files) only while storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return startWith(settings);
    }

    /** startWith, the map offline and centred at lat lon, zoom; the folder GPSMap made. */
    public static void startAt(double lat, double lon, int zoom) {
        // Spinners tell their listener of a selection on layout, as on a device (the dialogs read their fields then).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // lat and lon are cast to float, because a Double would be saved as a string.
        startWith("cbp_GPS_Offline", true, "GPS_Map_Lat", (float) lat, "GPS_Map_Lon", (float) lon, "GPS_Map_Zoom", zoom);
        // This comes after startWith, since gpsMap() builds on IxsaVio.pathIxsaVio.
        new File(gpsMap()).mkdirs();
    }

    /** Taps the map cell of the main grid and opens the screen it starts. */
    public static gps_Map open() {
        main.findViewById(R.id.iv_mainGrid_0).performClick();
        // Under Robolectric the click only records the intent; the test builds the activity from
        // it.
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(gps_Map.class, i).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Opens the map and taps the position button, which locks the map to the aircraft (a first
     * start shows the map unlocked).
     */
    public static gps_Map openLocked() throws InterruptedException {
        gps_Map m = open();
        tap(m.iv_To);
        return m;
    }

    /** Opens the map once it has loaded the databases of GPSMap (in the background). */
    public static gps_Map openLoaded() throws InterruptedException {
        gps_Map m = open();
        waitLoad(m, "frag_Dialog_Load_Objects");
        return m;
    }

    /** Starts IxsaVio offline with these settings and opens its map; the screen is drawn once, as on the device, before the first fix. */
    public static gps_Map openOffline(Object... settings) throws Exception {
        // The offline switch goes first, and the caller's pairs follow it.
        Object[] all = new Object[settings.length + 2];
        all[0] = "cbp_GPS_Offline";
        all[1] = true;
        System.arraycopy(settings, 0, all, 2, settings.length);
        startWith(all);
        gps_Map m = openLoaded();
        IxsaVioTest.screenshot(m, "map_start");
        return m;
    }

    /** Opens the map and centres it on the aircraft (command 44, the "to" button) after the first frame. */
    public static gps_Map map() {
        gps_Map m = open();
        draw(m);   // the first frame, which measures the screen for the overlays
        m.exe_Command(44);
        ShadowLooper.idleMainLooper();
        return m;
    }

    /** openOffline at zoom 11 with these settings, centred (command 44) on the plane flying north at 55.75, 37.60 (fixes 0-1). */
    public static gps_Map centred(Object... settings) throws Exception {
        Object[] all = new Object[settings.length + 2];
        all[0] = "GPS_Map_Zoom";
        all[1] = 11;
        System.arraycopy(settings, 0, all, 2, settings.length);
        gps_Map m = openOffline(all);
        // The two fixes lie 0.0005° (56 m) apart in one second, about the 60 m/s given, so the
        // track north agrees with the position.
        fixOnly(m, 0, 55.7495, 37.60, 60, 0);
        fixOnly(m, 1, 55.75, 37.60, 60, 0);
        m.exe_Command(44);
        return m;
    }

    /** A fix from the GPS: position, ground speed m/s, track °, altitude m; one second after the last. */
    public static void fix(gps_Map m, double lat, double lon, double speed, double track, double alt) {
        // Each call is one second after the last, counting from T0. Mixing these calls with the
        // ones that give sec can send time backwards.
        fixOnly(m, fixes++, lat, lon, speed, track, alt, 5f);
        last = draw(m);
    }

    /** A GPS fix at T0 + sec: position, ground speed m/s, track °, altitude m; the map is drawn after it. */
    public static void fix(gps_Map m, double sec, double lat, double lon, double speed, double track, double alt) {
        fixOnly(m, sec, lat, lon, speed, track, alt, 5f);
        draw(m);
    }

    /** A good GPS fix (accuracy 5 m) at 1000 m at T0 + sec, as fixOnly gives it. */
    public static void fixOnly(gps_Map m, double sec, double lat, double lon, double speed, double track) {
        fixOnly(m, sec, lat, lon, speed, track, 1000, 5f);
    }

    /**
     * A GPS fix at T0 + sec and nothing more (the test draws when it looks): position, ground speed
     * m/s, track °, altitude m, accuracy m.
     */
    public static void fixOnly(gps_Map m, double sec, double lat, double lon, double speed, double track, double alt, float acc) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed((float) speed);
        l.setBearing((float) track);
        l.setAltitude(alt);
        l.setAccuracy(acc);
        // The fix time and the elapsed-realtime stamp both come from sec, so the program's two
        // clocks agree.
        l.setTime(T0 + Math.round(sec * 1000));
        l.setElapsedRealtimeNanos(Math.round(sec * 1e9));
        Shadows.shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // The listener runs from the main looper, so the fix is handled before this returns.
        ShadowLooper.idleMainLooper();
    }

    private static Bitmap last;

    /** Draws the map once, as the screen does after each fix (its overlays follow the route and fill the info lines there). */
    public static Bitmap draw(gps_Map m) {
        // The map view must be laid out: createBitmap throws on a width or height of 0.
        Bitmap b = Bitmap.createBitmap(m.mapView.getWidth(), m.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The map scrolls over the world: its parent would draw it moved by the scroll.
        c.translate(-m.mapView.getScrollX(), -m.mapView.getScrollY());
        m.mapView.draw(c);
        ShadowLooper.idleMainLooper();
        return b;
    }

    /**
     * Draws the screen as the display does (the overlays fill the lists then), twice so the lists are
     * laid out; writes target/<name>.png and returns the screen.
     */
    public static Bitmap draw(gps_Map m, String name) throws Exception {
        IxsaVioTest.screenshot(m, name);
        m.mapView.invalidate();
        // The panel is invalidated together with the map, so the second shot shows lists filled by
        // the first draw.
        m.scr_FL.invalidate();
        IxsaVioTest.screenshot(m, name);
        m.mapView.invalidate();
        m.scr_FL.invalidate();
        // This is the fixed 480 × 800 screen the tests' qualifiers give.
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        View root = m.getWindow().getDecorView();
        root.draw(new Canvas(bmp));
        return bmp;
    }

    /** A fix (as fix does) and the frame of the map it leaves. */
    public static Bitmap frame(gps_Map m, double lat, double lon, double speed, double track, double alt) {
        fix(m, lat, lon, speed, track, alt);
        return last;
    }

    /** Pixels of the frame inside the rectangle for which the test holds. */
    public static int count(Bitmap b, int x0, int y0, int x1, int y1, java.util.function.IntPredicate colour) {
        int n = 0;
        // The rectangle is clipped to the bitmap; x1 and y1 are exclusive.
        for (int x = Math.max(0, x0); x < Math.min(b.getWidth(), x1); x++)
            for (int y = Math.max(0, y0); y < Math.min(b.getHeight(), y1); y++)
                if (colour.test(b.getPixel(x, y))) n++;
        return n;
    }

    /** Writes the screen as it is laid out to <cwd>/target/<name>.png, for a person to look at. */
    public static void picture(Activity a, String name) throws IOException {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws the screen while tiles arrive, then writes target/<name>.png. */
    public static void pictureAfterTiles(gps_Map m, String name) throws Exception {
        // Six shots 300 ms apart give the tile threads about 2 s to deliver before the last shot.
        for (int i = 0; i < 6; i++) {
            IxsaVioTest.screenshot(m, name);
            idle(300);
        }
        IxsaVioTest.screenshot(m, name);
    }

    /** Draws a dialog's window into target/<name>.png, for a person to look at. */
    public static void shot(Dialog d, String name) throws Exception {
        View root = d.getWindow().getDecorView();
        // The height is capped at 800 px. A layout of 0 px still gives a 1 px bitmap, since
        // createBitmap rejects 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        Bitmap bmp = Bitmap.createBitmap(480, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper for about ms milliseconds of real time (background loaders, tile threads). */
    public static void idle(int ms) throws InterruptedException {
        // Steps of 25 ms, so ms rounds up to the next 25; 0 or less does not wait.
        for (int t = 0; t < ms; t += 25) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper while the condition holds, at most a minute. */
    public static void waitWhile(BooleanSupplier busy) throws InterruptedException {
        // At most 1200 × 50 ms = 60 s. Running out of time does not fail the test; the assert that
        // follows does.
        for (int t = 0; t < 1200 && busy.getAsBoolean(); t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more pass, for the work posted when the condition ended.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while the loader's dialog shows under that tag (its loader works on a thread), at most a minute. */
    public static void waitLoad(Activity a, String tag) throws InterruptedException {
        // The pass first lets the loader's dialog be shown. A loader that never shows it ends the
        // wait at once.
        ShadowLooper.idleMainLooper();
        waitWhile(() -> {
            DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
            return d != null && d.getDialog() != null && d.getDialog().isShowing();
        });
    }

    /**
     * Lets threads work (an external receiver's reader) and the main looper's clock run 100 ms a step,
     * so the source's timer ticks, until the condition holds (at most 20 s).
     */
    public static void waitWithClock(BooleanSupplier done) throws InterruptedException {
        // 200 × 100 ms = 20 s of real time, and the looper's clock is moved 100 ms along with each
        // step.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Stops the map's external receiver and the NMEA stand-in process, where a test started them. */
    public static void stopReceiver(gps_Map m, Process standIn) {
        if (m != null && m.ext_GPS != null) m.ext_GPS.stop_GPS();
        if (standIn != null) standIn.destroy();
    }

    /** A single tap on a button or label: the map tells it from a double tap after db_Tap (250 ms). */
    public static void tap(View v) throws InterruptedException {
        v.performClick();
        // 400 ms is past db_Tap's 250 ms, so the map handles the single tap before this returns.
        idle(400);
    }

    /** Two taps in quick succession. */
    public static void doubleTap(View v) {
        // Both clicks come before the looper runs, so the second arrives within db_Tap.
        v.performClick();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger on the map: down, a move, up, held for ms. */
    public static void touch(gps_Map m, float x0, float y0, float x1, float y1, int ms) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        // The real sleep makes the hold measurable by the clock the map reads. The event times
        // alone do not.
        if (ms > 0) Thread.sleep(ms);
        // The up event is stamped 150 + ms after the down.
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150 + ms, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Drags the map with a finger from one point to another. */
    public static void drag(gps_Map m, float x0, float y0, float x1, float y1) throws InterruptedException {
        touch(m, x0, y0, x1, y1, 0);
    }

    /** A tap on the map at that point (north up), as the finger gives it. */
    public static void tap(gps_Map m, double lat, double lon) {
        // toPixels gives the north-up pixel; on a turned map it misses the point (onScreen turns
        // it).
        Point p = m.mapView.getProjection().toPixels(new GeoPoint(lat, lon), null);
        long t = SystemClock.uptimeMillis();
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        ShadowLooper.idleMainLooper();
        // The map takes a press longer than 800 ms (by the clock) for a long one, which opens the simulator:
        // a JVM still warming up can be that slow, so such a press is closed and made again.
        DialogFragment sim = (DialogFragment) m.getFragmentManager().findFragmentByTag("frag_Dialog_Sim");
        if (sim != null && sim.isAdded()) {
            sim.dismiss();
            ShadowLooper.idleMainLooper();
            // The tap is made again until no simulator dialog opens; a press that is always slow
            // would keep repeating.
            tap(m, lat, lon);
        }
    }

    /** Where a point shows on the map view: osmdroid projects it north up, then turns the canvas. */
    public static Point onScreen(gps_Map m, GeoPoint gp) {
        Point p = m.mapView.getProjection().toPixels(gp, null);
        double a = Math.toRadians(m.mapView.getMapOrientation());
        double cx = m.mapView.getWidth() / 2.0, cy = m.mapView.getHeight() / 2.0, dx = p.x - cx, dy = p.y - cy;
        // This turns the pixel about the view's centre by the map's orientation. At 90°, a point
        // 100 px right of centre shows 100 px below it.
        return new Point((int) Math.round(cx + dx * Math.cos(a) - dy * Math.sin(a)),
                (int) Math.round(cy + dx * Math.sin(a) + dy * Math.cos(a)));
    }

    /** Window pixel of a point of the map, as the map projects it (north up). */
    public static Point pixel(gps_Map m, double lat, double lon) {
        Point p = m.mapView.getProjection().toPixels(new GeoPoint(lat, lon), null);
        int[] at = new int[2];
        m.mapView.getLocationInWindow(at);
        // Adds the view's place in the window to the pixel of the view.
        p.offset(at[0], at[1]);
        return p;
    }

    /** Presses an item of the screen's menu (R.menu.gps_map, gps_route ...). */
    public static void menu(Activity a, int id) {
        Shadows.shadowOf(a).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /** The dialog the activity shows under that tag. */
    public static AlertDialog dialog(Activity a, String tag) {
        // Runs pending fragment transactions, so a dialog just shown can be found by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", d);
        // The cast fails when the fragment's dialog is not an AlertDialog.
        return (AlertDialog) d.getDialog();
    }

    /** The dialog shown with that title (AlertDialog.Builder dialogs the map makes itself). */
    public static AlertDialog shown(String title) {
        // The first dialog still showing with that exact title is returned.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        throw new AssertionError("no dialog " + title);
    }

    /** Presses a button of a dialog (AlertDialog.BUTTON_POSITIVE ...); its listener runs from the main looper. */
    public static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row of the file picker that shows that name. */
    public static void pick(AlertDialog picker, String name) {
        ListView lv = picker.findViewById(R.id.lv_PickFolder);
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(p)).get("text"))) {
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no file " + name);
    }

    /** The row of the picker list that shows that name, or null. */
    public static Map<?, ?> row(AlertDialog picker, String name) {
        ListView lv = picker.findViewById(R.id.lv_PickFolder);
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(p)).get("text")))
                return (Map<?, ?>) lv.getAdapter().getItem(p);
        return null;
    }

    /** Taps row k of a list dialog. */
    public static void pick(AlertDialog d, int k) {
        ListView lv = d.getListView();
        lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
        ShadowLooper.idleMainLooper();
    }

    /** The rows of a list dialog (the tap chooser), one "title | info" line each. */
    public static String items(AlertDialog d) {
        StringBuilder sb = new StringBuilder();
        ListView lv = d.getListView();
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(k);
            sb.append(row.get("Zag")).append(" | ").append(row.get("Inf")).append('\n');
        }
        return sb.toString();
    }

    /** The first view of that class under v (v itself included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, Class<T> c) {
        // Depth first, children in order, so the first match in layout order is returned.
        if (c.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                T t = find(((ViewGroup) v).getChildAt(k), c);
                if (t != null) return t;
            }
        return null;
    }

    /** The text of the latest toast (myToast puts it in a TextView of its own view). */
    public static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        // A toast without its own view is a plain one; its text comes from the shadow.
        if (v == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
    }

    /** The panel cell whose label starts so: its label "Z", upper value "S" and lower value "V". */
    public static Map<String, String> cell(String label) {
        for (Map<String, String> c : gps_Map.listGPS)
            if (c.get("Z") != null && c.get("Z").startsWith(label)) return c;
        throw new AssertionError("no panel cell " + label + " in " + gps_Map.listGPS);
    }

    /** The panel cell at that grid position, laid out as on the screen (480 px wide). */
    public static View cellView(gps_Map m, int pos) {
        // getChildAt gives only cells that have been laid out: a pos beyond those the 400 px allow
        // is null.
        m.gv_GPS.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        m.gv_GPS.layout(0, 0, 480, m.gv_GPS.getMeasuredHeight());
        return m.gv_GPS.getChildAt(pos);
    }

    /** The rows of the pin/ILS list, without their three-digit index. */
    public static String pins() {
        StringBuilder sb = new StringBuilder();
        // substring(3) drops the three-digit index each row starts with.
        for (int n = 0; n < gps_Map.aa_ILS.getCount(); n++) sb.append(gps_Map.aa_ILS.getItem(n).substring(3)).append(" | ");
        return sb.toString().trim();
    }

    public static String gpsMap() {
        return IxsaVio.pathIxsaVio + "GPSMap/";
    }

    /** GPSMap/<name>.pnd with the program's own tables (load_Objects.createDB), open for writing. */
    public static SQLiteDatabase db(String name) {
        return load_Objects.createDB(gpsMap() + name + ".pnd");
    }

    public static WP wp(String name, String type, double lat, double lon) {
        WP w = new WP();
        w.Name = name;
        w.Type = type;
        w.Usage = "BOTH";
        w.GP = new GeoPoint(lat, lon);
        return w;
    }

    /** Runway 09 threshold of the test airport UUMO; runway 27 is 2500 m east of it. */
    public static final double LAT = 55.70, LON09 = 37.48;
    /**
     * 2500 m east at 55.70 N is about 0.0399° of longitude, so THR27 lies near 37.5199 E.
     */
    public static final double[] THR27 = dest(LAT, LON09, 2500, 90);

    public static RWE rwe(String id, double lat, double lon, double ik, String info) {
        RWE r = new RWE();
        // MK equals IK, so the runway's magnetic and true courses are the same.
        r.iD = id; r.GP = new GeoPoint(lat, lon); r.IK = ik; r.MK = ik; r.L = 2500; r.UNG = "3.0"; r.Info = info;
        return r;
    }

    /** Airport UUMO at 55.70 N 37.50 E with runway 09/27 and the tower's frequency, in database mine. */
    public static void airport(SQLiteDatabase db) {
        AP a = new AP();
        a.iD = "UUMO"; a.Name = "Ostafyevo"; a.Town = "Moscow"; a.Type = "Civil";
        a.GP = new GeoPoint(LAT, 37.50);
        a.Com = "TWR: 118.100 (Tower)";
        a.show = 12;
        a.RWEs[0] = rwe("09", LAT, LON09, 90, "RWY09: L-2500m");
        a.RWEs[1] = rwe("27", THR27[0], THR27[1], 270, "RWY27: L-2500m");
        load_Objects.add_AP_to_DB(db, a, -1L);
    }

    /** A route of two points a1, a2 at that latitude, its legs worked out as the map does. */
    public static ROUTE route(gps_Map m, String a, double lat, double lon1, double lon2) {
        ROUTE r = new ROUTE();
        r.ppms = new ArrayList<>();
        for (double lon : new double[]{lon1, lon2}) {
            PPM p = new PPM();
            // The points are named a1 and a2, in the order of lon1 and lon2.
            p.Name = a + (r.ppms.size() + 1);
            p.GP = new GeoPoint(lat, lon);
            r.ppms.add(p);
        }
        // set_LZP works out the legs; without it the route has points but no legs.
        r.set_LZP(m);
        return r;
    }

    /** The object card a tap at that point opens; when several objects lie there, the first row of the chooser. */
    public static AlertDialog card(gps_Map m, double lat, double lon) {
        tap(m, lat, lon);
        // With no card shown, a chooser listed the objects, and its first row is tapped.
        if (m.getFragmentManager().findFragmentByTag("frag_Dialog_View_Obj") == null)
            pick((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), 0);
        return dialog(m, "frag_Dialog_View_Obj");
    }

    /** On the object card: the action list (tap on its label), then item k of it. */
    public static void choose(AlertDialog card, int k) {
        card.findViewById(R.id.tv_Action).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The action list's ListView is found in the decor view, whatever its layout.
        ListView lv = find(list.getWindow().getDecorView(), ListView.class);
        lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
        ShadowLooper.idleMainLooper();
    }

    /** On the object card: action k chosen from the list, then OK. */
    public static void act(AlertDialog card, int k) {
        choose(card, k);
        press(card, DialogInterface.BUTTON_POSITIVE);
    }

    /** The first column of the rows the query gives on GPSMap/<file>.pnd, joined with " | ". */
    public static String rows(String file, String sql) {
        // Opened read-only; a file that does not exist throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(gpsMap() + file + ".pnd", null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) sb.append(sb.length() > 0 ? " | " : "").append(c.getString(0));
        }
        db.close();
        return sb.toString();
    }

    /** The number in the first column of the first row the query gives on GPSMap/<file>.pnd. */
    public static double value(String file, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(gpsMap() + file + ".pnd", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            // An empty result has no first row, and getDouble then throws.
            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            db.close();
        }
    }

    /** Writes a file under the program's folder (IxsaVio.pathIxsaVio). */
    public static File write(String rel, String text) throws IOException {
        File f = new File(IxsaVio.pathIxsaVio + rel);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /** A, B due north 0.9° (100 187 m), C 1.58° east of B (96 690 m); wind at A, +5 °C at B. */
    public static final String[] ABC = {"A 55.75 37.62 200 1000 60 vet=100 u=10",
            "B 56.65 37.62 250 1500 80 th=5", "C 56.65 39.2 250 1500 80"};

    /**
     * A GPX route of points "name lat lon", or "name lat lon V(km/h) H(m) Gt(kg/h) tag=value..." with
     * the tags save_GPX writes (vet, u, th, hr_min, hr_max, dh, dh_pr, tar...).
     */
    public static String gpx(String... points) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx><rte><name>r</name>\n");
        for (String p : points) {
            // Fields are split on single spaces. With more than three fields there must be at
            // least six, or s[5] throws.
            String[] s = p.split(" ");
            sb.append("<rtept lat=\"").append(s[1]).append("\" lon=\"").append(s[2]).append("\">")
                    .append("<name>").append(s[0]).append("</name>");
            if (s.length > 3)
                sb.append("<speed>").append(Double.parseDouble(s[3]) / 3.6).append("</speed>")
                        .append("<ele>").append(s[4]).append("</ele><gt>").append(s[5]).append("</gt>");
            for (int i = 6; i < s.length; i++) {
                // A tag's value ends at its first "=".
                String[] kv = s[i].split("=");
                sb.append("<").append(kv[0]).append(">").append(kv[1]).append("</").append(kv[0]).append(">");
            }
            sb.append("</rtept>\n");
        }
        return sb.append("</rte></gpx>\n").toString();
    }

    /** The heights of a terrain grid, by latitude and longitude of a cell's centre (m). */
    public interface Terrain {
        int h(double lat, double lon);
    }

    /** Writes GPSMap/<name>.pna as convert_ASC does: ncols, nrows, lat and lon of the south-west corner, step (doubles), then the rows from north to south (shorts). */
    public static void pna(String name, double latMin, double lonMin, double step, int cols, int rows, Terrain t) throws IOException {
        File f = new File(IxsaVio.pathIxsaVio + "GPSMap/" + name + ".pna");
        f.getParentFile().mkdirs();
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(new FileOutputStream(f)))) {
            // The header is five doubles, the counts included. readers expect the layout
            // convert_ASC writes.
            out.writeDouble(cols);
            out.writeDouble(rows);
            out.writeDouble(latMin);
            out.writeDouble(lonMin);
            out.writeDouble(step);
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++)
                    out.writeShort(t.h(latMin + (rows - r - 0.5) * step, lonMin + (c + 0.5) * step));
        }
    }

    /** Grid command 1: the route files; the one named is picked and opens in gps_Route. */
    public static gps_Route openRoute(String name) {
        main.exe_Command(1);
        pick(dialog(main, "frag_Dialog_Pick_File"), name);
        return routeStarted(main);
    }

    /** The gps_Route the activity started last, set up as the system does. */
    public static gps_Route routeStarted(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull("gps_Route not started", i);
        // The next started activity must be gps_Route, or the test fails here.
        assertEquals(gps_Route.class.getName(), i.getComponent().getClassName());
        routeController = Robolectric.buildActivity(gps_Route.class, i).setup();
        try {
            waitLoad(routeController.get(), "frag_Dialog_Load_Objects");   // the databases, when the map has not loaded them
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return routeController.get();
    }

    /** Long-presses the row of point pos and chooses the item of its context menu (gps_route_cm). */
    public static void context(gps_Route r, int pos, int id) {
        View row = rowView(r, pos);
        // Robolectric shows the context menu as a dialog, which is taken as the latest dialog.
        r.lvR.showContextMenuForChild(row);
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Items are matched by their title string, because the dialog's list holds titles, not
        // ids.
        String title = r.getString(titleOf(id));
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no item " + title);
    }

    /**
     * Maps a context-menu id to the title its item shows; an id not listed fails.
     */
    private static int titleOf(int id) {
        if (id == R.id.menu_edit) return R.string.st_Edit;
        if (id == R.id.menu_up) return R.string.menu_up;
        if (id == R.id.menu_down) return R.string.menu_down;
        if (id == R.id.menu_begin) return R.string.menu_begin;
        if (id == R.id.menu_end) return R.string.menu_end;
        if (id == R.id.menu_target) return R.string.menu_target;
        if (id == R.id.menu_fly_data) return R.string.menu_fly_data;
        if (id == R.id.menu_ppm_data) return R.string.menu_ppm_data;
        if (id == R.id.menu_ins_ppm) return R.string.menu_ins_ppm;
        if (id == R.id.menu_del) return R.string.st_Del;
        throw new AssertionError("unknown item");
    }

    /** The view of the row of point pos, as the list lays it out. */
    public static View rowView(gps_Route r, int pos) {
        ListView lv = r.lvR;
        View root = r.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A full 480 × 800 layout makes the list create its row views. A row off the screen has
        // none, and the assert names it.
        root.layout(0, 0, 480, 800);
        View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        assertNotNull("no row " + pos, v);
        return v;
    }

    /** The texts the row of point pos shows: its title, given data and answer, one per line group. */
    public static String row(gps_Route r, int pos) {
        View v = rowView(r, pos);
        return text(v, R.id.tv_PPM) + "\n" + text(v, R.id.tv_Dano) + "\n" + text(v, R.id.tv_Otvet);
    }

    public static String text(View v, int id) {
        TextView tv = v.findViewById(id);
        // A hidden field counts as empty text.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    /** The point d metres from lat lon on bearing brg, on the sphere of 6378137 m. */
    public static double[] dest(double lat, double lon, double d, double brg) {
        // a is the angular distance. The sphere's radius, 6378137 m, is the WGS 84 equatorial one,
        // the same as in metres().
        double f = Math.toRadians(lat), l = Math.toRadians(lon), b = Math.toRadians(brg), a = d / 6378137;
        double f2 = Math.asin(Math.sin(f) * Math.cos(a) + Math.cos(f) * Math.sin(a) * Math.cos(b));
        double l2 = l + Math.atan2(Math.sin(b) * Math.sin(a) * Math.cos(f), Math.cos(a) - Math.sin(f) * Math.sin(f2));
        return new double[]{Math.toDegrees(f2), Math.toDegrees(l2)};
    }

    /** Initial great-circle bearing from 1 to 2, degrees 0..360. */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
                Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
        // atan2 gives -180..180; adding 360 and taking the rest maps -90 to 270.
        return (b + 360) % 360;
    }

    /** Great-circle distance in m on a sphere of 6378137 m (haversine). */
    public static double metres(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
        // 0.9° of latitude gives 2 × 6378137 × 0.007854 = 100 187 m.
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }
}
