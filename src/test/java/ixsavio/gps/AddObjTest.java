/*
 * Drives the map's dialogs for adding and editing waypoints, airports, areas, airways and route
 * labels, plus object copy and packet delete, then checks what lands in the SQLite databases. Each
 * test seeds databases through the MapRun helpers and opens the map. It then reaches a dialog by a
 * menu item or an action on an object's card and fills it with the type, select, database and
 * search helpers. Finally it presses a dialog button and reads the stored rows back with rows or
 * value. Child dialogs, such as runway ends or area points, are opened and confirmed while their
 * parent dialog stays open, and only the parent's button writes the object.
 */
package ixsavio.gps;

import static ixsavio.gps.MapRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.Locale;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** Objects added to and edited in a chosen navigation database from the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddObjTest {

    @After
    public void realSpinnersOff() {
        // Runs after every test, so a robolectric.useRealSpinnerSelection value left by one test
        // cannot change spinner behaviour in the next.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Only sets the text and does not idle the looper, so anything the text change posts runs at
     * the next select or press.
     */
    private static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static void select(AlertDialog d, int id, int pos) {
        ((Spinner) d.findViewById(id)).setSelection(pos);
        // Idles the main looper so the work queued by the selection, such as the spinner's
        // item-selected listener, runs before the next field is touched.
        ShadowLooper.idleMainLooper();
    }

    /** Chooses the database of that file name in the dialog's database list. */
    private static void database(AlertDialog d, String file) {
        // Most dialogs name their database list sp_NameDB; the packet-delete dialog uses another
        // id and calls the three-argument form.
        database(d, R.id.sp_NameDB, file);
    }

    private static void database(AlertDialog d, int id, String file) {
        // Every item is compared, so with duplicates the last match ends up selected; with no
        // match the spinner keeps whatever it showed.
        Spinner sp = d.findViewById(id);
        for (int k = 0; k < sp.getCount(); k++)
            if (file.equals(sp.getItemAtPosition(k))) select(d, id, k);
    }

    /** IxsaVio with two empty databases, mine and two; the map will open at 55.75 N 37.62 E. */
    private static void twoDatabases() {
        // Opening and closing each database at once leaves two empty files, which the dialogs list
        // as mine.pnd and two.pnd.
        startAt(55.75, 37.62, 12);
        db("mine").close();
        db("two").close();
    }

    @Test
    public void waypointTypedInDegreesAndMinutesWithHeightInFeet() throws Exception {
        twoDatabases();
        // Height option "1" makes the height field read feet, as the 305 stored for a typed 1000
        // shows.
        IxsaVio.Options.edit().putString("H", "1").apply();
        gps_Map m = openLoaded();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_wp);
        AlertDialog d = dialog(m, "frag_Dialog_Add_WP");
        // Picks two.pnd so that the final asserts can prove the row went there and not into mine.
        database(d, "two.pnd");
        type(d, R.id.et_Name, "KRS");
        ((Switch) d.findViewById(R.id.sw_Edit)).setChecked(true);
        // The format button shows the map centre in degrees and minutes.
        d.findViewById(R.id.bt_Convert_GP).performClick();
        // 55.75° is 55° plus 0.75 × 60 = 45.0 minutes, hence 55:45.0000.
        assertEquals("55:45.0000", ((EditText) d.findViewById(R.id.et_Lat)).getText().toString());
        // Two input forms are mixed on purpose: a space between degrees and decimal minutes, and
        // colons between degrees, minutes and seconds.
        type(d, R.id.et_Lat, "55 30.5");
        type(d, R.id.et_Lon, "37:45:15");
        select(d, R.id.sp_Type, 4);      // VOR
        select(d, R.id.sp_Usage, 1);     // HIGH
        // 1000 × 0.3048 = 304.8 m, which is stored as the whole number 305.
        type(d, R.id.et_H, "1000");
        shot(d, "addobj_wp");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // 55°30.5' = 55.508333°, 37°45'15" = 37.754167°; 1000 ft = 304.8 m.
        assertEquals("KRS VOR HIGH 55.508333 37.754167 305", rows("two",
                "SELECT Name||' '||Type||' '||Usage||' '||round(Lat,6)||' '||round(Lon,6)||' '||H FROM wps"));
        // An empty result shows that the other database received nothing.
        assertEquals("", rows("mine", "SELECT Name FROM wps"));
    }
    private static String deg(double v) {
        // Locale.ROOT keeps a decimal point whatever the default locale, and eight decimals keep
        // the computed threshold exact to about a millimetre.
        return String.format(Locale.ROOT, "%.8f", v);
    }

    @Test
    public void waypointTypedInGaussKrugerIsStoredInWgs84() throws Exception {
        // Starts the map near the point the typed X and Y give, so the new waypoint is in view.
        startAt(55.65, 37.73, 12);
        db("mine").close();
        gps_Map m = openLoaded();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_wp);
        AlertDialog d = dialog(m, "frag_Dialog_Add_WP");
        type(d, R.id.et_Name, "GK1");
        ((Switch) d.findViewById(R.id.sw_Edit)).setChecked(true);
        // Position 4 of sp_GK_Sys makes the two coordinate fields read as Gauss-Krüger X and Y in
        // the system the comment below names.
        select(d, R.id.sp_GK_Sys, 4);
        type(d, R.id.et_Lat, "6170000");
        type(d, R.id.et_Lon, "7420000");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // X 6170000, Y 7420000 (zone 7) on the Krasovsky ellipsoid is 55.646093 N 37.729370 E in SK-42;
        // to WGS-84 by Helmert's transformation through PZ-90.02 (GOST R 51794-2008).
        assertEquals(55.646136, value("mine", "SELECT Lat FROM wps"), 2e-5);
        // 2e-5 degrees is about 2 m of latitude, which allows for the datum-shift arithmetic.
        assertEquals(37.727503, value("mine", "SELECT Lon FROM wps"), 2e-5);
    }

    @Test
    public void waypointEditedFromItsCardKeepsItsRow() throws Exception {
        startAt(55.80, 37.70, 12);
        SQLiteDatabase db = db("mine");
        // -1 as the last argument is used for every new row in these tests.
        load_Objects.add_WP_to_DB(db, wp("ABC", "VOR", 55.80, 37.70), -1);
        load_Objects.add_WP_to_DB(db, wp("XYZ", "NDB", 55.90, 37.90), -1);
        db.close();
        gps_Map m = openLoaded();
        // card opens the card of the object at that point, and action 8 there opens the waypoint
        // dialog filled with the stored row.
        act(card(m, 55.80, 37.70), 8);
        AlertDialog d = dialog(m, "frag_Dialog_Add_WP");
        assertEquals("ABC", ((EditText) d.findViewById(R.id.et_Name)).getText().toString());
        // The database list is locked while a stored object is edited, so the edit cannot move the
        // row into another database.
        assertTrue(!d.findViewById(R.id.sp_NameDB).isEnabled());
        type(d, R.id.et_Name, "ABD");
        select(d, R.id.sp_Usage, 0);     // LOW
        press(d, DialogInterface.BUTTON_POSITIVE);
        // ABD keeps _id 1, which shows the row was updated rather than reinserted. XYZ keeps the
        // BOTH usage it was stored with.
        assertEquals("1 ABD VOR LOW 55.8 37.7 | 2 XYZ NDB BOTH 55.9 37.9",
                rows("mine", "SELECT _id||' '||Name||' '||Type||' '||Usage||' '||Lat||' '||Lon FROM wps ORDER BY _id"));
    }

    @Test
    public void airportWithItsRunwayEndsAndFrequency() throws Exception {
        startAt(55.75, 37.62, 12);
        db("mine").close();
        gps_Map m = openLoaded();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_ap);
        // The airport dialog stays open while the runway-end and frequency dialogs below add to
        // it. Nothing is stored until its own positive button.
        AlertDialog ap = dialog(m, "frag_Dialog_Add_AP");
        type(ap, R.id.et_apID, "UUXX");
        type(ap, R.id.et_apName, "Test field");
        select(ap, R.id.sp_Type, 1);     // Military
        select(ap, R.id.sp_Usage, 1);    // Helicopter
        // Runway end 09 by its course and length (2.5 km).
        ap.findViewById(R.id.bt_ap_Add).performClick();
        AlertDialog r = dialog(m, "frag_Dialog_Add_RWE");
        // Entry 1 of sp_Vvod makes the second coordinate pair read as course (90°) and length (2.5
        // km), as the IK 90.0 and L 2500 asserted below show.
        select(r, R.id.sp_Vvod, 1);
        type(r, R.id.et_rweName, "09");
        type(r, R.id.et_rweLat1, "55.75");
        type(r, R.id.et_rweLon1, "37.60");
        type(r, R.id.et_rweLat2, "90");
        type(r, R.id.et_rweLon2, "2.5");
        type(r, R.id.et_rweH, "150");
        press(r, DialogInterface.BUTTON_POSITIVE);
        // Runway end 27 by two points: its threshold, then the threshold of 09.
        double[] t27 = dest(55.75, 37.60, 2500, 90);
        ap.findViewById(R.id.bt_ap_Add).performClick();
        r = dialog(m, "frag_Dialog_Add_RWE");
        // sp_Vvod is left at its first entry here, so the second pair is read as a point. The
        // course and length are then worked out from the two points.
        type(r, R.id.et_rweName, "27");
        type(r, R.id.et_rweLat1, deg(t27[0]));
        type(r, R.id.et_rweLon1, deg(t27[1]));
        type(r, R.id.et_rweLat2, "55.75");
        type(r, R.id.et_rweLon2, "37.60");
        press(r, DialogInterface.BUTTON_POSITIVE);
        ap.findViewById(R.id.bt_com_Add).performClick();
        AlertDialog c = dialog(m, "frag_Dialog_Add_Com");
        type(c, R.id.et_comType, "TWR");
        type(c, R.id.et_comFreq, "118.100");
        type(c, R.id.et_comSign, "Tower");
        press(c, DialogInterface.BUTTON_POSITIVE);
        shot(ap, "addobj_ap");
        press(ap, DialogInterface.BUTTON_POSITIVE);
        // The frequency is stored in the airport's Com column as "type: frequency (call sign)".
        assertEquals("UUXX Test field Military Helicopter TWR: 118.100 (Tower)",
                rows("mine", "SELECT iD||' '||Name||' '||Type||' '||Usage||' '||Com FROM airports"));
        // Info is built from the end's name and its length in metres.
        assertEquals("09 55.75 37.6 90.0 2500 150.0 RWY09: L-2500m",
                rows("mine", "SELECT iD||' '||Lat||' '||Lon||' '||IK||' '||L||' '||H||' '||Info FROM rwy_ends WHERE iD = '09'"));
        // The stored course of 27 must equal the bearing from its threshold back to 09's within a
        // thousandth of a degree, and its length must be 2500 m within 1 m.
        assertEquals(bearing(t27[0], t27[1], 55.75, 37.60), value("mine", "SELECT IK FROM rwy_ends WHERE iD = '27'"), 1e-3);
        assertEquals(2500, value("mine", "SELECT L FROM rwy_ends WHERE iD = '27'"), 1);
    }

    @Test
    public void areaOfPointsAndAnArcWithItsColour() throws Exception {
        startAt(55.75, 37.62, 12);
        db("mine").close();
        gps_Map m = openLoaded();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_area);
        AlertDialog a = dialog(m, "frag_Dialog_Add_Area");
        type(a, R.id.et_Name, "R-1");
        // Position 3 is stored as the type text Danger.
        select(a, R.id.sp_Type, 3);      // danger areas
        type(a, R.id.et_W, "4");
        // A point, then an arc of 5 km round 55.75 N 37.62 E clockwise from 0° to 90°, then closed.
        a.findViewById(R.id.bt_gp_Add).performClick();
        AlertDialog g = dialog(m, "frag_Dialog_Add_GP");
        type(g, R.id.etGP_Lat, "55.80");
        type(g, R.id.etGP_Lon, "37.50");
        press(g, DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.bt_gp_Add).performClick();
        g = dialog(m, "frag_Dialog_Add_GP");
        // Type 1 with rb_1 checked makes this entry the arc the comment above describes: et_1 and
        // et_2 are its start and end bearings, and et_R is its radius in km.
        select(g, R.id.sp_Type, 1);
        ((RadioButton) g.findViewById(R.id.rb_1)).setChecked(true);
        type(g, R.id.etGP_Lat, "55.75");
        type(g, R.id.etGP_Lon, "37.62");
        type(g, R.id.et_1, "0");
        type(g, R.id.et_2, "90");
        type(g, R.id.et_R, "5");
        press(g, DialogInterface.BUTTON_POSITIVE);
        // bt_gp_Zam closes the outline by adding the first point again, which becomes row 18.
        a.findViewById(R.id.bt_gp_Zam).performClick();
        // Colour: red, as the picker's sliders set it.
        a.findViewById(R.id.bt_color).performClick();
        // The colour picker is a plain AlertDialog rather than a tagged fragment, so it is taken
        // as the latest dialog shown.
        AlertDialog cp = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) cp.findViewById(R.id.sb_R)).setProgress(255);
        ((SeekBar) cp.findViewById(R.id.sb_G)).setProgress(0);
        ((SeekBar) cp.findViewById(R.id.sb_B)).setProgress(0);
        press(cp, DialogInterface.BUTTON_POSITIVE);
        shot(a, "addobj_area");
        press(a, DialogInterface.BUTTON_POSITIVE);
        // 0xFFFF0000 is the int -65536, and string concatenation prints it that way, matching the
        // signed value stored in color.
        assertEquals("R-1 Danger 4 " + 0xFFFF0000, rows("mine", "SELECT Name||' '||Type||' '||width||' '||color FROM areas"));
        // 1 point, the arc at 0°, 6°, ... 84° and 90° (16 points), the first point again.
        assertEquals(18, value("mine", "SELECT count(*) FROM areas_points"), 0);
        // Row _id 2 is the arc at 0°, _id 3 at 6° and _id 17 at 90°, so the arc's 16 points fill
        // ids 2 to 17.
        double[] p90 = dest(55.75, 37.62, 5000, 90), p6 = dest(55.75, 37.62, 5000, 6);
        assertEquals(p6[1], value("mine", "SELECT Lon FROM areas_points WHERE _id = 3"), 1e-6);
        assertEquals(p90[1], value("mine", "SELECT Lon FROM areas_points WHERE _id = 17"), 1e-6);
        // Row 18 repeats the first point, 37.50 E, exactly.
        assertEquals(37.50, value("mine", "SELECT Lon FROM areas_points WHERE _id = 18"), 1e-9);
    }

    /**
     * Builds a triangle round the given point, with corners 0.02° north, 0.03° east and 0.02°
     * south. GP is that point, where the tests open the area's card.
     */
    private static AREA area(String name, String type, double lat, double lon) {
        AREA a = new AREA();
        a.Name = name; a.Type = type;
        a.GP = new GeoPoint(lat, lon);
        a.GPs = new GeoPoint[]{new GeoPoint(lat + 0.02, lon), new GeoPoint(lat, lon + 0.03), new GeoPoint(lat - 0.02, lon)};
        return a;
    }

    @Test
    public void areaEditedFromItsCardKeepsItsType() throws Exception {
        startAt(55.75, 37.62, 11);
        SQLiteDatabase db = db("mine");
        load_Objects.add_Area_to_DB(db, area("D1", "Danger", 55.72, 37.55), -1);
        load_Objects.add_Area_to_DB(db, area("T1", "TMA", 55.78, 37.70), -1);
        db.close();
        gps_Map m = openLoaded();
        act(card(m, 55.72, 37.55), 8);
        AlertDialog d = dialog(m, "frag_Dialog_Add_Area");
        // The stored type Danger is read back into the spinner as position 3, the same position
        // used to create it above.
        assertEquals(3, ((Spinner) d.findViewById(R.id.sp_Type)).getSelectedItemPosition());
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The TMA area is confirmed unchanged too, so neither type is lost when the dialog saves
        // without edits.
        act(card(m, 55.78, 37.70), 8);
        press(dialog(m, "frag_Dialog_Add_Area"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("D1 Danger | T1 TMA", rows("mine", "SELECT Name||' '||Type FROM areas ORDER BY _id"));
    }

    /** Types a name in a search box letter by letter, then takes the first object it offers. */
    private static void search(AlertDialog d, int id, String name) {
        AutoCompleteTextView actv = d.findViewById(id);
        // Appending one letter at a time fires the box's text listeners on each keystroke, as
        // typing would.
        for (char c : name.toCharArray()) actv.append(String.valueOf(c));
        // Lets the filter deliver its results to the adapter before the first item is read.
        ShadowLooper.idleMainLooper();
        // Each suggestion is a map whose Zag entry is its title. The assert message shows the
        // title when it does not start with the typed letters.
        String first = String.valueOf(((Map<?, ?>) actv.getAdapter().getItem(0)).get("Zag"));
        assertTrue(first, first.startsWith(name));
        // The tap on the first row of its drop-down list.
        actv.getOnItemClickListener().onItemClick(null, actv, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void airwayAddedOneWayThenMadeTwoWay() throws Exception {
        startAt(55.70, 37.50, 11);
        SQLiteDatabase db = db("mine");
        load_Objects.add_WP_to_DB(db, wp("ABC", "VOR", 55.70, 37.40), -1);
        load_Objects.add_WP_to_DB(db, wp("KRS", "NDB", 55.70, 37.60), -1);
        db.close();
        gps_Map m = openLoaded();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_aw);
        AlertDialog d = dialog(m, "frag_Dialog_Add_AW");
        type(d, R.id.et_Name, "R22");
        // Its ends are the waypoints found by name.
        search(d, R.id.actv_GP1, "AB");
        search(d, R.id.actv_GP2, "KR");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Type 1 is stored for a one-way airway and 2 once it is made two-way. P1, P2 and both
        // coordinate pairs are copied from the waypoints found.
        assertEquals("R22 1 ABC KRS 55.7 37.4 55.7 37.6",
                rows("mine", "SELECT Name||' '||Type||' '||P1||' '||P2||' '||Lat1||' '||Lon1||' '||Lat2||' '||Lon2 FROM aws"));
        // One way: a tap on it opens its card at once; there the airway is made two-way.
        act(dialog(tapped(m, 55.70, 37.50), "frag_Dialog_View_Obj"), 7);
        d = dialog(m, "frag_Dialog_Add_AW");
        // The stored Type 1 must show as the two-way switch turned off.
        assertTrue(!((Switch) d.findViewById(R.id.sw_Way_2)).isChecked());
        ((Switch) d.findViewById(R.id.sw_Way_2)).setChecked(true);
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", rows("mine", "SELECT Type FROM aws"));
        // Two-way: both directions are offered.
        tap(m, 55.70, 37.50);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String rows = items(chooser);
        // Each offered row is a title followed by " | ". ABC-KRS must come first, and KRS-ABC must
        // start one of the later lines.
        assertTrue(rows, rows.startsWith("R22 ABC-KRS | ") && rows.contains("\nR22 KRS-ABC | "));
    }

    private static gps_Map tapped(gps_Map m, double lat, double lon) {
        // Returns the same map so the tap can be chained into dialog().
        tap(m, lat, lon);
        return m;
    }

    @Test
    public void airportCopiedToAnotherDatabaseWithItsRunwayEnds() throws Exception {
        startAt(LAT, 37.50, 12);
        SQLiteDatabase db = db("mine");
        // The airport helper stores the airport, frequency and two runway ends that the asserts
        // below expect at LAT.
        airport(db);
        db.close();
        db("two").close();
        gps_Map m = openLoaded();
        // Action 9 on the airport's card opens the copy dialog listing the databases.
        act(card(m, LAT, 37.50), 9);
        AlertDialog d = dialog(m, "frag_Dialog_Clone_Obj");
        ListView lv = d.findViewById(R.id.lv_DBS);
        for (int k = 0; k < lv.getAdapter().getCount(); k++)
            if ("two.pnd".equals(lv.getAdapter().getItem(k))) lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
        press(d, DialogInterface.BUTTON_POSITIVE);
        String ap = "SELECT iD||' '||Name||' '||Type||' '||Com||' '||show FROM airports";
        assertEquals("UUMO Ostafyevo Civil TWR: 118.100 (Tower) 12", rows("two", ap));
        // Comparing with mine's row shows every selected column, including show, was copied
        // unchanged.
        assertEquals(rows("mine", ap), rows("two", ap));
        // The runway ends follow the airport into the other database.
        assertEquals("09 RWY09: L-2500m | 27 RWY27: L-2500m", rows("two", "SELECT iD||' '||Info FROM rwy_ends ORDER BY iD"));
    }

    @Test
    public void packetDeleteTakesTheWaypointsOfTheChosenType() throws Exception {
        startAt(55.75, 37.62, 12);
        SQLiteDatabase db = db("mine");
        load_Objects.add_WP_to_DB(db, wp("U1", "USER", 55.70, 37.50), -1);
        load_Objects.add_WP_to_DB(db, wp("V1", "VOR", 55.71, 37.50), -1);
        load_Objects.add_WP_to_DB(db, wp("U2", "USER", 55.72, 37.50), -1);
        load_Objects.add_WP_to_DB(db, wp("T1", "TOWN-S", 55.73, 37.50), -1);
        db.close();
        db = db("two");
        load_Objects.add_WP_to_DB(db, wp("U3", "USER", 55.70, 37.50), -1);
        db.close();
        gps_Map m = openLoaded();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_packet_del);
        AlertDialog d = dialog(m, "frag_Dialog_Packet_Del");
        database(d, R.id.sp_DB, "mine.pnd");
        Spinner type = d.findViewById(R.id.sp_Type);
        int user = -1;
        for (int k = 0; k < type.getCount(); k++)
            if ("USER".equals(((Map<?, ?>) type.getItemAtPosition(k)).get("text"))) user = k;
        // The USER row must be found past the first position.
        assertTrue("no type USER", user > 0);
        select(d, R.id.sp_Type, user);
        d.findViewById(R.id.bt_Del).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String msg = String.valueOf(Shadows.shadowOf(ask).getMessage());
        // The confirmation names the database on its first line and ends with the count, 2, of
        // USER waypoints in mine.
        assertTrue(msg, msg.startsWith(m.getString(R.string.from_BD) + " mine.pnd\n") && msg.endsWith(" 2"));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // Only mine's USER rows go; VOR and TOWN-S stay, and the USER waypoint in two is
        // untouched.
        assertEquals("V1 | T1", rows("mine", "SELECT Name FROM wps ORDER BY _id"));
        assertEquals("U3", rows("two", "SELECT Name FROM wps"));
    }

    @Test
    public void labelPutOnTheRouteAndEditedFirst() throws Exception {
        // The plane (map centre) 55.72 N 37.50 E, north of leg A1-A2.
        startAt(55.72, 37.50, 11);
        db("mine").close();
        gps_Map m = openLoaded();
        // route builds route A with points A1 at 37.40 E and A2 at 37.80 E, both on 55.70 N.
        gps_Map.routes.add(route(m, "A", 55.70, 37.40, 37.80));
        gps_Map.N_rou_Active = 0;
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_label);
        AlertDialog put = dialog(m, "frag_Dialog_Put_Label");
        // The put-label list is found by its class in the dialog's view tree.
        ListView lv = find(put.getWindow().getDecorView(), ListView.class);
        // Row 2: before A2, at a distance.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        // The neutral button passes the chosen placement on to the label dialog.
        press(put, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog lab = dialog(m, "frag_Dialog_Add_Label");
        // The choice of row 2 arrives as rb_Pered checked, which matches posle_PPM being false at
        // the end.
        assertTrue(((RadioButton) lab.findViewById(R.id.rb_Pered)).isChecked());
        type(lab, R.id.et_Text_1, "CP");
        select(lab, R.id.sp_Type, 1);
        press(lab, DialogInterface.BUTTON_POSITIVE);
        // The label hangs on A2, the route's second point.
        LABEL l = gps_Map.routes.get(0).ppms.get(1).labels.get(0);
        double leg = metres(55.70, 37.40, 55.70, 37.80);
        // d13 is the angle at the Earth's centre from A1 to the plane, using a 6378137 m radius.
        double d13 = metres(55.70, 37.40, 55.72, 37.50) / 6378137;
        // t is the angle between the course from A1 to the plane and the course of the leg.
        double t = Math.toRadians(bearing(55.70, 37.40, 55.72, 37.50) - bearing(55.70, 37.40, 55.70, 37.80));
        // Along-track distance: the cross-track angle is asin(sin d13 · sin t), and acos(cos d13 /
        // cos of it) is the arc from A1 to the plane's foot on the leg.
        double along = Math.acos(Math.cos(d13) / Math.cos(Math.asin(Math.sin(d13) * Math.sin(t)))) * 6378137;
        assertEquals("CP", l.Text_1);
        assertEquals(1, l.Type);
        assertTrue(!l.posle_PPM);
        // The label's distance before A2 is the leg less that along-track part, within 3 m.
        assertEquals(leg - along, l.D, 3);
        // Exactly one label is added to A2.
        assertEquals(1, gps_Map.routes.get(0).ppms.get(1).labels.size());
    }
}
