/*
 * Builds routes on the map by three routes through one dialog: from airway legs, from waypoints
 * picked in turn, or from a typed string of names. It also edits a route point, sets height and
 * climb at the active point, and stores a paradrop point. The map helper seeds mine.pnd through a
 * callback, sets the default height for new route points and opens the map. Results are read from
 * the static gps_Map.routes list and the active-route and active-point indexes. The fixed screen
 * qualifiers give every test and screenshot the same layout.
 */
package ixsavio.gps;

import static ixsavio.gps.MapRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Routes built on the map: from airways (104), waypoints (105) or a typed
 * string of names (106), a route point edited, height and climb at the active point (39), a
 * paradrop point. The map opens at 55.75 N 37.62 E, the plane's position until a fix comes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BuildRouteTest {

    @After
    public void realSpinnersOff() {
        // Clears robolectric.useRealSpinnerSelection after every test so a value left by one test
        // cannot affect the next.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** IxsaVio with database mine.pnd made by fill; new route points get a height of 1500 m. */
    private static gps_Map map(java.util.function.Consumer<SQLiteDatabase> fill) throws Exception {
        startAt(55.75, 37.62, 10);
        // Every route point the dialogs create gets this height, which is why the points below
        // read 1500.0.
        IxsaVio.Options.edit().putFloat("PPM_default_H", 1500f).apply();
        SQLiteDatabase db = db("mine");
        fill.accept(db);
        db.close();
        return MapRun.openLoaded();
    }

    private static void wp(SQLiteDatabase db, String name, String sign, String usage, double lat, double lon) {
        // Every waypoint here is of type FIX. A usage of LAND keeps it out of the next-point list,
        // as the waypoint test shows.
        WP w = MapRun.wp(name, "FIX", lat, lon);
        w.Sign = sign;
        w.Usage = usage;
        load_Objects.add_WP_to_DB(db, w, -1);
    }

    private static void ap(SQLiteDatabase db, String id, double lat, double lon) {
        AP a = new AP();
        a.iD = id; a.Name = id + " field"; a.Town = "Town";
        a.GP = new GeoPoint(lat, lon);
        load_Objects.add_AP_to_DB(db, a, -1L);
    }

    private static void aw(SQLiteDatabase db, String name, String p1, double lat1, double lon1, String p2, double lat2, double lon2) {
        AW a = new AW();
        // way_2 false stores each leg as one-way, in the direction P1 to P2.
        a.Name = name; a.P1 = p1; a.P2 = p2; a.way_2 = false;
        a.GP1 = new GeoPoint(lat1, lon1);
        a.GP2 = new GeoPoint(lat2, lon2);
        load_Objects.add_AW_to_DB(db, a, -1);
    }

    private static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
        // Unlike a bare setText, idling here lets the dialog's text listeners refilter the list
        // before offered() reads it.
        ShadowLooper.idleMainLooper();
    }

    /** The titles of the rows the route dialog offers. */
    private static List<String> offered(AlertDialog d) {
        ListView lv = d.findViewById(R.id.lv);
        List<String> l = new ArrayList<>();
        for (int k = 0; k < lv.getAdapter().getCount(); k++)
            l.add(String.valueOf(((Map<?, ?>) lv.getAdapter().getItem(k)).get("Zag")));
        return l;
    }

    /** Taps row k of the route dialog's list. */
    private static void tapRow(AlertDialog d, int k) {
        ListView lv = d.findViewById(R.id.lv);
        lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
        ShadowLooper.idleMainLooper();
    }

    private static void tapRow(AlertDialog d, String title) {
        // The title must be among those offered.
        tapRow(d, offered(d).indexOf(title));
    }

    /** The points of route r as "name lat lon H" lines. */
    private static String points(int r) {
        StringBuilder sb = new StringBuilder();
        for (PPM p : gps_Map.routes.get(r).ppms)
            sb.append(String.format(Locale.ROOT, "%s %.4f %.4f %.1f\n", p.Name, p.GP.getLatitude(), p.GP.getLongitude(), p.H));
        return sb.toString();
    }

    @Test
    public void routeFromAirwayLegs() throws Exception {
        gps_Map m = map(db -> {
            aw(db, "R1", "AAA", 55.80, 37.40, "BBB", 55.90, 37.60);
            aw(db, "R1", "BBB", 55.90, 37.60, "CCC", 56.00, 37.80);
            aw(db, "R1", "CCC", 56.00, 37.80, "DDD", 56.10, 38.00);
        });
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_create_rou_aw);
        AlertDialog d = dialog(m, "frag_Dialog_Create_Route");
        // The lowercase r1 still offers the R1 legs.
        type(d, R.id.et_Rou, "r1");
        assertEquals(List.of("R1 AAA-BBB", "R1 BBB-CCC", "R1 CCC-DDD"), offered(d));
        tapRow(d, "R1 AAA-BBB");
        // From BBB the airway goes on through CCC: the leg offered next starts there, BBB-CCC is flown between them.
        assertEquals("R1 CCC-DDD", offered(d).get(0));
        tapRow(d, 0);
        // The route text gains each point in order, including CCC, which joins the two legs.
        assertEquals("R1 AAA BBB CCC DDD", ((EditText) d.findViewById(R.id.et_Rou)).getText().toString());
        shot(d, "buildroute_aw");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Confirming makes the new route active, with its first point active.
        assertEquals(0, gps_Map.N_rou_Active);
        assertEquals(0, gps_Map.N_ppm_Active);
        assertEquals("AAA 55.8000 37.4000 1500.0\nBBB 55.9000 37.6000 1500.0\n"
                + "CCC 56.0000 37.8000 1500.0\nDDD 56.1000 38.0000 1500.0\n", points(0));
    }

    @Test
    public void routeFromWaypointsNearestFirstAndAnAirport() throws Exception {
        gps_Map m = map(db -> {
            wp(db, "ALPHA", "", "BOTH", 55.80, 37.50);
            wp(db, "BRAVO", "", "BOTH", 55.90, 37.70);
            wp(db, "CHARL", "", "BOTH", 56.30, 37.70);
            wp(db, "LANDX", "", "LAND", 55.82, 37.52);
            ap(db, "UUMO", 55.70, 37.50);
        });
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_create_rou_wp);
        AlertDialog d = dialog(m, "frag_Dialog_Create_Route");
        type(d, R.id.et_Rou, "al");
        // "al" leaves only ALPHA.
        assertEquals(List.of("ALPHA"), offered(d));
        tapRow(d, 0);
        // Waypoints within 200 km, nearest first (BRAVO 16.7 km, CHARL 57.0 km), no landing point; then airports.
        assertEquals(List.of("BRAVO", "CHARL", "UUMO"), offered(d));
        tapRow(d, "BRAVO");
        tapRow(d, "UUMO");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("ALPHA 55.8000 37.5000 1500.0\nBRAVO 55.9000 37.7000 1500.0\nUUMO 55.7000 37.5000 1500.0\n", points(0));
    }

    @Test
    public void routeFromTypedNamesWithAnUnknownOneAndAChosenOne() throws Exception {
        gps_Map m = map(db -> {
            wp(db, "ALPHA", "AL", "BOTH", 55.80, 37.50);
            ap(db, "UUMO", 55.70, 37.50);
            wp(db, "BRAVO", "", "BOTH", 55.90, 37.70);
            wp(db, "BRAVO", "", "BOTH", 54.90, 36.00);
        });
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_create_rou_string);
        AlertDialog d = dialog(m, "frag_Dialog_Create_Route");
        // Under 4 letters a sign, 4 an airport, more a waypoint's name.
        type(d, R.id.et_Rou, "al UUMO NOPE1 BRAVO");
        // bt_Check uppercases the text and colours each name: red when nothing matches, yellow
        // when several places do, and green once one is chosen.
        d.findViewById(R.id.bt_Check).performClick();
        ShadowLooper.idleMainLooper();
        Spanned text = ((EditText) d.findViewById(R.id.et_Rou)).getText();
        assertEquals("AL UUMO NOPE1 BRAVO", text.toString());
        assertEquals(0xffff4040, colour(text, "NOPE1"));
        assertEquals(0xffffF000, colour(text, "BRAVO"));
        // The two BRAVOs are offered; the second, 54.90 N 36.00 E, is chosen.
        assertEquals(List.of("BRAVO", "BRAVO"), offered(d));
        shot(d, "buildroute_string");
        tapRow(d, 1);
        assertEquals(0xff00ff00, colour(((EditText) d.findViewById(R.id.et_Rou)).getText(), "BRAVO"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The unknown NOPE1 is left out of the route. AL is named by its sign and placed at ALPHA.
        assertEquals("AL 55.8000 37.5000 1500.0\nUUMO 55.7000 37.5000 1500.0\nBRAVO 54.9000 36.0000 1500.0\n", points(0));
    }

    private static int colour(Spanned s, String word) {
        // Takes the first colour span over the word's first occurrence; a word with no span
        // throws.
        int at = s.toString().indexOf(word);
        ForegroundColorSpan[] sp = s.getSpans(at, at + word.length(), ForegroundColorSpan.class);
        return sp[0].getForegroundColor();
    }

    @Test
    public void typedNamesOfSeveralPlacesTakeTheOneNearestThePointBefore() throws Exception {
        // Each name is in two places; the nearer place is stored first, the far one last.
        gps_Map m = map(db -> {
            // Two waypoints share the sign KR, so the typed KR matches both places.
            wp(db, "SIGN1", "KR", "BOTH", 55.78, 37.65);
            wp(db, "SIGN2", "KR", "BOTH", 55.20, 37.00);
            ap(db, "UUXX", 55.85, 37.75);
            ap(db, "UUXX", 55.75, 37.30);
            wp(db, "ROMEO", "", "BOTH", 55.95, 37.80);
            wp(db, "ROMEO", "", "BOTH", 55.70, 37.90);
        });
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_create_rou_string);
        AlertDialog d = dialog(m, "frag_Dialog_Create_Route");
        type(d, R.id.et_Rou, "KR UUXX ROMEO");
        // Confirming without bt_Check lets the nearest rule settle every name that matches more
        // than one place.
        press(d, DialogInterface.BUTTON_POSITIVE);
        // KR nearest the plane (55.75 N 37.62 E): 3.8 km against 72.7 km; UUXX nearest that KR:
        // 10.0 km against 22.2 km; ROMEO nearest that UUXX: 11.6 km against 19.2 km.
        assertEquals("KR 55.7800 37.6500 1500.0\nUUXX 55.8500 37.7500 1500.0\nROMEO 55.9500 37.8000 1500.0\n", points(0));
    }

    @Test
    public void routePointEditedFromItsCardInFeet() throws Exception {
        gps_Map m = map(db -> { });
        IxsaVio.Options.edit().putString("H", "1").apply();
        gps_Map.routes.add(route(m, "A", 55.75, 37.55, 37.70));
        gps_Map.N_rou_Active = 0;
        // The card at A2, and action 1 there, opens the route-point dialog for that point.
        act(card(m, 55.75, 37.70), 1);
        AlertDialog d = dialog(m, "frag_Dialog_Add_PPM");
        type(d, R.id.etGPS_PPM_Name, "B2");
        ((Switch) d.findViewById(R.id.sw_Edit)).setChecked(true);
        type(d, R.id.etGPS_PPM_Lat, "55.72");
        type(d, R.id.etGPS_PPM_Lon, "37.85");
        type(d, R.id.etGPS_PPM_H, "1000");
        type(d, R.id.et_dH, "500");
        shot(d, "buildroute_ppm");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // 1000 ft = 304.8 m; the height offset dH 500 ft = 152.4 m.
        assertEquals("A1 55.7500 37.5500 0.0\nB2 55.7200 37.8500 304.8\n", points(0));
        assertEquals(152.4, gps_Map.routes.get(0).ppms.get(1).dH, 1e-9);
    }

    @Test
    public void flightLevelAndClimbAtTheActiveTargetPoint() throws Exception {
        gps_Map m = map(db -> { });
        gps_Map.routes.add(route(m, "A", 55.70, 37.40, 37.80));
        gps_Map.N_rou_Active = 0;
        gps_Map.N_ppm_Active = 1;
        // A2 is both the active point and marked as a target; the test checks that the dialog
        // keeps that mark.
        gps_Map.routes.get(0).ppms.get(1).target = true;
        // A tap on the Vy cell (grid cell 3), told from a double tap after 250 ms.
        m.gv_GPS.performItemClick(cellView(m, 3), 3, 3);
        // Polls up to 16 times 50 ms apart, 800 ms in all, idling the looper each time, until the
        // dialog fragment exists.
        for (int t = 0; t < 16 && m.getFragmentManager().findFragmentByTag("frag_Dialog_set_H_Vy") == null; t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog d = dialog(m, "frag_Dialog_set_H_Vy");
        ((CheckBox) d.findViewById(R.id.cb_FL)).setChecked(true);
        type(d, R.id.et_H, "80");
        type(d, R.id.et_Vy, "-5");
        shot(d, "buildroute_hvy");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // FL 80 = 8000 ft = 2438 m, which the program takes to the 50 m step: 2450 m.
        PPM a2 = gps_Map.routes.get(0).ppms.get(1);
        assertEquals(2450, a2.H, 0);
        assertEquals(-5, a2.Vy, 0);
        assertTrue("the drop target lost its mark", a2.target);
        // The height of A1 is left at 0, so only the active point is changed.
        assertEquals(0, gps_Map.routes.get(0).ppms.get(0).H, 0);
    }

    @Test
    public void paradropPointIntoTheChosenDatabaseWhichIsOfferedNextTime() throws Exception {
        startAt(55.75, 37.62, 10);
        db("mine").close();
        db("two").close();
        gps_Map m = MapRun.openLoaded();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_des);
        AlertDialog d = dialog(m, "frag_Dialog_Add_Desant");
        Spinner sp = d.findViewById(R.id.sp_NameDB);
        // The database is chosen with setSelection and a single looper idle afterwards, instead of
        // the select helper.
        for (int k = 0; k < sp.getCount(); k++)
            if ("two.pnd".equals(sp.getItemAtPosition(k))) sp.setSelection(k);
        ShadowLooper.idleMainLooper();
        type(d, R.id.et_Name, "DZ1");
        type(d, R.id.et_H, "300");
        shot(d, "buildroute_des");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // With no coordinates typed, the point takes the map centre, 55.75 N 37.62 E, and the type
        // DESANT.
        assertEquals("DZ1 DESANT 55.75 37.62 300", rows("two",
                "SELECT Name||' '||Type||' '||round(Lat,4)||' '||round(Lon,4)||' '||H FROM wps"));
        assertEquals("", rows("mine", "SELECT Name FROM wps"));
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_des);
        sp = dialog(m, "frag_Dialog_Add_Desant").findViewById(R.id.sp_NameDB);
        // The dialog opened again preselects two.pnd, the database used for the previous point.
        assertEquals("two.pnd", sp.getSelectedItem());
    }
}
