package ixsavio.gps;

import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_Tzad_PPM;

/**
 * The moving map as the pilot reaches it: IxsaVio, grid command 0, the map centred on the
 * aircraft; fixes fed through the location service; files the program reads made for a test.
 */
public class MapRun {

    /** 2023-11-14 22:13:20 UTC, the time of the first fix of every test. */
    public static final long T0 = 1700000000000L;
    private static long fixes;
    public static IxsaVio main;
    /** The map's activity controller, to pause and resume it as leaving and coming back does. */
    public static org.robolectric.android.controller.ActivityController<gps_Map> controller;

    /** Clears the map state kept in statics, which a test before may have left. */
    public static void reset() {
        gps_Map.routes.clear();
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
        gps_Map.ppm_beg = new PPM();
        gps_Map.ppm_end = new PPM();
        gps_Map.Tzad = -1;
        gps_Map.sTzad = gps_Map.s_dW = "";
        frag_Dialog_Tzad_PPM.mode = 0;
        overlayRoute.D_last = 0;
        fixes = 0;
    }

    /** Starts IxsaVio; after it the program's folders exist and files can be made in them. */
    public static IxsaVio start() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The zoom the map saved last time it closed: routes are drawn from zoom 9 on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("GPS_Map_Zoom", 11).commit();
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        return main;
    }

    /** Opens the map with grid command 0 and centres it on the aircraft (command 44, the "to" button). */
    public static gps_Map map() {
        main.exe_Command(0);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(gps_Map.class, i).setup();
        gps_Map m = controller.get();
        ShadowLooper.idleMainLooper();
        draw(m);   // the first frame, which measures the screen for the overlays
        m.exe_Command(44);
        ShadowLooper.idleMainLooper();
        return m;
    }

    /** A fix from the GPS: position, ground speed m/s, track °, altitude m; one second after the last. */
    public static void fix(gps_Map m, double lat, double lon, double speed, double track, double alt) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed((float) speed);
        l.setBearing((float) track);
        l.setAltitude(alt);
        l.setAccuracy(5);
        l.setTime(T0 + fixes * 1000L);
        l.setElapsedRealtimeNanos(fixes * 1000000000L);
        fixes++;
        Shadows.shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
        last = draw(m);
    }

    private static Bitmap last;

    /** Draws the map once, as the screen does after each fix (the overlays follow the route there). */
    public static Bitmap draw(gps_Map m) {
        Bitmap b = Bitmap.createBitmap(m.mapView.getWidth(), m.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The map scrolls over the world: its parent would draw it moved by the scroll.
        c.translate(-m.mapView.getScrollX(), -m.mapView.getScrollY());
        m.mapView.draw(c);
        ShadowLooper.idleMainLooper();
        return b;
    }

    /** A fix (as fix does) and the frame of the map it leaves. */
    public static Bitmap frame(gps_Map m, double lat, double lon, double speed, double track, double alt) {
        fix(m, lat, lon, speed, track, alt);
        return last;
    }

    /** Pixels of the frame inside the rectangle for which the test holds. */
    public static int count(Bitmap b, int x0, int y0, int x1, int y1, java.util.function.IntPredicate colour) {
        int n = 0;
        for (int x = Math.max(0, x0); x < Math.min(b.getWidth(), x1); x++)
            for (int y = Math.max(0, y0); y < Math.min(b.getHeight(), y1); y++)
                if (colour.test(b.getPixel(x, y))) n++;
        return n;
    }

    /** Writes the screen as it is laid out to <cwd>/target/<name>.png, for a person to look at. */
    public static void picture(Activity a, String name) throws IOException {
        android.view.View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Presses a menu item of the map (R.menu.gps_map). */
    public static void menu(gps_Map m, int id) {
        Shadows.shadowOf(m).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /** The dialog the activity shows under that tag. */
    public static AlertDialog dialog(Activity a, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", d);
        return (AlertDialog) d.getDialog();
    }

    /** Taps the row of the file picker that shows that name. */
    public static void pick(AlertDialog picker, String name) {
        android.widget.ListView lv = picker.findViewById(R.id.lv_PickFolder);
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
        android.widget.ListView lv = picker.findViewById(R.id.lv_PickFolder);
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(p)).get("text")))
                return (Map<?, ?>) lv.getAdapter().getItem(p);
        return null;
    }

    /** Runs the main looper while the progress dialog of a loader shows under that tag, at most a minute. */
    public static void waitLoad(Activity a, String tag) throws InterruptedException {
        for (int t = 0; t < 1200; t++) {
            DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
            if (d == null || d.getDialog() == null || !d.getDialog().isShowing()) break;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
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

    /** A GPX route of points given as "name lat lon" strings. */
    public static String gpx(String... points) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx><rte><name>r</name>\n");
        for (String p : points) {
            String[] s = p.split(" ");
            sb.append("<rtept lat=\"").append(s[1]).append("\" lon=\"").append(s[2]).append("\"><name>")
                    .append(s[0]).append("</name></rtept>\n");
        }
        return sb.append("</rte></gpx>\n").toString();
    }

    /** The panel cell whose label starts so (its "Z" label, "S" upper and "V" lower value). */
    public static Map<String, String> cell(String label) {
        for (Map<String, String> c : gps_Map.listGPS)
            if (c.get("Z") != null && c.get("Z").startsWith(label)) return c;
        throw new AssertionError("no panel cell " + label + " in " + gps_Map.listGPS);
    }

    /** The text of the latest toast (myToast puts it in a TextView of its own view). */
    public static String toast() {
        android.view.View v = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        if (v == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) ((android.view.ViewGroup) v).getChildAt(0)).getText().toString();
    }
}
