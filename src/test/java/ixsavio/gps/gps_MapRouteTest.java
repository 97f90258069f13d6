/*
 * Robolectric tests that drive the map screen the way a pilot would. Each test writes route files
 * under the app folder with MapRun, opens the map, works its menus, dialogs and map commands, and
 * feeds position fixes one second apart. Results are read from the statics of gps_Map (routes,
 * N_ppm_Active, N_rou_Active, sTzad), from the title and from the panel cells that MapRun.cell
 * returns. abcLoaded, pastA and abcAndWest build the usual starting states, drag frees the map so
 * that cur_GP becomes a chosen map point, and timesAction works the times table. Because that
 * state is static, clear resets it after each test, so no test depends on the order in which they
 * run.
 */
package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** Route following on the map: load, save, edit and fly a route. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_MapRouteTest {

    /** The map keeps its routes, tracks and databases in statics: none is left for the next test. */
    @After
    public void clear() {
        // Runs after every test, failed ones included, so a route left by one test cannot change
        // the next one.
        MapRun.reset();
    }

    /** A, B, C due north on 37.62°E, 0.1° (11131.9 m on osmdroid's 6378137 m sphere) apart. */
    static final String[] ABC = {"A 55.80 37.62", "B 55.90 37.62", "C 56.00 37.62"};
    /** Metres per degree of latitude on that sphere. */
    static final double M_DEG = Math.PI / 180 * 6378137;

    /** Loads Routes/<name> with the route menu and the file picker, as the pilot does. */
    static void load(gps_Map m, String name) {
        MapRun.menu(m, R.id.menu_load_route);
        // When route_Multi is off, a pick alone loads the chosen file. abcAndWest turns
        // route_Multi on and so needs an extra OK press.
        MapRun.pick(MapRun.dialog(m, "frag_Dialog_Pick_File"), name);
    }

    /**
     * Several routes on, the map opened with Routes/abc.gpx and west.gpx (these texts) loaded together:
     * both checked in the picker of the route menu, then OK.
     */
    static gps_Map abcAndWest(String abc, String west) throws Exception {
        MapRun.start();
        // route_Multi is committed first so that the picker lets two files be checked instead of
        // loading the first one at once.
        IxsaVio.Options.edit().putBoolean("route_Multi", true).commit();
        MapRun.write("Routes/abc.gpx", abc);
        MapRun.write("Routes/west.gpx", west);
        gps_Map m = MapRun.map();
        MapRun.menu(m, R.id.menu_load_route);
        AlertDialog picker = MapRun.dialog(m, "frag_Dialog_Pick_File");
        // Both picks go to the same picker, so they build up as checked entries until OK loads
        // them together. abc.gpx is picked first and ends up as route 0.
        MapRun.pick(picker, "abc.gpx");
        MapRun.pick(picker, "west.gpx");
        MapRun.press(picker, DialogInterface.BUTTON_POSITIVE);
        return m;
    }

    /** IxsaVio started and the map opened with Routes/abc.gpx loaded (ABC). */
    static gps_Map abcLoaded() throws Exception {
        MapRun.start();
        // MapRun.gpx turns the "name lat lon" entries of ABC into the text of a GPX route file.
        MapRun.write("Routes/abc.gpx", MapRun.gpx(ABC));
        gps_Map m = MapRun.map();
        load(m, "abc.gpx");
        return m;
    }

    /** The map with Routes/abc.gpx loaded and the aircraft flown northbound at 100 m/s past A. */
    static gps_Map pastA() throws Exception {
        gps_Map m = abcLoaded();
        // The loop runs from 55.75° to 55.815° in 0.005° steps, 14 fixes in all. The bound 55.8151
        // instead of 55.815 keeps the last fix even though the summed steps carry rounding error.
        // The aircraft ends 0.015° past A, with B active.
        for (double lat = 55.75; lat < 55.8151; lat += 0.005) MapRun.fix(m, lat, 37.62, 100, 0, 1000);
        return m;
    }

    /** Drags the map by (dx, dy) px, which frees it from the aircraft: cur_GP is then the map point under the mark. */
    static void drag(gps_Map m, float dx, float dy) {
        // All events share the down time t. The moves are stamped 20 ms apart and the up 20 ms
        // after the last move, so the gesture reads as a 120 ms drag.
        long t = SystemClock.uptimeMillis();
        // Start point in px on the 480×800 mdpi screen set by the class's @Config; x 240 is the
        // middle of that width.
        float x = 240, y = 300;
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five equal steps reach (dx, dy) at k = 5. For example, dx = -100 moves x to 220, 200,
        // 180, 160 and 140.
        for (int k = 1; k <= 5; k++)
            m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x + dx * k / 5, y + dy * k / 5, 0));
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idling the main looper lets the work posted by the gesture run before MapRun.draw
        // renders, so later reads see the moved map.
        ShadowLooper.idleMainLooper();
        MapRun.draw(m);
    }

    /**
     * The first fix series stops at 55.795°, 0.005° short of A, so A must still be active. The
     * second series reaches A at 55.80° and goes 0.015° past it, and only then does B become
     * active.
     */
    @Test
    public void loadedGpxRouteIsFollowedPointByPoint() throws Exception {
        gps_Map m = abcLoaded();
        // ABC gives three points, and the title shows the route's file name after a "ROU: "
        // prefix.
        assertEquals(3, gps_Map.routes.get(0).ppms.size());
        assertEquals("ROU: abc.gpx", m.tv_Title.getText().toString());
        // Northbound at 100 m/s: A stays active until the aircraft has passed it and its distance grows.
        for (double lat = 55.75; lat < 55.7951; lat += 0.005) MapRun.fix(m, lat, 37.62, 100, 0, 1000);
        assertEquals(0, gps_Map.N_ppm_Active);
        for (double lat = 55.80; lat < 55.8151; lat += 0.005) MapRun.fix(m, lat, 37.62, 100, 0, 1000);
        assertEquals(1, gps_Map.N_ppm_Active);
        // Leg A-B 0.1° = 11131.9 m; B is 0.085° = 9462.1 m ahead, 94.6 s at 100 m/s after the
        // fix of 22:13:33: arrival 22:15:08.
        assertEquals("11.1", MapRun.cell("D ").get("S"));
        // S of the D cell gives the leg length in km to one decimal (11131.9 m as 11.1). V gives
        // the distance left to the active point in km to three decimals.
        assertEquals("9.462", MapRun.cell("D ").get("V"));
        // V of RTF is the time left: 9462.1 m / 100 m/s = 94.6 s, shown rounded as 0:01:35. S is
        // that time added to the last fix time.
        assertEquals("0:01:35", MapRun.cell("RTF").get("V"));
        assertEquals("22:15:08", MapRun.cell("RTF").get("S"));
        MapRun.picture(m, "m9b_route_follow");
    }

    @Test
    public void routeLoadedBeforeTheFirstFixKeepsItsFirstPoint() throws Exception {
        // The map starts at its stored centre, 55.754°N, 5.1 km short of A; the aircraft comes from 7.8 km short of it.
        gps_Map m = abcLoaded();
        // Four fixes, 55.73° to 55.745°, all still south of A at 55.80°, so A (index 0) must stay
        // active.
        for (double lat = 55.73; lat < 55.7451; lat += 0.005) MapRun.fix(m, lat, 37.62, 100, 0, 1000);
        assertEquals(0, gps_Map.N_ppm_Active);
    }

    @Test
    public void fplTextRouteKeepsItsColumnsAndFeet() throws Exception {
        MapRun.start();
        // The file has three WPT lines but only two points are loaded. The points are taken
        // between the first and second "FPL" lines, so WPT03 after the second FPL is left out. The
        // header line and the blank line are not points either.
        MapRun.write("Routes/plan.txt", "header\n"
                + "FPL\n"
                + "WPT01   UUEE  N 55 58.27 E 037 24.90 5000\n"
                + "\n"
                + "WPT02   UUDD  S 05 24.50 W 007 54.40 10000\n"
                + "FPL\n"
                + "WPT03   XXXX  N 10 00.00 E 010 00.00 3000\n");
        gps_Map m = MapRun.map();
        load(m, "plan.txt");
        ROUTE r = gps_Map.routes.get(0);
        assertEquals(2, r.ppms.size());
        // The second column gives the name. Latitude and longitude come as hemisphere, degrees and
        // decimal minutes: N 55 58.27 becomes 55 + 58.27/60 = 55.97117°.
        assertEquals("UUEE", r.ppms.get(0).Name);
        assertEquals(55 + 58.27 / 60, r.ppms.get(0).GP.getLatitude(), 1e-9);
        assertEquals(37 + 24.90 / 60, r.ppms.get(0).GP.getLongitude(), 1e-9);
        // 5000 ft is FL50, flown at 1500 m; 10000 ft is FL100 at 3050 m.
        assertEquals(1500, r.ppms.get(0).H, 0);
        // S and W turn into negative degrees: S 05 24.50 becomes -(5 + 24.50/60) = -5.40833°.
        assertEquals(-(5 + 24.50 / 60), r.ppms.get(1).GP.getLatitude(), 1e-9);
        assertEquals(-(7 + 54.40 / 60), r.ppms.get(1).GP.getLongitude(), 1e-9);
        assertEquals(3050, r.ppms.get(1).H, 0);
    }

    @Test
    public void badRouteFileLoadsNothing() throws Exception {
        MapRun.start();
        // The latitude "x" is not a number, so the file fails to load. No route is added, a toast
        // names the file, and the picker stays open for another choice.
        MapRun.write("Routes/bad.gpx", "<gpx><rte><rtept lat=\"x\" lon=\"1\"/></rte></gpx>");
        gps_Map m = MapRun.map();
        load(m, "bad.gpx");
        assertEquals(0, gps_Map.routes.size());
        assertEquals("Error loading route bad.gpx", MapRun.toast());
        assertTrue(MapRun.dialog(m, "frag_Dialog_Pick_File").isShowing());
    }

    @Test
    public void savedRouteHoldsItsPoints() throws Exception {
        MapRun.start();
        // Height, speed, dh and dh_pr are given to A only, by inserting them after A's name tag.
        String gpx = MapRun.gpx(ABC).replace("<name>A</name>",
                "<name>A</name><ele>1200</ele><speed>50</speed><dh>30</dh><dh_pr>7</dh_pr>");
        MapRun.write("Routes/abc.gpx", gpx);
        gps_Map m = MapRun.map();
        load(m, "abc.gpx");
        // dh and dh_pr are two values: dh_pr must not overwrite dh.
        assertEquals(30, gps_Map.routes.get(0).ppms.get(0).dH, 0);
        // The two fields are read separately: dH is 30 and dHpr is 7.
        assertEquals(7, gps_Map.routes.get(0).ppms.get(0).dHpr, 0);
        // "Save as" opens the same picker fragment with the current file name filled in.
        MapRun.menu(m, R.id.menu_save_route_kak);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Pick_File");
        EditText name = d.findViewById(R.id.et_Name_File);
        assertEquals("abc.gpx", name.getText().toString());
        // The name is typed without an extension. The checks below show that ".gpx" is added and
        // that the route's name becomes the full path of the new file.
        name.setText("copy");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving runs through a load-files fragment, which is waited on before the file is read
        // below.
        MapRun.waitLoad(m, "frag_Dialog_Load_Files");
        File f = new File(IxsaVio.pathIxsaVio + "Routes/copy.gpx");
        assertEquals(f.getPath(), gps_Map.routes.get(0).name);
        String saved = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // Coordinates appear in their shortest decimal form, so 55.80 is written as 55.8 and 56.00
        // as 56.0.
        assertTrue(saved, saved.contains("<rtept lat=\"55.8\" lon=\"37.62\">"));
        assertTrue(saved, saved.contains("<rtept lat=\"56.0\" lon=\"37.62\">"));
        // 50 m/s is kept as 180 km/h and written back in m/s.
        assertTrue(saved, saved.contains("<speed>50.0</speed>"));
        assertTrue(saved, saved.contains("<ele>1200.0</ele>"));
        assertTrue(saved, saved.contains("<dh>30.0</dh>"));
        // ixsavio.base.Files is named in full because java.nio.file.Files is imported. Reading the
        // copy back checks that names and dH survive the round trip.
        ROUTE back = ixsavio.base.Files.load_Route_GPX(f.getPath(), m);
        assertEquals("C", back.ppms.get(2).Name);
        assertEquals(30, back.ppms.get(0).dH, 0);
    }

    @Test
    public void savingWithoutRouteOnlyWarns() throws Exception {
        MapRun.start();
        gps_Map m = MapRun.map();
        // With no route loaded, the save item only shows a toast. No picker fragment is added, so
        // findFragmentByTag returns null.
        MapRun.menu(m, R.id.menu_save_route);
        assertEquals(m.getString(R.string.err_Save_Current_Route), MapRun.toast());
        assertEquals(null, m.getFragmentManager().findFragmentByTag("frag_Dialog_Pick_File"));
    }

    @Test
    public void reversedRouteKeepsItsLabelsInPlace() throws Exception {
        MapRun.start();
        // A mark of type 3 is attached to B: 1000 m away, placed after B (posle true), with the
        // texts "in" and "out".
        MapRun.write("Routes/abc.gpx", MapRun.gpx(ABC).replace("<name>B</name>", "<name>B</name><mark>"
                + "<type>3</type><dist>1000</dist><posle>true</posle><text_1>in</text_1><text_2>out</text_2></mark>"));
        gps_Map m = MapRun.map();
        load(m, "abc.gpx");
        // The label object is kept so that the same instance can be checked after the reverse.
        LABEL lab = gps_Map.routes.get(0).ppms.get(1).labels.get(0);
        // After B, toward C: 1000 m north of B.
        assertEquals(55.90 + 1000 / M_DEG, lab.GP.getLatitude(), 1e-6);
        // Reversing turns the point order into C, B, A.
        MapRun.menu(m, R.id.menu_reverse_route);
        ROUTE r = gps_Map.routes.get(0);
        assertEquals("C", r.ppms.get(0).Name);
        assertEquals("A", r.ppms.get(2).Name);
        // Now before B, coming from C: the label stays 1000 m north of B, its texts swap.
        assertFalse(lab.posle_PPM);
        // Text_1 now holds "out", the former second text, and posle_PPM is false. The label now
        // counts as before B in the new direction, but its position is unchanged: 55.90° +
        // 1000/111319.49 = 55.90898°.
        assertEquals("out", lab.Text_1);
        assertEquals(55.90 + 1000 / M_DEG, lab.GP.getLatitude(), 1e-6);
    }

    @Test
    public void nextAndPreviousPointWrapAround() throws Exception {
        gps_Map m = abcLoaded();
        // A single fix at 55.75° leaves A (index 0) active.
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        // Command 42 steps back from the first point and wraps around to the last one, index 2
        // (C).
        m.exe_Command(42);
        assertEquals(2, gps_Map.N_ppm_Active);
        // A second fix refreshes the panel for the new active point.
        MapRun.fix(m, 55.755, 37.62, 100, 0, 1000);
        // C is 0.245° = 27.27 km from 55.755°.
        assertEquals("27.27", MapRun.cell("D ").get("V"));
        // Command 41 steps forward from the last point and wraps around to the first one; the next
        // call moves on to index 1.
        m.exe_Command(41);
        assertEquals(0, gps_Map.N_ppm_Active);
        m.exe_Command(41);
        assertEquals(1, gps_Map.N_ppm_Active);
    }

    @Test
    public void directToTheMapPointFliesFromTheAircraft() throws Exception {
        MapRun.start();
        gps_Map m = MapRun.map();
        // Two fixes give the aircraft a position at 55.755°, and the new route starts from there.
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        MapRun.fix(m, 55.755, 37.62, 100, 0, 1000);
        // Dragging by -100 px, 150 px takes the map off the aircraft, and iv_To then shows.
        drag(m, -100, 150);
        assertEquals(View.VISIBLE, m.iv_To.getVisibility());
        GeoPoint here = new GeoPoint(gps_Map.cur_GP);
        // The 3 km bound makes sure the dragged map point lies well apart from the aircraft.
        assertTrue(here.distanceTo(new GeoPoint(55.755, 37.62)) > 3000);
        // "Fly there" with no route loaded creates a two-point route from the aircraft's last fix
        // to cur_GP and makes the target, index 1, active.
        MapRun.menu(m, R.id.menu_fly_there);
        ROUTE r = gps_Map.routes.get(0);
        assertEquals(2, r.ppms.size());
        assertEquals(1, gps_Map.N_ppm_Active);
        assertEquals(55.755, r.ppms.get(0).GP.getLatitude(), 1e-9);
        assertEquals(here.getLatitude(), r.ppms.get(1).GP.getLatitude(), 1e-9);
        assertEquals(here.getLongitude(), r.ppms.get(1).GP.getLongitude(), 1e-9);
        // The new point's name starts with "WPT_N55.", as the point lies at 55° north. The route
        // has no file, so the title reads "ROU: Unnamed".
        assertTrue(r.ppms.get(1).Name, r.ppms.get(1).Name.startsWith("WPT_N55."));
        assertEquals("ROU: Unnamed", m.tv_Title.getText().toString());
    }

    @Test
    public void pointAddedHereEndsTheRoute() throws Exception {
        gps_Map m = abcLoaded();
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        drag(m, -100, 150);
        GeoPoint here = new GeoPoint(gps_Map.cur_GP);
        // "Add there" appends cur_GP after C as the fourth point, index 3.
        MapRun.menu(m, R.id.menu_add_there);
        ROUTE r = gps_Map.routes.get(0);
        assertEquals(4, r.ppms.size());
        // S is stored on the point that starts a leg, so C's S must be computed anew once C has a
        // next point.
        assertEquals(here.getLatitude(), r.ppms.get(3).GP.getLatitude(), 1e-9);
        // The leg C-new is measured anew.
        assertEquals(r.ppms.get(2).GP.distanceTo(here), r.ppms.get(2).S);
    }

    @Test
    public void movedPointTakesTheMapPoint() throws Exception {
        gps_Map m = abcLoaded();
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        drag(m, -100, 150);
        GeoPoint here = new GeoPoint(gps_Map.cur_GP);
        // "Move point there" opens a list of the route's points, numbered from 1 with their names,
        // so index 1 reads "2. B".
        MapRun.menu(m, R.id.menu_move_ppm_there);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Move_PPM");
        ListView lv = d.getListView();
        assertEquals("2. B", lv.getAdapter().getItem(1));
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        // OK moves B to cur_GP. Idling the looper lets that change take effect before the checks.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ROUTE r = gps_Map.routes.get(0);
        assertEquals(here.getLatitude(), r.ppms.get(1).GP.getLatitude(), 1e-9);
        // Leg A-B is measured again, from A to the new B, and held in A's S.
        assertEquals(new GeoPoint(55.80, 37.62).distanceTo(here), r.ppms.get(0).S);
    }

    @Test
    public void stoppedRouteLeavesThePanelEmpty() throws Exception {
        gps_Map m = pastA();
        // With a single route, ending it removes it. The routes list is empty, no route is active
        // (-1), the title falls back to the map source and the D cell shows "---".
        MapRun.menu(m, R.id.menu_end_route);
        assertEquals(0, gps_Map.routes.size());
        assertEquals(-1, gps_Map.N_rou_Active);
        assertEquals("MAP: MapNik", m.tv_Title.getText().toString());
        assertEquals(View.INVISIBLE, m.iv_PPM_Plus.getVisibility());
        assertEquals("---", MapRun.cell("D ").get("S"));
    }

    @Test
    public void severalRoutesLoadTogetherAndOneIsActivated() throws Exception {
        // abc.gpx and west.gpx load together, and abc, picked first, is the active route 0.
        gps_Map m = abcAndWest(MapRun.gpx(ABC), MapRun.gpx("W1 55.80 37.00", "W2 55.90 37.00"));
        assertEquals(2, gps_Map.routes.size());
        assertEquals(0, gps_Map.N_rou_Active);
        // The dialog lists the loaded routes by file name, in load order.
        MapRun.menu(m, R.id.menu_multi_routes);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Multi_Route");
        ListView lv = findList(d.getWindow().getDecorView());
        assertEquals("abc.gpx", lv.getAdapter().getItem(0));
        assertEquals("west.gpx", lv.getAdapter().getItem(1));
        View row = lv.getAdapter().getView(1, null, lv);
        // A long press on row 1 opens a popup menu. Choosing its "act" item makes west.gpx the
        // active route, index 1.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 1, 1);
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly through its shadow, as a tap on the item would
        // call it.
        Shadows.shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(R.id.menu_act));
        assertEquals(1, gps_Map.N_rou_Active);
        assertEquals("ROU: west.gpx", m.tv_Title.getText().toString());
        // The other route stays on the map.
        assertEquals(2, gps_Map.routes.size());
    }

    /**
     * Depth-first search of the view tree. It returns v if v is a ListView, otherwise the first
     * ListView found among its children in order, or null when there is none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(k));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void routeCorridorIsSetInUserUnits() throws Exception {
        gps_Map m = abcLoaded();
        // With a single route, the corridor item goes straight to that route's property dialog.
        MapRun.menu(m, R.id.menu_polosa);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Property_Rou");
        ((EditText) d.findViewById(R.id.et_Polosa)).setText("2.5");
        ((EditText) d.findViewById(R.id.et_dX)).setText("5");
        ((Spinner) d.findViewById(R.id.sp_Type)).setSelection(1);
        // Values are typed in km: 2.5 is stored as 2500 m and 5 as 5000 m. Spinner position 1 is
        // stored as dx_type 1.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ROUTE r = gps_Map.routes.get(0);
        assertEquals(2500, r.polosa);
        assertEquals(5000, r.dx);
        assertEquals(1, r.dx_type);
        // The save writes them into the route file.
        MapRun.menu(m, R.id.menu_save_route);
        // A route that has a file is saved back into r.name without a picker, and the three values
        // appear in lane, dx and dx_type tags.
        MapRun.waitLoad(m, "frag_Dialog_Load_Files");
        String saved = new String(Files.readAllBytes(new File(r.name).toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<lane>2500</lane>") && saved.contains("<dx>5000</dx>") && saved.contains("<dx_type>1</dx_type>"));
    }

    @Test
    public void corridorListShowsEveryRoute() throws Exception {
        // abc.gpx carries a lane of 3000 m in its rte element, which the list shows as "3.0km".
        gps_Map m = abcAndWest(MapRun.gpx(ABC).replace("<rte>", "<rte><lane>3000</lane>"),
                MapRun.gpx("W1 55.80 37.00", "W2 55.90 37.00"));
        // With two routes, the corridor item opens a list with one row per route instead of the
        // property dialog.
        MapRun.menu(m, R.id.menu_polosa);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Polosa");
        ListView lv = findList(d.getWindow().getDecorView());
        assertEquals(2, lv.getAdapter().getCount());
        String first = String.valueOf(lv.getAdapter().getItem(0));
        assertTrue(first, first.contains("abc.gpx") && first.contains("3.0km"));
        // Tapping row 1 opens the property dialog for west.gpx, where 1 km is stored as 1000 m.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        AlertDialog p = MapRun.dialog(m, "frag_Dialog_Property_Rou");
        ((EditText) p.findViewById(R.id.et_Polosa)).setText("1");
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1000, gps_Map.routes.get(1).polosa);
        // The row is read again from the same adapter after the change, so the list shows the new
        // 1.0km without being reopened.
        String second = String.valueOf(lv.getAdapter().getItem(1));
        assertTrue(second, second.contains("west.gpx") && second.contains("1.0km"));
    }

    @Test
    public void manualFlyByModeKeepsThePoint() throws Exception {
        gps_Map m = abcLoaded();
        // Command 50 switches automatic (0) to manual passage (3), command 66 cycles 3 → 0 → 1 → 2.
        m.exe_Command(50);
        // The mode is kept as a string in lp_Prolet_PPM.
        assertEquals("3", IxsaVio.Options.getString("lp_Prolet_PPM", ""));
        // In manual passage, A stays active even with the aircraft 0.015° past it.
        for (double lat = 55.75; lat < 55.8151; lat += 0.005) MapRun.fix(m, lat, 37.62, 100, 0, 1000);
        assertEquals(0, gps_Map.N_ppm_Active);
        // Command 50 from manual passage leaves "1", not automatic.
        m.exe_Command(50);
        assertEquals("1", IxsaVio.Options.getString("lp_Prolet_PPM", ""));
        m.exe_Command(66);
        assertEquals("2", IxsaVio.Options.getString("lp_Prolet_PPM", ""));
        // Two more presses step 2 → 3 → 0, and n_Prolet_PPM follows the option to 0.
        m.exe_Command(66);
        m.exe_Command(66);
        assertEquals("0", IxsaVio.Options.getString("lp_Prolet_PPM", ""));
        assertEquals(0, gps_Map.n_Prolet_PPM);
    }

    @Test
    public void requiredTimeOverThePointGivesTheSpeedChange() throws Exception {
        gps_Map m = pastA();   // last fix 55.815° at 22:13:33
        MapRun.menu(m, R.id.menu_ras_t_zad);
        // The time set is a time over the point (rb_Tppm), 22:16:43, which is 190 s after the last
        // fix.
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Tzad_PPM");
        ((RadioButton) d.findViewById(R.id.rb_Tppm)).setChecked(true);
        ((NumberPicker) d.findViewById(R.id.np_Hour)).setValue(22);
        ((NumberPicker) d.findViewById(R.id.np_Min)).setValue(16);
        ((NumberPicker) d.findViewById(R.id.np_Sec)).setValue(43);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // At 22:13:34 and 55.820°: B 0.08° = 8905.5 m ahead, 89.06 s at 100 m/s, 189 s left:
        // 100 × 89.06 / 189 = 47.12 m/s, 52.88 m/s (190 km/h) less than now.
        MapRun.fix(m, 55.82, 37.62, 100, 0, 1000);
        // sTzad holds the time left, 189 s shown as 0:03:09, after a newline and a "WPT: " prefix.
        assertEquals("\nWPT: 0:03:09", gps_Map.sTzad);
        // One more fix is needed before the GS cell shows the speed change: 52.88 m/s × 3.6 =
        // 190.4 km/h, shown as -190.
        MapRun.fix(m, 55.825, 37.62, 100, 0, 1000);
        assertEquals("-190", MapRun.cell("GS").get("S"));
    }

    @Test
    public void timesTableListsThePointsAhead() throws Exception {
        gps_Map m = pastA();   // B 9462.1 m ahead at 22:13:33, then 11131.9 m to C
        // Command 40 opens the times table.
        m.exe_Command(40);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_TT");
        ListView lv = d.findViewById(R.id.lv_TT);
        // The table has four rows, with B and C in rows 2 and 3.
        assertEquals(4, lv.getAdapter().getCount());
        String b = String.valueOf(lv.getAdapter().getItem(2)), c = String.valueOf(lv.getAdapter().getItem(3));
        assertTrue(b, b.contains("Name=B") && b.contains("RVP=22:15:08") && b.contains("OVP=0:01:35"));
        // For C, leg B-C of 11131.9 m at 100 m/s takes 111.3 s. RVP is 22:15:08 + 111 s =
        // 22:16:59, and OVP is 95 + 111 = 206 s = 0:03:26.
        assertTrue(c, c.contains("Name=C") && c.contains("RVP=22:16:59") && c.contains("OVP=0:03:26"));
    }

    /** Map command 40, the times table: taps the point of that name and picks action k of its menu. */
    static void timesAction(gps_Map m, String name, int k) {
        // The table is opened anew on each call. The click goes to the name view of each row whose
        // text holds "Name=" followed by the name.
        m.exe_Command(40);
        ListView lv = MapRun.dialog(m, "frag_Dialog_TT").findViewById(R.id.lv_TT);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (String.valueOf(lv.getAdapter().getItem(i)).contains("Name=" + name))
                lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_TT_Name).performClick();
        ShadowLooper.idleMainLooper();
        // The tap opens the point's menu as an alert dialog, and its k-th item is picked.
        MapRun.pick((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), k);
    }

    /** Deleting a point already passed in the times table leaves the same point active. */
    @Test
    public void pointDeletedBeforeTheActiveOneKeepsTheActivePoint() throws Exception {
        MapRun.start();
        // A fourth point D is added 0.1° north of C.
        MapRun.write("Routes/abcd.gpx", MapRun.gpx(ABC[0], ABC[1], ABC[2], "D 56.10 37.62"));
        gps_Map m = MapRun.map();
        load(m, "abcd.gpx");
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        // Two steps forward from A make C (index 2) active.
        m.exe_Command(41);
        m.exe_Command(41);
        assertEquals("C", gps_Map.routes.get(0).ppms.get(gps_Map.N_ppm_Active).Name);
        // Action 3 deletes B, which comes before the active C. The active index must drop from 2
        // to 1 for C to stay active.
        timesAction(m, "B", 3);   // Delete
        ROUTE r = gps_Map.routes.get(0);
        assertEquals(3, r.ppms.size());
        assertEquals("C", r.ppms.get(gps_Map.N_ppm_Active).Name);
    }

    @Test
    public void etaReplacesTheTimeLeft() throws Exception {
        gps_Map m = pastA();
        // Command 36 switches the panel cell from time left to ETA.
        m.exe_Command(36);
        // At 55.82°, B is 0.08° ahead: 8905.5 m, or 89 s at 100 m/s.
        MapRun.fix(m, 55.82, 37.62, 100, 0, 1000);
        // 8905.5 m at 100 m/s after 22:13:34: 89 s, arrival 22:15:03.
        assertEquals("22:15:03", MapRun.cell("ETA").get("V"));
        // S of the ETA cell now holds the time left, 0:01:29, and V the arrival time.
        assertEquals("0:01:29", MapRun.cell("ETA").get("S"));
    }

    @Test
    public void sharedRouteIsItsFile() throws Exception {
        MapRun.start();
        File f = MapRun.write("Routes/abc.gpx", MapRun.gpx(ABC));
        gps_Map m = MapRun.map();
        load(m, "abc.gpx");
        // The share item is called through onOptionsItemSelected with a RoboMenuItem, which must
        // return true.
        assertTrue(m.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_share_route)));
        Intent chooser = Shadows.shadowOf(m).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("abc.gpx", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("file://" + f.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void unsavedRouteIsNotShared() throws Exception {
        MapRun.start();
        gps_Map m = MapRun.map();
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        drag(m, -100, 150);
        // The route made by "fly there" has no file, so sharing it only shows a toast, and the
        // route stays loaded.
        MapRun.menu(m, R.id.menu_fly_there);
        MapRun.menu(m, R.id.menu_share_route);
        assertEquals(m.getString(R.string.route_Not_File_Route), MapRun.toast());
        assertNotNull(gps_Map.routes.get(0));
    }

    @Test
    public void routeFromSeveralKeepsTheActiveOneWhenSeveralAreTurnedOff() throws Exception {
        gps_Map m = abcAndWest(MapRun.gpx(ABC), MapRun.gpx("W1 55.80 37.00", "W2 55.90 37.00", "W3 56.00 37.00"));
        // The active route and point are set by hand, as the activate action of the multi-route
        // dialog would set them: west (index 1) and its point W3 (index 2).
        gps_Map.N_rou_Active = 1;   // west, as Multi_Route's "activate" leaves it
        gps_Map.N_ppm_Active = 2;
        // The pilot turns several routes off in the settings and comes back to the map.
        IxsaVio.Options.edit().putBoolean("route_Multi", false).commit();
        // The pause and resume are what bring the changed option into effect here.
        MapRun.controller.pause().resume();
        // Only the active route is kept. It becomes index 0, and its active point is still W3.
        assertEquals(1, gps_Map.routes.size());
        assertEquals("W3", gps_Map.routes.get(0).ppms.get(gps_Map.N_ppm_Active).Name);
        // A fix refreshes the screen, and the title still names west.gpx.
        MapRun.fix(m, 55.75, 37.0, 100, 0, 1000);
        assertEquals("ROU: west.gpx", m.tv_Title.getText().toString());
    }

    @Test
    public void stoppedRoutesSurviveSeveralTurnedOff() throws Exception {
        gps_Map m = abcAndWest(MapRun.gpx(ABC), MapRun.gpx("W1 55.80 37.00", "W2 55.90 37.00"));
        // With several routes on, ending the route keeps both routes loaded, unlike the
        // single-route case.
        MapRun.menu(m, R.id.menu_end_route);
        assertEquals(2, gps_Map.routes.size());
        IxsaVio.Options.edit().putBoolean("route_Multi", false).commit();
        MapRun.controller.pause().resume();
        // Once several routes are turned off, one route is kept but none is active (-1).
        assertEquals(1, gps_Map.routes.size());
        assertEquals(-1, gps_Map.N_rou_Active);
        // The multi-route item now only shows a toast that several routes must be turned on.
        MapRun.menu(m, R.id.menu_multi_routes);
        assertEquals(m.getString(R.string.err_Vkl_Multi_Routes), MapRun.toast());
    }

    @Test
    public void pathAheadIsDrawnInATurn() throws Exception {
        MapRun.start();
        gps_Map m = MapRun.map();
        // Command 53 toggles the GPS_Path option; the second call below turns it off again.
        m.exe_Command(53);
        assertTrue(IxsaVio.Options.getBoolean("GPS_Path", false));
        // A right turn of 10°/s at 100 m/s: the path ahead bends with a radius of 573 m.
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        // The fourth argument rises by 10 with each fix, one fix a second, giving 10°/s. The
        // radius is 100 / (10 × π/180) = 573 m.
        MapRun.fix(m, 55.751, 37.62, 100, 10, 1000);
        MapRun.fix(m, 55.752, 37.621, 100, 20, 1000);
        // MapRun.frame feeds one more fix and returns the map as drawn.
        android.graphics.Bitmap b = MapRun.frame(m, 55.753, 37.623, 100, 30, 1000);
        // Magenta here means red and blue channels above 150 and green below 120, read from the
        // packed ARGB int.
        java.util.function.IntPredicate magenta = c -> ((c >> 16) & 255) > 150 && (c & 255) > 150 && ((c >> 8) & 255) < 120;
        // More than 50 such pixels show that the path ahead is drawn.
        assertTrue(MapRun.count(b, 0, 0, b.getWidth(), b.getHeight(), magenta) > 50);
        m.exe_Command(53);
        b = MapRun.frame(m, 55.754, 37.625, 100, 40, 1000);
        // After the toggle, no magenta pixel is left.
        assertEquals(0, MapRun.count(b, 0, 0, b.getWidth(), b.getHeight(), magenta));
    }

    @Test
    public void minuteMarksAreDrawnAhead() throws Exception {
        MapRun.start();
        gps_Map m = MapRun.map();
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        // Blue here means a blue channel above 200, with red and green both below 60.
        java.util.function.IntPredicate blue = c -> (c & 255) > 200 && ((c >> 16) & 255) < 60 && ((c >> 8) & 255) < 60;
        android.graphics.Bitmap b = MapRun.frame(m, 55.751, 37.62, 100, 0, 1000);
        // w2 is the middle column, and h2 from overlayInfo is the row the marks are measured up
        // from.
        int w2 = b.getWidth() / 2, h2 = overlayInfo.h2;
        // Before the commands, no blue is found in the 60 px wide strip above h2.
        assertEquals(0, MapRun.count(b, w2 - 30, 0, w2 + 30, h2 - 5, blue));
        // Two presses of command 52 leave lp_Minute_S at "2".
        m.exe_Command(52);
        m.exe_Command(52);
        assertEquals("2", IxsaVio.Options.getString("lp_Minute_S", ""));
        // 6000 m a minute at 100 m/s is about 140 px at zoom 11 (43 m/px): marks at h2-140, h2-280...
        b = MapRun.frame(m, 55.752, 37.62, 100, 0, 1000);
        // At zoom 11 and 55.75°, 156543.03 × cos 55.75° / 2^11 ≈ 43 m/px, so 6000 m is about 140
        // px. The first mark must fall between h2-150 and h2-130, and nothing blue may lie closer
        // to h2.
        assertTrue(MapRun.count(b, w2 - 30, h2 - 150, w2 + 30, h2 - 130, blue) > 0);
        assertEquals(0, MapRun.count(b, w2 - 30, h2 - 120, w2 + 30, h2 - 5, blue));
    }

    /** A bearing taken from a point of the times table starts at that point. */
    @Test
    public void bearingFromTheTimesTableIsTakenAtTheTappedPoint() throws Exception {
        MapRun.start();
        MapRun.write("Routes/abc.gpx", MapRun.gpx(ABC));
        gps_Map m = MapRun.map();
        load(m, "abc.gpx");
        // Action 10 of the point menu opens the bearing dialog with the tapped point's name, B,
        // filled in.
        timesAction(m, "B", 10);   // Bearing
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Peleng");
        assertEquals("B", ((EditText) d.findViewById(R.id.et_Name)).getText().toString());
    }
}
