package ixsavio.gps;

import static ixsavio.gps.MapRun.cell;
import static ixsavio.gps.MapRun.cellView;
import static ixsavio.gps.MapRun.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.GridView;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.ind_Panel;

/** The navigation panel, its controls, the volume keys, the menus and the info lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class gps_MapPanelTest {

    /**
     * Runs after every test, even a failing one, so that state held in gps_Map's static fields
     * (route, panel list, position) does not carry into the next test.
     */
    @After
    public void clearStatics() {
        MapRun.reset();
    }


    /**
     * Sphere radius in metres. Expected distances are worked out on this sphere so they match the
     * panel to the metre. For example, 0.1° of latitude is 6378137 · 0.1 · π/180 ≈ 11132 m.
     */
    private static final double EARTH = 6378137;

    /** Great-circle distance in metres (the sphere osmdroid uses). */
    static double dist(double la1, double lo1, double la2, double lo2) {
        // Haversine: a = sin²(Δφ/2) + cos φ1 · cos φ2 · sin²(Δλ/2), and the distance is 2R · asin
        // √a.
        double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2), dl = Math.toRadians(lo2 - lo1);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * EARTH * Math.asin(Math.sqrt(a));
    }

    /** Initial great-circle bearing in degrees 0..360. */
    static double bearing(double la1, double lo1, double la2, double lo2) {
        double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2), dl = Math.toRadians(lo2 - lo1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        // atan2 gives −180..180. Adding 360 and taking % 360 maps it to 0..360, so −4.2 becomes
        // 355.8.
        return (b + 360) % 360;
    }

    /** A route file of points "name lat lon" in the program's Routes folder. */
    static void route(String name, String... points) throws Exception {
        // A minimal GPX file with a single rte. Each point is split on single spaces into name,
        // lat and lon, so a name must not contain a space. lat and lon are written as given.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx><rte><name>r</name>\n");
        for (String p : points) {
            String[] s = p.split(" ");
            sb.append("<rtept lat=\"").append(s[1]).append("\" lon=\"").append(s[2]).append("\"><name>")
                    .append(s[0]).append("</name></rtept>\n");
        }
        File f = new File(IxsaVio.pathIxsaVio + "Routes" + File.separator + name);
        // Creates the Routes folder when it does not exist yet.
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(sb.append("</rte></gpx>\n").toString());
        }
    }

    static void tapCell(gps_Map m, int pos) throws InterruptedException {
        m.gv_GPS.performItemClick(cellView(m, pos), pos, pos);
        // Lets 400 ms of looper time pass so the tap's command has run before the caller checks
        // it. The double tap on cell 7 below is two clicks with no wait between them.
        MapRun.idle(400);
    }

    static void longTapCell(gps_Map m, int pos) {
        // Calls the item long-click listener directly with the cell's view and position.
        m.gv_GPS.getOnItemLongClickListener().onItemLongClick(m.gv_GPS, cellView(m, pos), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /** Loads the route from its file with the TRK cell's long tap (command 4) and picks its next point. */
    static void loadRoute(gps_Map m, String name) throws InterruptedException {
        longTapCell(m, 2);
        AlertDialog picker = MapRun.dialog(m, "frag_Dialog_Pick_File");
        android.widget.ListView lv = picker.findViewById(R.id.lv_PickFolder);
        // Picker rows are maps with the shown file name under "text". If no row matches, nothing
        // is clicked and the assertion below fails.
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (name.equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(p)).get("text")))
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
        ShadowLooper.idleMainLooper();
        assertEquals(0, gps_Map.N_rou_Active);
    }

    @Test
    public void panelShowsTheRouteLegFromTheFixes() throws Exception {
        MapRun.startWeb("cbp_GPS_UTC", true);
        route("r.gpx", "A 55.0 37.0", "B 55.1 37.0");
        gps_Map m = MapRun.openLocked();
        loadRoute(m, "r.gpx");
        // The route starts at point 0 (A). One press makes B the active point.
        MapRun.tap(m.iv_PPM_Plus); // leg A → B
        assertEquals(1, gps_Map.N_ppm_Active);
        // Fixes are one second apart and 0.0009° of latitude ≈ 100 m apart, matching 100 m/s on
        // track 0. The last fix is at 55.0218, about 638 m east of the track.
        for (int s = 0; s < 3; s++) fix(m, s, 55.02 + 0.0009 * s, 37.01, 100, 0, 1000);
        MapRun.pictureAfterTiles(m, "m9a_map_panel");

        double la = 55.0218, lo = 37.01;
        // d ≈ 8729 m, so the time to go is round(8729 / 100) = 87 s, shown as "0:01:27".
        double d = dist(la, lo, 55.1, 37.0), leg = dist(55.0, 37.0, 55.1, 37.0);
        // Desired track A → B, and the bearing to B from the aircraft.
        assertEquals("000.0°", cell("DTK").get("S"));
        // %05.1f pads to five characters, so 4.2 becomes "004.2". Here the bearing to B is about
        // 355.8°.
        assertEquals(String.format(Locale.ROOT, "%05.1f°", bearing(la, lo, 55.1, 37.0)), cell("DTK").get("V"));
        // Leg length, then the distance left to B (8.7 km, to the metre), in km.
        assertEquals(String.format(Locale.ROOT, "%.1f", leg / 1000), cell("D km").get("S"));
        assertEquals(String.format(Locale.ROOT, "%.3f", d / 1000), cell("D km").get("V"));
        // Time to go at 100 m/s, and the time of arrival after T0 + 2 s = 22:13:22 UTC.
        long go = Math.round(d / 100);
        assertEquals(String.format(Locale.ROOT, "0:%02d:%02d", go / 60, go % 60), cell("RTF").get("V"));
        // The hours are not reduced mod 24; the arrival time stays near 22:14:49.
        long eta = 22 * 3600 + 13 * 60 + 22 + go;
        assertEquals(String.format(Locale.ROOT, "%d:%02d:%02d", eta / 3600, eta / 60 % 60, eta % 60), cell("RTF").get("S"));
        // 100 m/s · 3.6 = 360 km/h.
        assertEquals("360", cell("GS").get("V"));
        assertEquals("000.0°", cell("TRK").get("V"));
        assertEquals("1000", cell("H m").get("V"));
    }

    @Test
    public void panelEditorPutsAnItemInAnotherCellAndItsCommandsGoWithIt() throws Exception {
        MapRun.startWeb();
        // The indicator panel editor (Settings → GPS → panel): tap cell 0, choose "Ground speed".
        ind_Panel ed = Robolectric.buildActivity(ind_Panel.class).setup().get();
        GridView gv = ed.findViewById(R.id.ind_gv_GPS);
        // The editor runs before openLocked, so the map opens with the changed panel.
        gv.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        ShadowLooper.idleMainLooper();

        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 50, 90, 500);
        fix(m, 1, 55.0, 37.0008, 50, 90, 500);
        assertEquals("GS km/h", gps_Map.listGPS.get(0).get("Z"));
        // 50 m/s · 3.6 = 180 km/h.
        assertEquals("180", gps_Map.listGPS.get(0).get("V"));
        // The cell where ground speed was shows nothing now, and time is gone from the panel.
        assertEquals("", gps_Map.listGPS.get(6).get("Z"));
        // String.valueOf turns a null "Z" into "null", so an empty cell does not throw here.
        for (java.util.Map<String, String> c : gps_Map.listGPS)
            assertFalse(String.valueOf(c.get("Z")).startsWith("RTF"));
        // A tap on cell 0 runs the ground speed cell's command (53, the flown path on/off).
        tapCell(m, 0);
        assertTrue(IxsaVio.Options.getBoolean("GPS_Path", false));
    }

    @Test
    public void tapsDoubleTapsAndLongTapsRunTheBoundCommands() throws Exception {
        // Only one binding is set here: the compass tap that zooms out below.
        MapRun.startWeb("control_short9", 35);
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 0, 0, 500);
        fix(m, 1, 55.0, 37.0, 0, 0, 500);
        // Cell 0, tap: command 36 turns the time cell from time-to-go first to arrival first.
        assertEquals("RTF", cell("RTF").get("Z"));
        tapCell(m, 0);
        assertEquals("ETA", gps_Map.listGPS.get(0).get("Z"));
        // Cell 4, long tap: command 54, UTC time; the time line follows at the next fix.
        longTapCell(m, 4);
        fix(m, 2, 55.0, 37.0, 0, 0, 500);
        assertEquals("S: 22:13:22", m.tv_Time.getText().toString());
        // Cell 7, double tap: command 23, the nearest objects.
        m.gv_GPS.performItemClick(cellView(m, 7), 7, 7);
        m.gv_GPS.performItemClick(cellView(m, 7), 7, 7);
        assertNotNull(MapRun.dialog(m, "frag_Dialog_Near_Obj"));
        // Compass, double tap: command 51, the heading tape, which moves the compass below it.
        MapRun.doubleTap(m.iv_Compas);
        // A top margin above 0 means the compass now sits below the heading tape.
        assertTrue(((android.widget.RelativeLayout.LayoutParams) m.iv_Compas.getLayoutParams()).topMargin > 0);
        // Compass, tap: bound to command 35 (zoom out) instead of north up.
        int z = m.mapView.getZoomLevel();
        MapRun.tap(m.iv_Compas);
        assertEquals(z - 1, m.mapView.getZoomLevel());
        // Satellites label, long tap: command 49, the map stays locked to the aircraft.
        m.tv_Sat.performLongClick();
        assertEquals(m.getString(R.string.GPS_Privyaz_Fix), MapRun.toast());
    }

    static void key(gps_Map m, int code, int repeats) {
        // Sends repeats + 1 key-downs with repeat counts 0..repeats, then a single key-up. All
        // events carry time 0, so only the repeat count tells a held key apart.
        for (int r = 0; r <= repeats; r++)
            m.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, r));
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void volumeKeysRunTheirShortAndLongCommandsAfterAMapTap() throws Exception {
        MapRun.startWeb("control_short25", 34, "control_long25", 35, "control_short26", 35);
        gps_Map m = MapRun.openLocked();
        int z = m.mapView.getZoomLevel();
        // A tap on the map first: its time must not count as key presses.
        MapRun.touch(m, 240, 400, 240, 400, 0);
        key(m, KeyEvent.KEYCODE_VOLUME_UP, 0);
        assertEquals(z + 1, m.mapView.getZoomLevel());
        key(m, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
        assertEquals(z, m.mapView.getZoomLevel());
        // Held: the sixth key-down runs the long command once; the release runs nothing more.
        key(m, KeyEvent.KEYCODE_VOLUME_UP, 8);
        assertEquals(z - 1, m.mapView.getZoomLevel());
        key(m, KeyEvent.KEYCODE_VOLUME_UP, 0);
        // Had the release after the long command also run the short one, the zoom would already be
        // back at z before this press.
        assertEquals(z, m.mapView.getZoomLevel());
    }

    @Test
    public void aVolumeKeyDuringATapLeavesItATapAndAHeldFingerOpensTheSimulator() throws Exception {
        MapRun.startWeb("control_short25", 45);
        gps_Map m = MapRun.openLocked();
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share the down time t and lie 100 ms apart, well under the 800 ms hold. The
        // volume key falls between them.
        m.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 240, 400, 0));
        key(m, KeyEvent.KEYCODE_VOLUME_UP, 0);
        m.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 240, 400, 0));
        ShadowLooper.idleMainLooper();
        assertNull(m.getFragmentManager().findFragmentByTag("frag_Dialog_Sim"));
        // Held for more than 800 ms: the map's long-press command, 31, the simulator.
        MapRun.touch(m, 240, 400, 240, 400, 900);
        assertNotNull(MapRun.dialog(m, "frag_Dialog_Sim"));
    }

    @Test
    public void mainMenuAndFastMenuRunTheirCommands() throws Exception {
        // Three commands, so list index 1 is command 35.
        MapRun.startWeb("com_Fast_Menu", "34,35,31");
        gps_Map m = MapRun.openLocked();
        // A tap on the info line opens the main menu (command 1).
        MapRun.tap(m.tv_Info);
        ShadowPopupMenu popup = Shadows.shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        assertTrue(popup.isShowing());
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_fast));
        ShadowLooper.idleMainLooper();
        // The fast menu lists the commands set for it; "Zoom out" runs command 35.
        AlertDialog f = MapRun.dialog(m, "frag_Dialog_Fast_Menu");
        android.widget.ListView lv = (android.widget.ListView) Shadows.shadowOf(f).getView();
        assertEquals(3, lv.getAdapter().getCount());
        String[] names = m.getResources().getStringArray(R.array.list_Commands);
        // The list shows names without their number. replaceFirst drops the first one- or
        // two-digit number that is followed by a dot.
        assertEquals(names[35].replaceFirst("\\d{1,2}\\.", ""), lv.getAdapter().getItem(1));
        int z = m.mapView.getZoomLevel();
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(z - 1, m.mapView.getZoomLevel());
        assertFalse(f.isShowing());
    }

    @Test
    public void infoLinesShowDeviationLevelAndTurnRadius() throws Exception {
        // The "30" is the bank angle used in the turn radius below.
        MapRun.startWeb("sw_GPS_Info_FL", true, "sw_GPS_Info_R", true, "et_GPS_Prolet_K", "30");
        route("r.gpx", "A 55.0 37.0", "B 55.1 37.0");
        gps_Map m = MapRun.openLocked();
        loadRoute(m, "r.gpx");
        MapRun.tap(m.iv_PPM_Plus);
        // East of the track A → B (right of it), flying north at 100 m/s, 3000 m.
        for (int s = 0; s < 3; s++) fix(m, s, 55.02 + 0.0009 * s, 37.01, 100, 0, 3000);
        double la = 55.0218, lo = 37.01;
        // Cross-track distance: the aircraft is right of the track, so the track lies to the left.
        double xt = Math.asin(Math.sin(dist(55.0, 37.0, la, lo) / EARTH)
                * Math.sin(Math.toRadians(bearing(55.0, 37.0, la, lo)))) * EARTH;
        assertEquals("←" + String.format(Locale.ROOT, "%.3f", xt / 1000) + "km", m.tv_LBU_L.getText().toString());
        assertEquals("", m.tv_LBU_R.getText().toString());
        // A tap on the deviation switches it to the angle to B, which lies to the left as well.
        MapRun.tap(m.tv_LBU_L);
        MapRun.draw(m);
        // The bearing to B of about 355.8° is 4.2° to the left, shown as "←004.2°".
        double toB = 360 - bearing(la, lo, 55.1, 37.0);
        assertEquals("←" + String.format(Locale.ROOT, "%05.1f°", toB), m.tv_LBU_L.getText().toString());
        assertEquals("", m.tv_LBU_R.getText().toString());
        // Flight level: 3000 m = 9843 ft; turn radius at 30° bank: 100²/(9.80665·tan 30°) m.
        assertEquals("098FL", m.tv_FL.getText().toString());
        // 10000 / 9.80665 / tan 30° ≈ 1766.2 m, shown as "1.766R".
        double r = 100 * 100 / 9.80665 / Math.tan(Math.toRadians(30));
        assertEquals(String.format(Locale.ROOT, "%.3fR", r / 1000), m.tv_R.getText().toString());
    }

    @Test
    public void windLineFromATurnOfFixes() throws Exception {
        MapRun.startWeb("auto_veter_On", true);
        gps_Map m = MapRun.openLocked();
        // Airspeed 50 m/s turning right 3°/s, in a wind of 10 m/s blowing to 90° (from the west).
        for (int s = 0; s < 12; s++) {
            double h = Math.toRadians(3 * s);
            // Ground velocity is the air velocity plus the wind. At s = 0 that is n = 50 and e =
            // 10, giving 50.99 m/s on 11.3°. The heading sweeps 0..33° over the twelve fixes.
            double n = 50 * Math.cos(h), e = 50 * Math.sin(h) + 10;
            double track = (Math.toDegrees(Math.atan2(e, n)) + 360) % 360;
            fix(m, s, 55.0, 37.0 + 0.001 * s, Math.hypot(n, e), track, 800);
        }
        assertEquals("90°/10", m.tv_Vet.getText().toString());
    }
}
