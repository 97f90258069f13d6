/*
 * Robolectric tests of what a tap on the map finds and what object cards do. Each test seeds the
 * database "mine" through load_Objects, or adds routes straight into gps_Map.routes, then opens
 * the map, taps a point or opens a card, and runs a card action by its row number. It then checks
 * gps_Map's static fields (routes, ils_Route, hp_Route, pelengs, zakrep, cur_GP) or queries the
 * database. Database rows and IxsaVio.Options values are written before openLoaded. Action numbers
 * depend on the kind of card: 11 opens the relative-object dialog on a waypoint card but toggles
 * the target on a route point card.
 */
package ixsavio.gps;

import static ixsavio.gps.MapRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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
import ixsavio.pog.Sput;

/** A tap on the map finds the objects near it; the chooser and the object card, and the card's actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjCardTest {

    /**
     * System properties last for the whole JVM, so clearing this one after every test keeps a real
     * spinner selection switched on during one test from changing the spinners of the next.
     */
    @After
    public void realSpinnersOff() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void tapOnTwoObjectsGivesAChooserWhoseRowOpensTheCard() throws Exception {
        startAt(55.70, 37.50, 12);
        SQLiteDatabase db = db("mine");
        AP a = new AP();
        a.iD = "UUMO"; a.Name = "Ostafyevo"; a.Town = "Moscow"; a.Type = "Civil";
        a.GP = new GeoPoint(55.700, 37.500);
        load_Objects.add_AP_to_DB(db, a, -1L);
        load_Objects.add_WP_to_DB(db, wp("ABC", "VOR", 55.701, 37.501), -1);
        db.close();
        gps_Map m = openLoaded();
        // The tap at 55.7005, 37.5005 lies midway between the airport (55.700, 37.500) and the
        // waypoint (55.701, 37.501), about 64 m from each (55.7 m north-south, 31.4 m east-west),
        // so both are found and a chooser opens instead of a card.
        tap(m, 55.7005, 37.5005);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shot(chooser, "objcard_chooser");
        String rows = items(chooser);
        // The airport row comes first and the waypoint row follows on a new line; row 1, picked
        // below, opens the waypoint's card, whose action 0 starts a route at ABC.
        assertTrue(rows, rows.startsWith("UUMO | "));
        assertTrue(rows, rows.contains("\nABC | "));
        pick(chooser, 1);
        AlertDialog card = dialog(m, "frag_Dialog_View_Obj");
        shot(card, "objcard_wp");
        act(card, 0);
        // Exactly one route exists afterwards, and its first point carries the waypoint's name and
        // latitude.
        assertEquals(1, gps_Map.routes.size());
        assertEquals("ABC", gps_Map.routes.get(0).ppms.get(0).Name);
        assertEquals(55.701, gps_Map.routes.get(0).ppms.get(0).GP.getLatitude(), 1e-9);
    }

    @Test
    public void airportCardShowsFrequenciesAndRunwaysAndBuildsTheApproach() throws Exception {
        startAt(LAT, 37.50, 12);
        SQLiteDatabase db = db("mine");
        airport(db);
        db.close();
        // The stored pattern 3 is where the approach list opens; selecting 0 and pressing OK must
        // write 0 back, as the last assertion checks.
        IxsaVio.Options.edit().putInt("type_Zahod_ILS", 3).apply();
        gps_Map m = openLoaded();
        tap(m, LAT, 37.50);
        AlertDialog card = dialog(m, "frag_Dialog_View_Obj");
        assertEquals("TWR: 118.100 (Tower)", ((TextView) card.findViewById(R.id.tv_dialod_AP_Com)).getText().toString());
        assertEquals("RWY09: L-2500m\nRWY27: L-2500m", ((TextView) card.findViewById(R.id.tv_dialod_AP_RWY)).getText().toString());
        // The runway tab: runway 27, a straight-in approach (pattern 0; the list starts on the last one used, 3).
        ((TabHost) card.findViewById(R.id.tabHost)).setCurrentTab(2);
        ((Spinner) card.findViewById(R.id.sp_dialog_AP_RWY)).setSelection(1);
        ((Spinner) card.findViewById(R.id.sp_AP_ILS)).setSelection(0);
        ShadowLooper.idleMainLooper();
        shot(card, "objcard_airport_rwy");
        press(card, DialogInterface.BUTTON_POSITIVE);
        // Straight in: the fourth turn 21 km before the threshold on the reciprocal of 270°, then the threshold.
        ROUTE ils = gps_Map.ils_Route;
        // A straight-in approach holds just two points, the fourth turn and the threshold, unlike
        // the big box of the next test, which has at least three.
        assertEquals(2, ils.ppms.size());
        double[] pt4 = dest(THR27[0], THR27[1], 21000, 90);
        assertEquals(pt4[0], ils.ppms.get(0).GP.getLatitude(), 1e-6);
        assertEquals(pt4[1], ils.ppms.get(0).GP.getLongitude(), 1e-6);
        assertEquals("UUMO", ils.ppms.get(1).Name);
        assertEquals("27", ils.ppms.get(1).th);
        assertEquals(THR27[1], ils.ppms.get(1).GP.getLongitude(), 1e-6);
        // The chosen pattern replaces the stored 3, so the list next opens on straight-in.
        assertEquals(0, IxsaVio.Options.getInt("type_Zahod_ILS", -1));
    }

    @Test
    public void ilsPointCardRunsTheActionChosenInTheIlsList() throws Exception {
        // The big box approach to runway 27: THM 2500 m beyond the threshold, 1PT 10 km further on 270°,
        // 2PT 12 km to the left of it (on 180°).
        double[] thm = dest(THR27[0], THR27[1], 2500, 270);
        double[] pt1 = dest(thm[0], thm[1], 10000, 270);
        // Turning left from a 270° course faces 180°, so 2PT lies 12 km due south of 1PT.
        double[] pt2 = dest(pt1[0], pt1[1], 12000, 180);
        startAt(pt2[0], pt2[1], 11);
        // Only the database "mine" has to exist; nothing is added to it, and the ILS route comes
        // from create_ILS rather than from a card.
        db("mine").close();
        // The action "hold" (item 4 of the ILS list, item 5 of the route point list) runs at once.
        IxsaVio.Options.edit().putBoolean("act_PPM_5", true).apply();
        gps_Map m = openLoaded();
        // Pattern 1 puts 2PT at index 2 of ils_Route, which is checked before its card is used.
        m.create_ILS(rwe("27", THR27[0], THR27[1], 270, ""), 1, "UUMO", false, false);
        assertEquals("2PT", gps_Map.ils_Route.ppms.get(2).Name);
        choose(card(m, pt2[0], pt2[1]), 4);
        dialog(m, "frag_Dialog_Hold_Pattern");
        // Opening the hold dialog adds nothing to zakrep; the dialog is then cancelled with its
        // negative button.
        assertEquals(0, gps_Map.zakrep.size());
        press(dialog(m, "frag_Dialog_Hold_Pattern"), DialogInterface.BUTTON_NEGATIVE);
        // "Move to the current point" (item 6) waits for OK, then moves 2PT to the plane.
        act(card(m, pt2[0], pt2[1]), 6);
        // Both coordinates of 2PT must now equal the plane's position to within 1e-9 degrees.
        assertEquals(gps_Map.cur_GP.getLatitude(), gps_Map.ils_Route.ppms.get(2).GP.getLatitude(), 1e-9);
        assertEquals(gps_Map.cur_GP.getLongitude(), gps_Map.ils_Route.ppms.get(2).GP.getLongitude(), 1e-9);
    }

    @Test
    public void routePointCardActsOnTheRouteOfThePoint() throws Exception {
        startAt(LAT, 37.50, 11);
        db("mine").close();
        gps_Map m = openLoaded();
        // Route A runs along 55.60° N from 37.30 to 37.40 and route B along 55.78° N from 37.55 to
        // 37.65; their first points are A1 and B1.
        gps_Map.routes.add(route(m, "A", 55.60, 37.30, 37.40));
        gps_Map.routes.add(route(m, "B", 55.78, 37.55, 37.65));
        // Making A active means the card opened for B1 belongs to a route that is not active.
        gps_Map.N_rou_Active = 0;
        // Point B1 of the second route, which is not the active one: "target on/off", then "move to the current point".
        tap(m, 55.78, 37.55);
        AlertDialog card = dialog(m, "frag_Dialog_View_Obj");
        assertTrue(String.valueOf(Shadows.shadowOf(card).getTitle()), String.valueOf(Shadows.shadowOf(card).getTitle()).startsWith("B1 "));
        // Action 11 sets target on B1 only; A1 of the active route stays false, so the action
        // works on the route the tapped point belongs to.
        act(card, 11);
        assertTrue(gps_Map.routes.get(1).ppms.get(0).target);
        assertTrue(!gps_Map.routes.get(0).ppms.get(0).target);
        // Action 7 moves B1 to the plane, while A1 keeps its longitude of 37.30.
        act(card(m, 55.78, 37.55), 7);
        assertEquals(gps_Map.cur_GP.getLongitude(), gps_Map.routes.get(1).ppms.get(0).GP.getLongitude(), 1e-9);
        assertEquals(37.30, gps_Map.routes.get(0).ppms.get(0).GP.getLongitude(), 1e-9);
    }

    @Test
    public void cardActionsFlyHoldAndTakeABearingFromTheObject() throws Exception {
        // The map starts on ABC itself, so the fly-to route runs from ABC to ABC, and a later tap
        // there hits the waypoint, both route points and the hold.
        startAt(55.80, 37.70, 12);
        SQLiteDatabase db = db("mine");
        load_Objects.add_WP_to_DB(db, wp("ABC", "VOR", 55.80, 37.70), -1);
        db.close();
        gps_Map m = openLoaded();
        // Fly to: a route from the plane to ABC, ABC active.
        act(card(m, 55.80, 37.70), 1);
        assertEquals("ABC", gps_Map.routes.get(0).ppms.get(1).Name);
        assertEquals(1, gps_Map.N_ppm_Active);
        // Holding at ABC (the waypoint is the first row where the route's point lies too).
        act(card(m, 55.80, 37.70), 4);
        // Confirming with the positive button builds hp_Route, whose point 1 is ABC at its own
        // longitude.
        press(dialog(m, "frag_Dialog_Hold_Pattern"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("ABC", gps_Map.hp_Route.ppms.get(1).Name);
        assertEquals(37.70, gps_Map.hp_Route.ppms.get(1).GP.getLongitude(), 1e-9);
        // A tap there now finds the waypoint, the route's points (its start is the plane, here) and the
        // holding pattern, last, which opens its dialog.
        tap(m, 55.80, 37.70);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String rows = items(chooser);
        assertTrue(rows, rows.endsWith("\nABC | Type: " + m.getString(R.string.GPS_Hold_Pattern) + "\n"));
        // The holding pattern is the last chooser row, labelled with ABC and the localized hold
        // type; picking it opens the hold dialog again, which is closed unchanged.
        pick(chooser, chooser.getListView().getAdapter().getCount() - 1);
        press(dialog(m, "frag_Dialog_Hold_Pattern"), DialogInterface.BUTTON_NEGATIVE);
        // A bearing of 90° true, 10 km from ABC.
        act(card(m, 55.80, 37.70), 12);
        AlertDialog pel = dialog(m, "frag_Dialog_Peleng");
        ((RadioButton) pel.findViewById(R.id.rb_IK)).setChecked(true);
        ((RadioButton) pel.findViewById(R.id.rb_Ot)).setChecked(true);
        ((EditText) pel.findViewById(R.id.et_Otn_Az)).setText("90");
        ((EditText) pel.findViewById(R.id.et_Otn_D)).setText("10");
        // The 10 typed into et_Otn_D is matched against 10000 m below, so the field is in
        // kilometres.
        press(pel, DialogInterface.BUTTON_POSITIVE);
        // The new bearing line is the last entry of pelengs; it starts on ABC and ends 10 km east
        // of it.
        AREA line = gps_Map.pelengs.get(gps_Map.pelengs.size() - 1);
        double[] end = dest(55.80, 37.70, 10000, 90);
        assertEquals(37.70, line.GPs[0].getLongitude(), 1e-9);
        assertEquals(end[1], line.GPs[line.GPs.length - 1].getLongitude(), 1e-6);
    }

    @Test
    public void relativeObjectFromTheCardIsAWaypointAtBearingAndDistance() throws Exception {
        startAt(55.80, 37.70, 12);
        SQLiteDatabase db = db("mine");
        load_Objects.add_WP_to_DB(db, wp("ABC", "VOR", 55.80, 37.70), -1);
        db.close();
        gps_Map m = openLoaded();
        tap(m, 55.80, 37.70);
        // On a waypoint card, action 11 opens the relative-object dialog rather than setting a
        // target.
        act(dialog(m, "frag_Dialog_View_Obj"), 11);
        AlertDialog rel = dialog(m, "frag_Dialog_Otnosit_Obj");
        ((RadioButton) rel.findViewById(R.id.rb_IK)).setChecked(true);
        ((EditText) rel.findViewById(R.id.et_Otn_Az)).setText("90");
        ((EditText) rel.findViewById(R.id.et_Otn_D)).setText("10");
        press(rel, DialogInterface.BUTTON_POSITIVE);
        AlertDialog add = dialog(m, "frag_Dialog_Add_WP");
        assertEquals(View.GONE, add.findViewById(R.id.et_L_Line_1).getVisibility());
        ((EditText) add.findViewById(R.id.et_Name)).setText("REL");
        press(add, DialogInterface.BUTTON_POSITIVE);
        double[] p = dest(55.80, 37.70, 10000, 90);
        // ABC took _id 1, so REL is the row with _id 2, placed 10 km east of ABC.
        assertEquals("REL", rows("mine", "SELECT Name FROM wps WHERE _id = 2"));
        assertEquals(p[0], value("mine", "SELECT Lat FROM wps WHERE _id = 2"), 1e-6);
        assertEquals(p[1], value("mine", "SELECT Lon FROM wps WHERE _id = 2"), 1e-6);
    }

    @Test
    public void airportDeletedFromItsCardTakesItsRunwayEnds() throws Exception {
        startAt(LAT, 37.50, 12);
        SQLiteDatabase db = db("mine");
        AP far = new AP();
        far.iD = "UUBW"; far.GP = new GeoPoint(55.55, 38.15);
        // UUBW gets one runway end, "12", which must survive the deletion of the other airport.
        far.RWEs[0] = rwe("12", 55.55, 38.15, 120, "");
        load_Objects.add_AP_to_DB(db, far, -1L);
        airport(db);
        db.close();
        gps_Map m = openLoaded();
        tap(m, LAT, 37.50);
        // Action 10 deletes UUMO; afterwards airports holds only UUBW and rwy_ends only "12", so
        // UUMO's ends 09 and 27 went with it.
        act(dialog(m, "frag_Dialog_View_Obj"), 10);
        assertEquals("UUBW", rows("mine", "SELECT iD FROM airports"));
        assertEquals("12", rows("mine", "SELECT iD FROM rwy_ends"));
    }

    @Test
    public void labelFromTheCardMarksTheLegAbeamTheObject() throws Exception {
        startAt(55.70, 37.60, 11);
        SQLiteDatabase db = db("mine");
        load_Objects.add_WP_to_DB(db, wp("ABC", "VOR", 55.72, 37.50), -1);
        db.close();
        gps_Map m = openLoaded();
        // Leg A1-A2 runs along 55.70° N from 37.40 to 37.80, and ABC lies north of it at 37.50, so
        // the foot of its perpendicular falls inside the leg.
        gps_Map.routes.add(route(m, "A", 55.70, 37.40, 37.80));
        gps_Map.N_rou_Active = 0;
        tap(m, 55.72, 37.50);
        act(dialog(m, "frag_Dialog_View_Obj"), 5);
        AlertDialog put = dialog(m, "frag_Dialog_Put_Label");
        ListView lv = find(put.getWindow().getDecorView(), ListView.class);
        // Four rows for leg A1-A2: after A1 at a distance, after A1 abeam ABC, before A2 at a distance, before A2 abeam.
        assertEquals(4, lv.getAdapter().getCount());
        // Passing the row's own view to performItemClick selects row 0, the label placed after A1.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        press(put, DialogInterface.BUTTON_POSITIVE);
        LABEL l = gps_Map.routes.get(0).ppms.get(0).labels.get(0);
        // Along the leg from A1 to the foot of the perpendicular from ABC (on the sphere).
        double d13 = metres(55.70, 37.40, 55.72, 37.50) / 6378137;
        // t is the angle at A1 between the line to ABC (about 70°) and the leg (about 90°),
        // roughly -20° in radians.
        double t = Math.toRadians(bearing(55.70, 37.40, 55.72, 37.50) - bearing(55.70, 37.40, 55.70, 37.80));
        // xt is the signed cross-track angle, about 2.2 km on the ground; its sign does not matter
        // below, since only its cosine is used.
        double xt = Math.asin(Math.sin(d13) * Math.sin(t));
        // The along-track distance, acos(cos d13 / cos xt) scaled back to metres, comes to roughly
        // 6.27 km; the label's D must match it within 2 m.
        double along = Math.acos(Math.cos(d13) / Math.cos(xt)) * 6378137;
        assertEquals(along, l.D, 2);
        assertEquals("A1", l.Text_1);
        assertTrue(l.posle_PPM);
        // The label is on the leg where the route's line shows it; a tap there opens it for editing.
        tap(m, l.GP.getLatitude(), l.GP.getLongitude());
        assertEquals("A1", ((EditText) dialog(m, "frag_Dialog_Add_Label").findViewById(R.id.et_Text_1)).getText().toString());
    }

    @Test
    public void airportChartsAreListedOpenedAndDownloaded() throws Exception {
        webstandin.WebRedirect.install();
        startAt(55.41, 37.90, 12);
        SQLiteDatabase db = db("mine");
        AP a = new AP();
        a.iD = "UUDD"; a.Name = "Domodedovo"; a.Type = "Civil"; a.GP = new GeoPoint(55.41, 37.90);
        load_Objects.add_AP_to_DB(db, a, -1L);
        db.close();
        File dir = new File(IxsaVio.path_AP, "UUDD");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "scheme.png"))) {
            // A 4×4 PNG makes scheme.png a readable picture; notes.txt is created too, yet the
            // list shows one row, so only the picture is listed.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(dir, "notes.txt").createNewFile();
        gps_Map m = openLoaded();
        tap(m, 55.41, 37.90);
        dialog(m, "frag_Dialog_View_Obj").findViewById(R.id.bt_Cxem).performClick();
        AlertDialog pic = dialog(m, "frag_Dialog_AP_Pic");
        ListView lv = pic.findViewById(R.id.lv);
        assertEquals(1, lv.getAdapter().getCount());
        // The chart server has UUDD.pdf: the download button appears once it has answered.
        for (int k = 0; k < 200 && pic.findViewById(R.id.bt_Load).getVisibility() != View.VISIBLE; k++) {
            // The loop polls up to 200 times at 50 ms, about 10 s, and runs the main looper's
            // tasks on each pass so the chart server's answer can reach the dialog.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        shot(pic, "objcard_ap_pic");
        // Opening a listed chart starts Sput with the file path in fName and offLine set to true.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent i = Shadows.shadowOf(m).getNextStartedActivity();
        assertEquals(Sput.class.getName(), i.getComponent().getClassName());
        assertEquals(new File(dir, "scheme.png").getPath(), i.getStringExtra("fName"));
        assertTrue(i.getBooleanExtra("offLine", false));
        assertEquals(View.VISIBLE, pic.findViewById(R.id.bt_Load).getVisibility());
        pic.findViewById(R.id.bt_Load).performClick();
        // The download runs in the background; the loop below waits, again up to about 10 s, until
        // the frag_Dialog_Load_Files fragment is gone.
        ShadowLooper.idleMainLooper();
        File pdf = new File(dir, "Jepp_UUDD.pdf");
        for (int k = 0; k < 200 && m.getFragmentManager().findFragmentByTag("frag_Dialog_Load_Files") != null; k++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The download is saved as Jepp_UUDD.pdf in the airport's folder, and the reopened chart
        // list shows it first.
        assertTrue(pdf.length() > 0);
        ListView again = dialog(m, "frag_Dialog_AP_Pic").findViewById(R.id.lv);
        assertEquals("Jepp_UUDD.pdf", again.getAdapter().getItem(0));
    }
}
