/*
 * Tests the map's object search against a navigation database that each test builds for itself. A
 * test calls startAt, writes waypoints, airports or areas into db("mine") through load_Objects,
 * closes the database and opens the map with openLoaded. It then drives one dialog, reached by a
 * menu item or a card action: find, quick find, fly-to, nearest objects or relative object. The
 * helpers type text one key at a time so the per-key search runs, read result rows by their "Zag"
 * field, and build routes whose legs set_LZP works out. Static state on gps_Map, such as routes,
 * N_rou_Active, N_ppm_Active, cur_GP and nav_dbs, is set and read directly between steps.
 */
package ixsavio.gps;

import static ixsavio.gps.MapRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_View_Obj;

/** Search on the map: find by name or sign, quick find and fly to, the nearest objects, a relative object, loading the databases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchObjTest {

    /**
     * Clears robolectric.useRealSpinnerSelection after every test, whatever set it, so the next
     * test starts with Robolectric's default spinner handling.
     */
    @After
    public void realSpinnersOff() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Types the text one key at a time, as the keyboard does (the search runs on each key). */
    private static void type(EditText et, String text) {
        for (char ch : text.toCharArray()) {
            et.append(String.valueOf(ch));
            // Idling after each character lets the search started by that key finish before the
            // next one. Appending the whole string at once would run the search only once.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The titles of the rows of a result list, joined with " | ". */
    private static String titles(Adapter a) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < a.getCount(); k++)
            sb.append(k > 0 ? " | " : "").append(((Map<?, ?>) a.getItem(k)).get("Zag"));
        return sb.toString();
    }

    private static WP wp(String name, String sign, String usage, double lat, double lon) {
        // Usage matters to the searches: waypoints marked LANDMARK are left out of the find list
        // and the nearest list, while BOTH waypoints are listed.
        WP w = MapRun.wp(name, "VOR", lat, lon);
        w.Sign = sign;
        w.Usage = usage;
        return w;
    }

    private static AP ap(String id, String name, String town, double lat, double lon) {
        AP a = new AP();
        a.iD = id; a.Name = name; a.Town = town; a.Type = "Civil";
        a.GP = new GeoPoint(lat, lon);
        return a;
    }

    /** A route of the points given as name, lat, lon, its legs worked out as the map does. */
    private static ROUTE route(gps_Map m, Object... pts) {
        ROUTE r = new ROUTE();
        r.ppms = new java.util.ArrayList<>();
        // The points come as flat triples of name, lat and lon. Lat and lon must be boxed Doubles,
        // so a literal like 55 without a decimal point would fail the cast. route(m, "A1", 55.70,
        // 37.40, "A2", 55.70, 37.50) gives two points.
        for (int k = 0; k < pts.length; k += 3) {
            PPM p = new PPM();
            p.Name = (String) pts[k];
            p.GP = new GeoPoint((Double) pts[k + 1], (Double) pts[k + 2]);
            r.ppms.add(p);
        }
        // Legs are worked out from the point list, so this must come after every point has been
        // added.
        r.set_LZP(m);
        return r;
    }

    /** Taps the row of the find dialog's drop-down list that has that title. */
    private static void tapFound(gps_Map m, AutoCompleteTextView actv, String title) {
        android.widget.ListAdapter a = actv.getAdapter();
        for (int k = 0; k < a.getCount(); k++)
            if (title.equals(((Map<?, ?>) a.getItem(k)).get("Zag"))) {
                // The row view is built under a throwaway ListView and clicked, which acts as a
                // tap on the drop-down entry.
                a.getView(k, null, new ListView(m)).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        // The error lists every title that was present, so a mismatch shows what the search did
        // return.
        throw new AssertionError("no row " + title + " in " + titles(a));
    }

    @Test
    public void findByNameSignOrTownListsTheObjectsAndOpensTheChosenOne() throws Exception {
        startAt(55.75, 37.62, 12);
        SQLiteDatabase db = db("mine");
        // With "KR" typed, KRS matches by name, ABC by its sign KRUG and UUMO by its town Krasnoe.
        // KRL is a landmark and XYZ matches nothing.
        load_Objects.add_WP_to_DB(db, wp("KRS", "", "BOTH", 55.80, 37.70), -1);
        load_Objects.add_WP_to_DB(db, wp("ABC", "KRUG", "BOTH", 55.70, 37.50), -1);
        load_Objects.add_WP_to_DB(db, wp("KRL", "", "LANDMARK", 55.71, 37.51), -1);
        load_Objects.add_WP_to_DB(db, wp("XYZ", "", "BOTH", 55.72, 37.52), -1);
        load_Objects.add_AP_to_DB(db, ap("UUMO", "Ostafyevo", "Krasnoe", 55.50, 37.50), -1L);
        db.close();
        gps_Map m = openLoaded();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_find);
        AlertDialog d = dialog(m, "frag_Dialog_Find");
        AutoCompleteTextView actv = d.findViewById(R.id.actv_GPS_Find);
        type(actv, "KR");
        // The airport by its town, then the waypoints by name and by sign; the landmark is left out.
        assertEquals("UUMO Ostafyevo Krasnoe | KRS | ABC", titles(actv.getAdapter()));
        tapFound(m, actv, "ABC");
        AlertDialog card = dialog(m, "frag_Dialog_View_Obj");
        // In these cards type 1 is a waypoint, and airports show 0. ABC has id 2 because it was
        // the second waypoint written.
        assertEquals(1, frag_Dialog_View_Obj.type);
        assertEquals(2, frag_Dialog_View_Obj.id_obj);
        assertTrue(String.valueOf(Shadows.shadowOf(card).getTitle()), String.valueOf(Shadows.shadowOf(card).getTitle()).startsWith("ABC"));
        // Choosing a row also puts its title into the search field.
        assertEquals("ABC", actv.getText().toString());
        // The negative button closes the card only, and the find dialog stays open behind it.
        press(card, DialogInterface.BUTTON_NEGATIVE);
        // "Show on map" moves the map's point to the waypoint.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(55.70, gps_Map.cur_GP.getLatitude(), 1e-9);
        assertEquals(37.50, gps_Map.cur_GP.getLongitude(), 1e-9);
    }

    @Test
    public void routePointReplacedFromFindByAWaypointOrByAnotherPointOfTheRoute() throws Exception {
        startAt(55.70, 37.50, 11);
        SQLiteDatabase db = db("mine");
        load_Objects.add_WP_to_DB(db, wp("KRS", "", "BOTH", 55.80, 37.70), -1);
        db.close();
        gps_Map m = openLoaded();
        // Three points run east along 55.70, and route 0 is made the active one.
        gps_Map.routes.add(route(m, "A1", 55.70, 37.40, "A2", 55.70, 37.50, "A3", 55.70, 37.60));
        gps_Map.N_rou_Active = 0;
        // The card of A2, action "find on map": the found waypoint takes A2's place.
        act(card(m, 55.70, 37.50), 2);
        AutoCompleteTextView actv = dialog(m, "frag_Dialog_Find").findViewById(R.id.actv_GPS_Find);
        type(actv, "KR");
        tapFound(m, actv, "KRS");
        PPM p = gps_Map.routes.get(0).ppms.get(1);
        // KRS replaces A2 at index 1, taking both its name and its coordinates.
        assertEquals("KRS", p.Name);
        assertEquals(55.80, p.GP.getLatitude(), 1e-9);
        assertEquals(37.70, p.GP.getLongitude(), 1e-9);
        // The card of A3: the route's own first point closes the loop.
        act(card(m, 55.70, 37.60), 2);
        actv = dialog(m, "frag_Dialog_Find").findViewById(R.id.actv_GPS_Find);
        // The active route's own points are searchable too, so "A1" finds the route's first point.
        type(actv, "A1");
        tapFound(m, actv, "A1");
        p = gps_Map.routes.get(0).ppms.get(2);
        assertEquals("A1", p.Name);
        assertEquals(55.70, p.GP.getLatitude(), 1e-9);
        assertEquals(37.40, p.GP.getLongitude(), 1e-9);
        // Replacing a point leaves the route at three points, with nothing inserted.
        assertEquals(3, gps_Map.routes.get(0).ppms.size());
    }

    @Test
    public void quickFindTitlesRowsByNameAndSignAndAddsTheChosenOneToTheRoute() throws Exception {
        startAt(55.75, 37.62, 12);
        SQLiteDatabase db = db("mine");
        load_Objects.add_WP_to_DB(db, wp("KRS", "KRASNOE", "BOTH", 55.80, 37.70), -1);
        load_Objects.add_WP_to_DB(db, wp("KRL", "", "BOTH", 55.71, 37.51), -1);
        load_Objects.add_AP_to_DB(db, ap("UUMO", "Ostafyevo", "Krasnoe", 55.50, 37.50), -1L);
        db.close();
        // Titles "name-sign"; a waypoint without a sign shows its name alone.
        IxsaVio.Options.edit().putInt("name_RNT_to_PPM", 1).apply();
        gps_Map m = openLoaded();
        gps_Map.routes.add(route(m, "A1", 55.70, 37.40, "A2", 55.70, 37.50));
        gps_Map.N_rou_Active = 0;
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_find_fast);
        AlertDialog d = dialog(m, "frag_Dialog_Find_Fast");
        ((Spinner) d.findViewById(R.id.sp_Action)).setSelection(1);   // add to the route
        ShadowLooper.idleMainLooper();
        type(d.findViewById(R.id.et_Name), "KR");
        ListView lv = d.findViewById(R.id.lv);
        // Quick find lists the waypoints before the airport, the reverse of the find dialog's
        // order.
        assertEquals("KRS-KRASNOE | KRL | UUMO Ostafyevo Krasnoe", titles(lv.getAdapter()));
        shot(d, "search_find_fast");
        // Row 0 is KRS. It is appended after A1 and A2, so it lands at index 2.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(3, gps_Map.routes.get(0).ppms.size());
        PPM p = gps_Map.routes.get(0).ppms.get(2);
        assertEquals("KRS", p.Name);
        assertEquals(55.80, p.GP.getLatitude(), 1e-9);
        assertEquals(37.70, p.GP.getLongitude(), 1e-9);
        assertEquals(1, IxsaVio.Options.getInt("fast_Act", -1));
        assertTrue(!d.isShowing());
    }

    @Test
    public void flyToObjectWithASingleHitFliesToItAtOnce() throws Exception {
        startAt(55.75, 37.62, 12);
        SQLiteDatabase db = db("mine");
        load_Objects.add_WP_to_DB(db, wp("KRS", "", "BOTH", 55.80, 37.70), -1);
        load_Objects.add_AP_to_DB(db, ap("UUMO", "Ostafyevo", "Moscow", 55.50, 37.50), -1L);
        db.close();
        gps_Map m = openLoaded();
        // Copied so that the check below compares against the point as it was before the flight.
        GeoPoint here = new GeoPoint(gps_Map.cur_GP);
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_fly_to_obj);
        AlertDialog d = dialog(m, "frag_Dialog_Find_Fast");
        // "UU" matches only UUMO. A single hit acts at once, with no tap, and closes the dialog.
        type(d.findViewById(R.id.et_Name), "UU");
        assertTrue(!d.isShowing());
        // The fly-to builds route 0 with two points, from here to UUMO, and makes UUMO the active
        // point at index 1.
        assertEquals(0, gps_Map.N_rou_Active);
        assertEquals(1, gps_Map.N_ppm_Active);
        ROUTE r = gps_Map.routes.get(0);
        assertEquals(2, r.ppms.size());
        assertEquals(here.getLatitude(), r.ppms.get(0).GP.getLatitude(), 1e-9);
        assertEquals(here.getLongitude(), r.ppms.get(0).GP.getLongitude(), 1e-9);
        assertEquals("UUMO", r.ppms.get(1).Name);
        assertEquals(55.50, r.ppms.get(1).GP.getLatitude(), 1e-9);
        assertEquals(37.50, r.ppms.get(1).GP.getLongitude(), 1e-9);
    }

    /** The titles of the near-objects tab whose list has that id. */
    private static String tab(AlertDialog d, int id) {
        return titles(((ListView) d.findViewById(id)).getAdapter());
    }

    @Test
    public void nearestObjectsOfEveryKindWithinTheRadiusAndTheCardOfOne() throws Exception {
        double lat = 55.75, lon = 37.62;
        startAt(lat, lon, 12);
        SQLiteDatabase db = db("mine");
        double[] p;
        // Within the default 100 km radius: UUMO at 20 km and UUEE at 60 km, while UUBW at 150 km
        // is out. Among waypoints, NDB1 at 5 km and VOR2 at 30 km are in, FAR at 120 km is out and
        // TOWER is a landmark. ZONE is centred 40 km north.
        p = dest(lat, lon, 60000, 90);  load_Objects.add_AP_to_DB(db, ap("UUEE", "East", "", p[0], p[1]), -1L);
        p = dest(lat, lon, 20000, 0);   load_Objects.add_AP_to_DB(db, ap("UUMO", "North", "", p[0], p[1]), -1L);
        p = dest(lat, lon, 150000, 180); load_Objects.add_AP_to_DB(db, ap("UUBW", "South", "", p[0], p[1]), -1L);
        p = dest(lat, lon, 30000, 180); load_Objects.add_WP_to_DB(db, wp("VOR2", "", "BOTH", p[0], p[1]), -1);
        p = dest(lat, lon, 5000, 270);  load_Objects.add_WP_to_DB(db, wp("NDB1", "", "BOTH", p[0], p[1]), -1);
        p = dest(lat, lon, 10000, 45);  load_Objects.add_WP_to_DB(db, wp("TOWER", "", "LANDMARK", p[0], p[1]), -1);
        p = dest(lat, lon, 120000, 0);  load_Objects.add_WP_to_DB(db, wp("FAR", "", "BOTH", p[0], p[1]), -1);
        p = dest(lat, lon, 40000, 0);   load_Objects.add_Area_to_DB(db, square("ZONE", p[0], p[1]), -1L);
        db.close();
        gps_Map m = openLoaded();
        p = dest(lat, lon, 200000, 90);
        // At 55.75° N, 0.1° of longitude is about 6.3 km, so A1 is in range and A2, 200 km east,
        // is not.
        gps_Map.routes.add(route(m, "A1", lat, lon + 0.1, "A2", p[0], p[1]));
        gps_Map.N_rou_Active = 0;
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_near);
        AlertDialog d = dialog(m, "frag_Dialog_Near_Obj");
        // The default radius: 100 km.
        assertEquals("100", ((EditText) d.findViewById(R.id.et_R)).getText().toString());
        // Each tab lists nearest first, as UUMO at 20 km before UUEE at 60 km shows.
        assertEquals("UUMO | UUEE", tab(d, R.id.tab_AP));
        assertEquals("NDB1 | VOR2", tab(d, R.id.tab_WP));
        assertEquals("ZONE", tab(d, R.id.tab_Area));
        assertEquals("A1", tab(d, R.id.tab_PPM));
        // A row opens the object's card.
        ListView lv = d.findViewById(R.id.tab_AP);
        // Row 0 is UUMO (North), the second airport written, which gives type 0 and id 2.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        AlertDialog card = dialog(m, "frag_Dialog_View_Obj");
        assertEquals(0, frag_Dialog_View_Obj.type);
        assertEquals(2, frag_Dialog_View_Obj.id_obj);
        assertTrue(String.valueOf(Shadows.shadowOf(card).getTitle()), String.valueOf(Shadows.shadowOf(card).getTitle()).startsWith("North"));
    }

    @Test
    public void nearestObjectsAcrossTheDateLine() throws Exception {
        // At 65 N one degree of longitude is 47 km: WEST 28 km, EAST 33 km away across 180°; SOUTH, WS far south.
        startAt(65.0, 179.5, 10);
        SQLiteDatabase db = db("mine");
        load_Objects.add_AP_to_DB(db, ap("EAST", "East", "", 65.0, -179.2), -1L);
        load_Objects.add_AP_to_DB(db, ap("WEST", "West", "", 65.0, 178.9), -1L);
        load_Objects.add_AP_to_DB(db, ap("SOUTH", "South", "", 30.0, -179.0), -1L);
        load_Objects.add_WP_to_DB(db, wp("WE", "", "BOTH", 65.1, -179.8), -1);   // 35 km
        load_Objects.add_WP_to_DB(db, wp("WW", "", "BOTH", 65.1, 179.0), -1);    // 26 km
        load_Objects.add_WP_to_DB(db, wp("WS", "", "BOTH", 30.0, -179.8), -1);
        load_Objects.add_Area_to_DB(db, square("ZE", 65.0, -179.0), -1L);
        load_Objects.add_Area_to_DB(db, square("ZW", 65.0, 178.5), -1L);
        db.close();
        gps_Map m = openLoaded();
        // The map keeps 179.5 and does not wrap the start point.
        assertEquals(179.5, gps_Map.cur_GP.getLongitude(), 1e-4);
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_near);
        AlertDialog d = dialog(m, "frag_Dialog_Near_Obj");
        // At 65° N one degree of longitude is about 47 km. ZW is 1.0° away (about 47 km) and ZE is
        // 1.5° away (about 71 km), so the west objects come first in each tab. SOUTH and WS, 35°
        // further south, are out of range.
        assertEquals("WEST | EAST", tab(d, R.id.tab_AP));
        assertEquals("WW | WE", tab(d, R.id.tab_WP));
        assertEquals("ZW | ZE", tab(d, R.id.tab_Area));
    }

    /** An area 0.1° square around lat lon. */
    private static AREA square(String name, double lat, double lon) {
        AREA a = new AREA();
        a.Name = name; a.Type = "R";
        a.GP = new GeoPoint(lat, lon);
        // The corners run clockwise from the north-west, each 0.05° off the centre stored in GP.
        a.GPs = new GeoPoint[]{new GeoPoint(lat + 0.05, lon - 0.05), new GeoPoint(lat + 0.05, lon + 0.05),
                new GeoPoint(lat - 0.05, lon + 0.05), new GeoPoint(lat - 0.05, lon - 0.05)};
        return a;
    }

    @Test
    public void relativeRoutePointFromTheAirportCardGoesBeforeTheActivePoint() throws Exception {
        startAt(55.70, 37.50, 11);
        SQLiteDatabase db = db("mine");
        load_Objects.add_AP_to_DB(db, ap("UUMO", "Ostafyevo", "Moscow", 55.70, 37.50), -1L);
        db.close();
        gps_Map m = openLoaded();
        gps_Map.routes.add(route(m, "A1", 55.60, 37.30, "A2", 55.60, 37.40));
        gps_Map.N_rou_Active = 0;
        // A2 at index 1 is the active point, so the new point goes in front of it.
        gps_Map.N_ppm_Active = 1;
        // Opens UUMO's card and runs action 11, which brings up the relative-object dialog.
        act(card(m, 55.70, 37.50), 11);
        AlertDialog rel = dialog(m, "frag_Dialog_Otnosit_Obj");
        ((Spinner) rel.findViewById(R.id.sp_Obj)).setSelection(4);
        ShadowLooper.idleMainLooper();
        ((RadioButton) rel.findViewById(R.id.rb_IK)).setChecked(true);
        ((EditText) rel.findViewById(R.id.et_Otn_Az)).setText("90");
        ((EditText) rel.findViewById(R.id.et_Otn_D)).setText("10");
        press(rel, DialogInterface.BUTTON_POSITIVE);
        ROUTE r = gps_Map.routes.get(0);
        assertEquals(3, r.ppms.size());
        PPM p = r.ppms.get(1);
        assertEquals(m.getString(R.string.GPS_PPM_Type) + "-3", p.Name);
        // The expected point is 10 km due east of the airport, so the distance field is read in
        // kilometres.
        double[] e = dest(55.70, 37.50, 10000, 90);
        assertEquals(e[0], p.GP.getLatitude(), 1e-6);
        assertEquals(e[1], p.GP.getLongitude(), 1e-6);
        // The new point sits at index 1 and A2 moves to index 2.
        assertEquals("A2", r.ppms.get(2).Name);
    }

    @Test
    public void findWithNoDatabaseYetLoadsThemFirst() throws Exception {
        startAt(55.75, 37.62, 12);
        // GPSMap cannot be listed when the map opens (here a file stands in its place): no databases.
        deleteTree(new File(gpsMap()));
        // gpsMap() ends with a separator, so dropping its last character names the directory
        // itself; "…/GPSMap/" becomes "…/GPSMap". A plain file created under that name makes
        // listing fail.
        new File(gpsMap().substring(0, gpsMap().length() - 1)).createNewFile();
        gps_Map m = openLoaded();
        // With nothing to list, the map opens with no database list at all.
        assertEquals(null, gps_Map.nav_dbs);
        // The file is swapped for a real directory before db("mine") writes into it.
        new File(gpsMap().substring(0, gpsMap().length() - 1)).delete();
        new File(gpsMap()).mkdirs();
        SQLiteDatabase db = db("mine");
        load_Objects.add_WP_to_DB(db, wp("KRS", "", "BOTH", 55.80, 37.70), -1);
        db.close();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_find);
        // The find dialog, and over it the loader of the databases, which closes when it is done.
        for (int t = 0; t < 1200 && (gps_Map.nav_dbs == null
                || m.getFragmentManager().findFragmentByTag("frag_Dialog_Load_Objects") != null); t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The loader reports each file by name; db("mine") is on disk as mine.pnd.
        assertEquals("mine.pnd - " + m.getString(R.string.st_Ok), MapRun.toast());
        assertEquals(1, gps_Map.nav_dbs.size());
        // The flag of the one loaded database is set.
        assertTrue(gps_Map.bo_dbs[0]);
        AutoCompleteTextView actv = dialog(m, "frag_Dialog_Find").findViewById(R.id.actv_GPS_Find);
        type(actv, "KR");
        assertEquals("KRS", titles(actv.getAdapter()));
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a plain file, so recursion stops there and children are deleted
        // before their parent.
        File[] in = f.listFiles();
        if (in != null) for (File c : in) deleteTree(c);
        f.delete();
    }
}
