/*
 * Robolectric tests that drive the route screen gps_Route through the menus, dialogs and rows a
 * pilot uses, with the MapRun helpers writing route files, opening them and reading the rows back.
 * Each test first resets the program with MapRun.startWith and then usually writes MapRun.ABC as
 * Routes/abc.gpx and opens it through abc(). Assertions compare row text, which holds a point's
 * numbered title, its given data, any wind or temperature line, and the true track and length of
 * the leg that starts at that point. Some tests also check the static gps_Map.routes and
 * gps_Map.N_rou_Active after the screen switches routes or closes, and the last one saves a new
 * route and reopens it to compare its rows.
 */
package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;

/**
 * The route screen gps_Route: opening a route, editing its points, leaving and
 * saving it. Legs of MapRun.ABC on osmdroid's 6 378 137 m sphere: A→B 0°, 100.2 km;
 * B→C 89.3°, 96.7 km.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_RouteTest {

    /**
     * Overwrites Routes/abc.gpx on every call, so each caller gets A, B and C in file order. It
     * does not reset the program, so every test here calls MapRun.startWith before it.
     */
    static gps_Route abc() throws Exception {
        MapRun.write("Routes/abc.gpx", MapRun.gpx(MapRun.ABC));
        return MapRun.openRoute("abc.gpx");
    }

    /** The titles of the rows, in the list's order. */
    static List<String> titles(gps_Route r) {
        // Reads the "Zag" value of each map in listRoute, the data behind the list, so rows that
        // are not laid out on screen are counted too.
        List<String> l = new ArrayList<>();
        for (Map<String, String> m : r.listRoute) l.add(m.get("Zag"));
        return l;
    }

    /** Fills the point dialog (frag_Dialog_Add_PPM) shown last and presses OK. */
    static void point(gps_Route r, String name, String lat, String lon, String v, String h, String gt) {
        // Only sets text: callers press OK themselves, after changing other fields if they need
        // to. A null argument leaves that field as the dialog filled it, so an existing point can
        // be edited one field at a time.
        AlertDialog d = MapRun.dialog(r, "frag_Dialog_Add_PPM");
        if (name != null) ((EditText) d.findViewById(R.id.etGPS_PPM_Name)).setText(name);
        if (lat != null) ((EditText) d.findViewById(R.id.etGPS_PPM_Lat)).setText(lat);
        if (lon != null) ((EditText) d.findViewById(R.id.etGPS_PPM_Lon)).setText(lon);
        if (v != null) ((EditText) d.findViewById(R.id.etGPS_PPM_V)).setText(v);
        if (h != null) ((EditText) d.findViewById(R.id.etGPS_PPM_H)).setText(h);
        if (gt != null) ((EditText) d.findViewById(R.id.etGPS_PPM_Gt)).setText(gt);
    }

    /**
     * drag_Left false moves the delete button to the right; color_Dano, color_PPM_Zag and
     * size_Dano_Font set the row colours and font size checked at the end.
     */
    @Test
    public void gridCommandOneOpensTheRouteFileWithItsPointsAndLegsInTheSettingsLook() throws Exception {
        MapRun.startWith("drag_Left", false, "color_Dano", 0xFF123456, "color_PPM_Zag", 0xFF00FF00, "size_Dano_Font", "18");
        gps_Route r = abc();
        IxsaVioTest.screenshot(r, "route_open");

        assertEquals("abc.gpx", r.getTitle().toString());
        // The last line is the leg from this point to the next. Point C has no next point, so its
        // row ends with an empty line, and the total 196.9 km is 100.2 + 96.7.
        assertEquals("1. A\nH 1000 m  V 200 km/h  Gt 60 kg/h\nWind 100° nav 10 m/s\nTT 0°  S 100.2 km", MapRun.row(r, 0));
        assertEquals("2. B\nH 1500 m  V 250 km/h  Gt 80 kg/h\nt 5°C\nTT 89°  S 96.7 km", MapRun.row(r, 1));
        assertEquals("3. C\nH 1500 m  V 250 km/h  Gt 80 kg/h\n", MapRun.row(r, 2));
        assertEquals("S 196.9 km", r.tv_Route.getText().toString());
        // The settings' look: the delete button on the right (right hand), the given data's
        // background and size, the title of a point (the active one keeps its own colour).
        View row = MapRun.rowView(r, 1);
        // With drag_Left off, the delete icon is the second child of the row's top group.
        assertEquals(R.id.iv_del, ((ViewGroup) row).getChildAt(1).getId());
        TextView dano = row.findViewById(R.id.tv_Dano);
        assertEquals(0xFF123456, ((ColorDrawable) dano.getBackground()).getColor());
        assertEquals(18f, dano.getTextSize(), 0.01);
        assertEquals(0xFF00FF00, ((TextView) row.findViewById(R.id.tv_PPM)).getCurrentTextColor());
        // Row 0 is checked against a fixed colour rather than color_PPM_Zag, so the setting does
        // not reach that row.
        assertEquals(0xFF00F0F0, ((TextView) MapRun.rowView(r, 0).findViewById(R.id.tv_PPM)).getCurrentTextColor());
        // tv_Otvet gets a background colour that none of the settings passed above sets.
        assertEquals(0xFF000060, ((ColorDrawable) ((TextView) row.findViewById(R.id.tv_Otvet)).getBackground()).getColor());
    }

    @Test
    public void flightPlanTextFileOpensToo() throws Exception {
        MapRun.startWith();
        // The flight-plan text: name at columns 8–12, N/S 14, lat 16–17 and 19–23, E/W 25, lon 27–29 and 31–35.
        MapRun.write("Routes/plan.txt", "FPL\nWPT01   UUEE  N 55 58.27 E 037 24.90 5000\n"
                + "WPT02   UUDD  N 55 24.50 E 037 54.40 6000\nFPL\n");
        // The .txt file is read as the flight plan and the route takes its name from each line's
        // identifier.
        gps_Route r = MapRun.openRoute("plan.txt");
        // 55°58.27' 37°24.90' to 55°24.50' 37°54.40': 153.6°, 69.8 km.
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).startsWith("1. UUEE\n"));
        // TT rounds the 153.6° track to whole degrees, which gives 154°.
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).endsWith("\nTT 154°  S 69.8 km"));
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).startsWith("2. UUDD\n"));
    }

    @Test
    public void mapCommandEightOpensTheActiveRouteItself() throws Exception {
        MapRun.startWith();
        MapRun.write("Routes/abc.gpx", MapRun.gpx(MapRun.ABC));
        // Grid command 0 of the main screen starts gps_Map, which is built here from the intent it
        // sent.
        MapRun.main.exe_Command(0);
        gps_Map m = Robolectric.buildActivity(gps_Map.class, Shadows.shadowOf(MapRun.main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        MapRun.menu(m, R.id.menu_load_route);
        MapRun.pick(MapRun.dialog(m, "frag_Dialog_Pick_File"), "abc.gpx");
        // Map command 8 opens the route screen for the route that the map has just loaded.
        m.exe_Command(8);
        gps_Route r = MapRun.routeStarted(m);

        // assertSame: the screen holds the very object stored in gps_Map.routes, so edits made on
        // it are what the map shows.
        assertSame(gps_Map.routes.get(gps_Map.N_rou_Active), r.route);
        assertEquals(List.of("1. A", "2. B", "3. C"), titles(r));
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).endsWith("\nTT 89°  S 96.7 km"));
    }

    @Test
    public void listOfLoadedRoutesSwitchesTheScreenToAnother() throws Exception {
        MapRun.startWith();
        gps_Route r = abc();
        MapRun.write("Routes/de.gpx", MapRun.gpx("D 57.55 39.2 250 1500 80", "E 56.65 39.2 250 1500 80"));
        MapRun.menu(r, R.id.menu_load_route);
        MapRun.pick(MapRun.dialog(r, "frag_Dialog_Pick_File"), "de.gpx");
        // Loading a second route switches the screen to it at once.
        assertEquals(List.of("1. D", "2. E"), titles(r));

        MapRun.menu(r, R.id.menu_select);
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView lv = list.findViewById(R.id.lvSR);
        // The pick list puts the newer route first: de.gpx comes before abc.gpx.
        assertEquals("de.gpx", lv.getAdapter().getItem(0));
        assertEquals("abc.gpx", lv.getAdapter().getItem(1));
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("abc.gpx", r.getTitle().toString());
        assertEquals(List.of("1. A", "2. B", "3. C"), titles(r));
        // Picking item 1 leaves the screen holding the object stored at index 1 of gps_Map.routes.
        assertSame(gps_Map.routes.get(1), r.route);
    }

    @Test
    public void autoCalculationSettingCalculatesOnOpening() throws Exception {
        // route_AutoCalc makes the route calculate as soon as it is opened, with no menu step.
        MapRun.startWith("route_AutoCalc", true, "IShR_d_Tar0", "01.07.2012");
        gps_Route r = abc();
        // No profile: only the legs' courses, speeds and times (A→B as in gps_RouteCalcTest).
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).contains("\nMT 350°  DA +10°  MH 340°\nW 185 km/h  S 100.2 km  t 0:32:34\n"));
    }

    @Test
    public void pointsAreAddedEditedMovedAndDeletedAndCloseKeepsThem() throws Exception {
        MapRun.startWith();
        gps_Route r = abc();
        MapRun.menu(r, R.id.menu_add_ppm);
        point(r, "D", "57.55", "39.2", "250", "1500", "80");
        MapRun.press(MapRun.dialog(r, "frag_Dialog_Add_PPM"), AlertDialog.BUTTON_POSITIVE);
        // A new point is appended after the last one, so C now has a leg to D.
        assertEquals(List.of("1. A", "2. B", "3. C", "4. D"), titles(r));
        // D lies due north of C at the same 100.2 km as A→B.
        assertTrue(MapRun.row(r, 2), MapRun.row(r, 2).endsWith("\nTT 0°  S 100.2 km"));

        // Each move renumbers the titles: up on row 3 (D) gives A B D C; begin on row 3 (C) gives
        // C A B D; end on row 1 (A) gives C B D A; down on row 1 (B) gives C D B A; deleting row 0
        // (C) gives D B A.
        MapRun.context(r, 3, R.id.menu_up);
        assertEquals(List.of("1. A", "2. B", "3. D", "4. C"), titles(r));
        MapRun.context(r, 3, R.id.menu_begin);
        assertEquals(List.of("1. C", "2. A", "3. B", "4. D"), titles(r));
        MapRun.context(r, 1, R.id.menu_end);
        assertEquals(List.of("1. C", "2. B", "3. D", "4. A"), titles(r));
        MapRun.context(r, 1, R.id.menu_down);
        assertEquals(List.of("1. C", "2. D", "3. B", "4. A"), titles(r));
        MapRun.rowView(r, 0).findViewById(R.id.iv_del).performClick();
        // The delete takes effect only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("1. D", "2. B", "3. A"), titles(r));
        // D→B 224.3°, 138.4 km; B→A 180°, 100.2 km.
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).endsWith("\nTT 224°  S 138.4 km"));
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).endsWith("\nTT 180°  S 100.2 km"));

        // Tapping a row opens the point dialog on that point, here B. Only V changes below, so B
        // keeps H 1500 and Gt 80.
        r.lvR.performItemClick(MapRun.rowView(r, 1), 1, 1);
        ShadowLooper.idleMainLooper();
        point(r, null, null, null, "300", null, null);
        MapRun.press(MapRun.dialog(r, "frag_Dialog_Add_PPM"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).startsWith("2. B\nH 1500 m  V 300 km/h  Gt 80 kg/h\n"));

        r.onBackPressed();
        // The neutral button closes the screen without asking for a file. The edits stay in the
        // shared route, as the point names and rounded speeds read from gps_Map show.
        MapRun.press(MapRun.dialog(r, "frag_Dialog_IShR_Save"), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(r.isFinishing());
        List<String> names = new ArrayList<>();
        for (PPM p : gps_Map.routes.get(gps_Map.N_rou_Active).ppms) names.add(p.Name + " " + Math.round(p.V));
        assertEquals(List.of("D 250", "B 300", "A 200"), names);
    }

    @Test
    public void pointDataIsCopiedToTheChosenPoints() throws Exception {
        MapRun.startWith();
        gps_Route r = abc();
        MapRun.context(r, 0, R.id.menu_ppm_data);
        AlertDialog d = MapRun.dialog(r, "frag_Dialog_Send_PPM_Data");
        Spinner act = d.findViewById(R.id.sp_Action);
        act.setSelection(0);   // the first eight fields: V, H, Vy, dH, dD, bank, turn, Gt
        d.findViewById(R.id.bt_Act).performClick();
        act.setSelection(7);   // all waypoints
        d.findViewById(R.id.bt_Act).performClick();
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);

        // B keeps its temperature (field 9 was not marked), takes A's speed, height and fuel flow.
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).startsWith("2. B\nH 1000 m  V 200 km/h  Gt 60 kg/h\nt 5°C\n"));
        assertTrue(MapRun.row(r, 2), MapRun.row(r, 2).startsWith("3. C\nH 1000 m  V 200 km/h  Gt 60 kg/h\n"));
    }

    @Test
    public void flyOverModeRebuildsTheLegsWithTheTurns() throws Exception {
        MapRun.startWith();
        gps_Route r = abc();
        MapRun.menu(r, R.id.menu_prolet_ppm);
        AlertDialog d = MapRun.dialog(r, "frag_Dialog_Prolet");
        d.findViewById(R.id.rb_GPS_Prolet_LUR).performClick();
        ((EditText) d.findViewById(R.id.et_GPS_Prolet_W)).setText("300");
        ((EditText) d.findViewById(R.id.et_GPS_Prolet_K)).setText("30");
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);
        // The turn at B starts before B: 250 km/h at 1500 m and +5 °C is 74.6 m/s true, at 30° of
        // bank R = 74.6²/9.807/tan 30° = 983 m; the 89.3° turn starts tan(44.67°)·983 = 972 m before
        // B, so A→B is 100 187 − 972 m long (its bearing to that point rounds to 360°).
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).endsWith("\nTT 360°  S 99.2 km"));
    }

    @Test
    public void newRouteIsSavedOnLeavingAndLoadsBackTheSame() throws Exception {
        MapRun.startWith();
        // Grid command 1 asks for a route file. The neutral button starts an empty route instead,
        // and MapRun.routeStarted opens its screen.
        MapRun.main.exe_Command(1);
        MapRun.press(MapRun.dialog(MapRun.main, "frag_Dialog_Pick_File"), AlertDialog.BUTTON_NEUTRAL);
        gps_Route r = MapRun.routeStarted(MapRun.main);
        MapRun.menu(r, R.id.menu_add_ppm);
        point(r, "A", "55.75", "37.62", "200", "1000", "60");
        AlertDialog a = MapRun.dialog(r, "frag_Dialog_Add_PPM");
        ((EditText) a.findViewById(R.id.et_dH)).setText("50");
        ((EditText) a.findViewById(R.id.et_dHpr)).setText("120");
        MapRun.press(a, AlertDialog.BUTTON_POSITIVE);
        MapRun.menu(r, R.id.menu_add_ppm);
        point(r, "B", "56.65", "37.62", "250", "1500", "80");
        MapRun.press(MapRun.dialog(r, "frag_Dialog_Add_PPM"), AlertDialog.BUTTON_POSITIVE);
        // The rows are kept so they can be compared word for word with the reloaded route.
        String[] rows = {MapRun.row(r, 0), MapRun.row(r, 1)};

        r.onBackPressed();
        // The positive button chooses to save. Because the route has no file yet, a file dialog
        // follows.
        MapRun.press(MapRun.dialog(r, "frag_Dialog_IShR_Save"), AlertDialog.BUTTON_POSITIVE);
        // A finishing activity is walked through pause, stop and destroy before its dialog is
        // looked up.
        if (r.isFinishing()) MapRun.routeController.pause().stop().destroy();   // as the system does
        AlertDialog save = MapRun.dialog(r, "frag_Dialog_Pick_File");
        // The proposed name joins the first and last point names: A and B give A-B.gpx.
        assertEquals("A-B.gpx", ((EditText) save.findViewById(R.id.et_Name_File)).getText().toString());
        MapRun.press(save, AlertDialog.BUTTON_POSITIVE);
        // The file is written in the background, behind frag_Dialog_Load_Files.
        MapRun.waitLoad(r, "frag_Dialog_Load_Files");
        assertTrue(new File(IxsaVio.pathIxsaVio + "Routes/A-B.gpx").exists());
        r.onBackPressed();
        // Once the route is saved, a second back press closes the screen without asking again.
        assertTrue(r.isFinishing());

        // A fresh start keeps the new file on disk, so the route is read back from A-B.gpx alone.
        MapRun.startWith();
        gps_Route back = MapRun.openRoute("A-B.gpx");
        assertEquals(rows[0], MapRun.row(back, 0));
        assertEquals(rows[1], MapRun.row(back, 1));
        // dH and dH_pr of A come back as they were, each from its own tag.
        assertEquals(50, back.route.ppms.get(0).dH, 0);
        assertEquals(120, back.route.ppms.get(0).dHpr, 0);
    }
}
