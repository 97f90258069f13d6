package ixsavio.gps;

import static ixsavio.gps.MapRun.gpsMap;
import static ixsavio.gps.MapRun.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.DBRun;
import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import ixsavio.base.navDB;

/** The map uses what the databases hold: it loads them, draws and finds their objects, and reads terrain heights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavDBMapTest {

    /**
     * This field is static so a test can close the map that openMap opened and open it again.
     */
    private static ActivityController<gps_Map> map;

    /**
     * The first drawing of the map fixes its screen centre (for the size it is drawn at, here 480×800)
     * for the whole JVM: each test here, and each test after them, starts from none.
     */
    @Before
    @After
    public void forgetTheScreen() {
        // The reset runs both before and after each test, so a centre fixed here does not reach
        // later test classes.
        overlayInfo.w2 = overlayInfo.h2 = 0;
        gps_Map.dist_Scr = 0;
    }

    /** Opens the map from IxsaVio (grid command 0); it loads the databases of GPSMap. Offline: no tiles. */
    private static gps_Map openMap() throws Exception {
        // Offline means no tiles are drawn, so pixel checks see only the overlays.
        IxsaVio.Options.edit().putBoolean("cbp_GPS_Offline", true).apply();
        DBRun.main.findViewById(R.id.iv_mainGrid_0).performClick();
        Intent i = Shadows.shadowOf(DBRun.main).getNextStartedActivity();
        map = Robolectric.buildActivity(gps_Map.class, i).setup();
        MapRun.waitLoad(map.get(), "frag_Dialog_Load_Objects");
        return map.get();
    }

    /** Draws the map screen at 480×800 (as IxsaVioTest.screenshot does) and returns the picture. */
    private static Bitmap draw(gps_Map m, String name) throws Exception {
        IxsaVioTest.screenshot(m, name);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        m.getWindow().getDecorView().draw(new Canvas(bmp));
        return bmp;
    }

    @Test
    public void mapDrawsAndTapFindsTheAirportOfADatabase() throws Exception {
        DBRun.open();
        DBRun.makeDB("mine", "UUMO", 55.70, 37.50, null, 0, 0);
        gps_Map m = openMap();
        Bitmap bmp = draw(m, "navdb_map_airport");
        // overlayObj writes the code in magenta above the airport.
        Point p = pixel(m, 55.70, 37.50);
        int magenta = 0;
        // This scans a 60 × 30 px box just above the airport. More than 10 opaque magenta pixels
        // are required, so stray matches do not count.
        for (int x = p.x - 30; x < p.x + 30; x++)
            for (int y = p.y - 30; y < p.y; y++)
                if (bmp.getPixel(x, y) == 0xFFFF00FF) magenta++;
        assertTrue("code not drawn", magenta > 10);
        // A tap on it finds it and shows its card, titled with its distance from the plane (9.6 km).
        Point q = m.mapView.getProjection().toPixels(new GeoPoint(55.70, 37.50), null);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, q.x, q.y, 0));
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, q.x, q.y, 0));
        AlertDialog card = MapRun.dialog(m, "frag_Dialog_View_Obj");
        String title = String.valueOf(Shadows.shadowOf(card).getTitle());
        // 9.6 km is shown rounded as 10km.
        assertTrue(title, title.startsWith("UUMO Name ") && title.endsWith(", 10km"));
    }

    /**
     * Two databases: mine (airport UUMO, waypoint ABC), two (airports UUBW, UUFA). From the plane's
     * start (55.754° N 37.62° E) they lie 9.6, 7.2, 40.1 and 128.3 km away (haversine, R = 6378137 m).
     */
    private static gps_Map mapWithTwoDatabases() throws Exception {
        DBRun.open();
        DBRun.makeDB("mine", "UUMO", 55.70, 37.50, "ABC", 55.80, 37.70);
        DBRun.makeDB("two", "UUBW", 55.553, 38.150, null, 0, 0);
        SQLiteDatabase two = SQLiteDatabase.openDatabase(gpsMap() + "two.pnd", null, 0);
        load_Objects.add_AP_to_DB(two, far(), -1L);
        two.close();
        return openMap();
    }

    private static AP far() {
        AP a = new AP();
        a.iD = "UUFA"; a.Name = "UUFA Name"; a.Town = "Town"; a.Type = "CIV";
        a.GP = new GeoPoint(56.90, 37.40);
        return a;
    }

    private static String rows(ListAdapter ad, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < ad.getCount(); k++) {
            Map<?, ?> row = (Map<?, ?>) ad.getItem(k);
            for (String key : keys) sb.append(row.get(key)).append(' ');
            sb.append("| ");
        }
        return sb.toString().trim();
    }

    @Test
    public void findListsTheObjectsWhoseNameBegins() throws Exception {
        gps_Map m = mapWithTwoDatabases();
        m.exe_Command(22);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Find");
        AutoCompleteTextView actv = d.findViewById(R.id.actv_GPS_Find);
        // The characters are appended one at a time, as typing would send them.
        actv.append("U");
        actv.append("U");
        String got = rows(actv.getAdapter(), "Zag", "MK");
        // Airports of both databases (in the order the databases were found), with the distance from the plane; not the waypoint ABC.
        assertEquals(got, 3, actv.getAdapter().getCount());
        assertTrue(got, got.matches(".*UUMO UUMO Name Town \\d+°/10km \\|.*"));
        assertTrue(got, got.matches(".*UUBW UUBW Name Town \\d+°/40km \\| UUFA UUFA Name Town \\d+°/128km \\|.*"));
        // The field is cleared so the next prefix starts from empty.
        actv.setText("");
        actv.append("A");
        actv.append("B");
        assertEquals("ABC |", rows(actv.getAdapter(), "Zag"));
    }

    @Test
    public void nearListsTheObjectsWithinTheRadiusByDistance() throws Exception {
        gps_Map m = mapWithTwoDatabases();
        m.exe_Command(23);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Near_Obj");
        ListView ap = d.findViewById(R.id.tab_AP);
        // The default radius is 100 km.
        assertEquals("100", ((EditText) d.findViewById(R.id.et_R)).getText().toString());
        // The 100 km default leaves out UUFA at 128 km.
        assertTrue(rows(ap.getAdapter(), "Zag", "MK"), rows(ap.getAdapter(), "Zag", "MK").matches("UUMO \\d+°/10km \\| UUBW \\d+°/40km \\|"));
        assertEquals("ABC |", rows(((ListView) d.findViewById(R.id.tab_WP)).getAdapter(), "Zag"));
        ((EditText) d.findViewById(R.id.et_R)).setText("150");
        d.findViewById(R.id.bt_Find).performClick();
        assertEquals("UUMO | UUBW | UUFA |", rows(ap.getAdapter(), "Zag"));
        // The radius is stored in metres: 150 km is 150000.
        assertEquals(150000L, IxsaVio.Options.getLong("near_Obj_R", 0));
        close(d);
    }

    /** Closes a dialog by its Close button (the near-objects list then stops taking messages). */
    private static void close(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The looper is idled so the work the click posted runs before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDatabaseSwitchedOffStaysOffWhenTheMapLoadsAgain() throws Exception {
        gps_Map m = mapWithTwoDatabases();
        // Map → show objects → databases: uncheck two.pnd; then leave the map and open it again.
        m.exe_Command(29);
        ListView dbs = MapRun.dialog(m, "frag_Dialog_Show_Obj").findViewById(R.id.tab_DB);
        for (int p = 0; p < dbs.getCount(); p++)
            if ("two.pnd".equals(dbs.getItemAtPosition(p))) dbs.performItemClick(null, p, p);
        // The first map is destroyed so openMap builds a new one that loads the databases again.
        map.pause().stop().destroy();
        m = openMap();
        m.exe_Command(23);
        AlertDialog near = MapRun.dialog(m, "frag_Dialog_Near_Obj");
        // Only UUMO remains because two.pnd is off; ABC is a waypoint and shows on the other tab.
        assertEquals("UUMO |", rows(((ListView) near.findViewById(R.id.tab_AP)).getAdapter(), "Zag"));
        close(near);
    }

    /** GPSMap/<name>.pna: cols × rows cells of size degrees, south-west corner lat0 lon0, heights h(row from the north, column). */
    private static void makePna(String name, int cols, int rows, double lat0, double lon0, double size,
                                java.util.function.IntBinaryOperator h) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(gpsMap() + name + ".pna"))) {
            // The header is five doubles, followed by one short per cell, row by row from the
            // north.
            for (double v : new double[]{cols, rows, lat0, lon0, size}) out.writeDouble(v);
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++) out.writeShort(h.applyAsInt(r, c));
        }
    }

    @Test
    public void mapReadsTheTerrainHeightUnderThePlane() throws Exception {
        DBRun.open();
        // 20 × 10 cells of 0.5° from 52° N 30° E: the cell of row r (from the north), column c is 100·r + c metres high.
        makePna("relief", 20, 10, 52, 30, 0.5, (r, c) -> 100 * r + c);
        gps_Map m = openMap();
        draw(m, "navdb_map_relief");
        // Without a fix the plane is where the map's crosshair is; the height above the ground at height 0 is minus the cell's.
        double lat = gps_Map.cur_GP.getLatitude(), lon = gps_Map.cur_GP.getLongitude();
        // The file spans 10 rows of 0.5°, so its north edge is 57° N and rows count down from
        // there. For example, 55.754° N 37.62° E gives r = 2 and c = 15, a cell 215 m high.
        int r = (int) Math.floor((57 - lat) / 0.5), c = (int) Math.floor((lon - 30) / 0.5);
        assertEquals(-(100 * r + c), gps_Map.H_rel, 0);
    }

    @Test
    public void terrainColouringFollowsTheElevationSettings() throws Exception {
        DBRun.open();
        // West of 38° E the ground is 1000 m below sea level, east of it 500 m above (the plane is at height 0).
        makePna("relief", 2, 1, 50, 30, 8, (r, c) -> c == 0 ? -1000 : 500);
        gps_Map m = openMap();
        Bitmap before = draw(m, "navdb_map_relief_off");
        // Settings → Databases → elevation maps → show on the map: on, Save.
        DBRun.tap("pr_Load_PNA");
        // This is the navDB screen that the tap started.
        navDB n = Robolectric.buildActivity(navDB.class, Shadows.shadowOf(DBRun.screen).getNextStartedActivity()).setup().get();
        Shadows.shadowOf(n).clickMenuItem(R.id.menu_Ele_Opt);
        AlertDialog d = MapRun.dialog(n, "frag_Dialog_Ele_Maps");
        ((Switch) d.findViewById(R.id.sw_Visual)).setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so the saved setting is applied before the map is drawn again.
        ShadowLooper.idleMainLooper();
        Bitmap after = draw(m, "navdb_map_relief_shown");
        // Where the ground is more than 200 m below the plane nothing is drawn; where it is above,
        // the cells take the third colour (translucent red: more red, much less green).
        // The cells are sampled on a grid of their own, so the drawn edge lies within half a cell of 38° E.
        int edge = pixel(m, 55, 38).x, west = 0, east = 0;
        int[] at = new int[2];
        // This is the map view's offset in the window, so only rows inside the map are scanned.
        m.mapView.getLocationInWindow(at);
        for (int y = at[1]; y < at[1] + m.mapView.getHeight(); y += 4)
            for (int x = 0; x < 480; x += 4) {
                int b = before.getPixel(x, y), a = after.getPixel(x, y);
                // A pixel counts as coloured when its green drops by more than 40 against the
                // plain map and its red does not drop.
                boolean red = Color.green(a) < Color.green(b) - 40 && Color.red(a) >= Color.red(b);
                // A 30 px margin each side of 38° E absorbs the half-cell shift of the sampled
                // edge.
                if (red && x < edge - 30) west++;
                if (red && x > edge + 30) east++;
            }
        assertEquals(0, west);
        // Sampling every 4 px both ways gives (480 − edge) · height / 16 samples east of the edge.
        // Requiring more than half leaves room for the 30 px margin.
        assertTrue("east " + east, east > (480 - edge) * m.mapView.getHeight() / 16 / 2);
    }
}
