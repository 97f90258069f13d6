package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** The ILS approach on the map: built from the list of near runways, its display modes, its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_MapApproachTest {

    /** The map keeps its routes, tracks and databases in statics: none is left for the next test. */
    @After
    public void clear() {
        MapRun.reset();
    }

    /** Threshold of runway 24 of UUEE; the runway runs 240° true. */
    static final GeoPoint THR = new GeoPoint(55.96, 37.40);

    /** GPSMap/ap.pnd with airport UUEE and its runway end 24 (threshold 190 m, glide 3°). */
    static void makeDB() {
        // The map loads this file on start; makeDB is called before the map opens.
        SQLiteDatabase db = load_Objects.createDB(IxsaVio.pathIxsaVio + "GPSMap/ap.pnd");
        AP a = new AP();
        a.iD = "UUEE"; a.Name = "Sheremetyevo"; a.Type = "CIV";
        a.GP = new GeoPoint(55.97, 37.41);
        RWE r = new RWE();
        r.iD = "24"; r.GP = THR; r.IK = 240; r.MK = 229; r.L = 3500; r.H = 190;
        a.RWEs[0] = r;
        load_Objects.add_AP_to_DB(db, a, -1L);
        db.close();
    }

    /** The map with the database loaded and the aircraft on the centreline 10 km out at 500 m, runways within 50 km listed. */
    static gps_Map onFinal() throws Exception {
        MapRun.start();
        makeDB();
        IxsaVio.Options.edit().putFloat("near_AP_VPP_D", 50000).putFloat("near_AP_VPP_H", 3000).commit();
        gps_Map m = MapRun.map();
        MapRun.waitLoad(m, "frag_Dialog_Load_Objects");
        // 10 km out on the reciprocal 60°, flying 240° toward the threshold.
        GeoPoint p = THR.destinationPoint(10000, 60f);
        MapRun.fix(m, p.getLatitude(), p.getLongitude(), 70, 240, 500);
        MapRun.fix(m, p.getLatitude(), p.getLongitude(), 70, 240, 500);
        return m;
    }

    /** Taps the row of the ILS/pin list that shows that text. */
    static void tapList(gps_Map m, String text) {
        ListView lv = m.findViewById(R.id.lv_GPS_ILS);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (String.valueOf(lv.getAdapter().getItem(i)).contains(text)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no " + text + " in the list");
    }

    static boolean ilsDialShown(gps_Map m) {
        // show_ILS is read after a draw into an off-screen bitmap of the view's size, so it
        // matches the latest draw.
        m.scr_FL.draw(new Canvas(Bitmap.createBitmap(m.scr_FL.getWidth(), m.scr_FL.getHeight(), Bitmap.Config.ARGB_8888)));
        return m.scr_FL.show_ILS;
    }

    @Test
    public void nearRunwayFromTheListBecomesTheApproach() throws Exception {
        gps_Map m = onFinal();
        // The row of runway 24 of UUEE.
        tapList(m, "UUEE=\u229924");
        ROUTE ils = gps_Map.ils_Route;
        assertEquals(2, ils.ppms.size());
        // The default approach starts 21 km before the threshold, on the reciprocal course 60°.
        assertEquals(21000, THR.distanceTo(ils.ppms.get(0).GP), 1);
        assertEquals(60, THR.bearingTo(ils.ppms.get(0).GP), 0.01);
        // The second point is the threshold itself, at its height of 190 m.
        assertEquals(THR.getLatitude(), ils.ppms.get(1).GP.getLatitude(), 1e-9);
        assertEquals(190, ils.ppms.get(1).H, 0);
        // The approach is not one of the routes, so no route is active.
        assertEquals(-1, gps_Map.N_rou_Active);
        // The aircraft is nearer the threshold than the start, and the threshold is ahead.
        assertEquals(1, gps_Map.N_ppm_Active);
        assertEquals("SID: UUEE-RWY24", m.tv_Title.getText().toString());
        GeoPoint p = THR.destinationPoint(9000, 60f);
        MapRun.fix(m, p.getLatitude(), p.getLongitude(), 70, 240, 480);
        // The D cell shows the 9 km to the threshold.
        assertEquals("9.0", MapRun.cell("D ").get("V").substring(0, 3));
        assertTrue(ilsDialShown(m));
        MapRun.picture(m, "m9b_approach");
    }

    @Test
    public void approachDisplayCommands() throws Exception {
        gps_Map m = onFinal();
        tapList(m, "UUEE=\u229924");
        // 55: the ILS dial off and on again.
        m.exe_Command(55);
        assertFalse(ilsDialShown(m));
        m.exe_Command(55);
        assertTrue(ilsDialShown(m));
        // 71: the height cell shows the height over the threshold, 500 - 190 m.
        m.exe_Command(71);
        assertEquals(m.getString(R.string.on_H_ILS), MapRun.toast());
        GeoPoint p = THR.destinationPoint(10000, 60f);
        MapRun.fix(m, p.getLatitude(), p.getLongitude(), 70, 240, 500);
        assertEquals("310", MapRun.cell("(H)").get("V"));
        m.exe_Command(71);
        assertEquals(m.getString(R.string.off_H_ILS), MapRun.toast());
        // 112: the height source of the approach cycles 0-3; 0 is kept by removing the key.
        m.exe_Command(112);
        assertEquals(1, IxsaVio.Options.getInt("mode_ILS", 0));
        assertEquals(m.getString(R.string.ils_GPS_Hs), MapRun.toast());
        m.exe_Command(112);
        m.exe_Command(112);
        m.exe_Command(112);
        assertFalse(IxsaVio.Options.contains("mode_ILS"));
        assertEquals(0, gps_Map.mode_ILS);
    }

    @Test
    public void cancelledApproachClearsTheMap() throws Exception {
        gps_Map m = onFinal();
        tapList(m, "UUEE=\u229924");
        MapRun.menu(m, R.id.menu_end_zahod);
        // Ending the approach clears both the route and the flag.
        assertNull(gps_Map.ils_Route);
        assertFalse(gps_Map.bo_ILS);
        assertEquals("MAP: MapNik", m.tv_Title.getText().toString());
    }

    @Test
    public void routeLoadedDuringAnApproachIsTheOneFollowed() throws Exception {
        MapRun.start();
        makeDB();
        IxsaVio.Options.edit().putFloat("near_AP_VPP_D", 50000).putFloat("near_AP_VPP_H", 3000).commit();
        MapRun.write("Routes/abc.gpx", MapRun.gpx(gps_MapRouteTest.ABC));
        MapRun.write("Routes/west.gpx", MapRun.gpx("W1 55.80 37.00", "W2 55.90 37.00"));
        gps_Map m = MapRun.map();
        MapRun.waitLoad(m, "frag_Dialog_Load_Objects");
        gps_MapRouteTest.load(m, "abc.gpx");
        GeoPoint p = THR.destinationPoint(10000, 60f);
        MapRun.fix(m, p.getLatitude(), p.getLongitude(), 70, 240, 500);
        MapRun.fix(m, p.getLatitude(), p.getLongitude(), 70, 240, 500);
        tapList(m, "UUEE=\u229924");
        // Choosing the approach leaves no route active.
        assertEquals(-1, gps_Map.N_rou_Active);
        gps_MapRouteTest.load(m, "west.gpx");
        // The route loaded later replaces the approach as the one followed.
        assertEquals("ROU: west.gpx", m.tv_Title.getText().toString());
        assertEquals("W1", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).Name);
    }

    @Test
    public void savedApproachLoadsBackAsAnApproach() throws Exception {
        gps_Map m = onFinal();
        tapList(m, "UUEE=\u229924");
        MapRun.menu(m, R.id.menu_save_route_kak);
        android.app.AlertDialog d = MapRun.dialog(m, "frag_Dialog_Pick_File");
        // An unnamed approach goes to the airport's folder, under the runway.
        assertEquals("UUEE-24.gpx", ((android.widget.EditText) d.findViewById(R.id.et_Name_File)).getText().toString());
        // Saves under the proposed name, then waits for the files to load.
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        MapRun.waitLoad(m, "frag_Dialog_Load_Files");
        java.io.File f = new java.io.File(IxsaVio.pathIxsaVio + "GPSMap/Airports/UUEE/24/UUEE-24.gpx");
        String gpx = new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
        assertTrue(gpx, gpx.contains("<rou_type>SID</rou_type>"));
        MapRun.menu(m, R.id.menu_end_zahod);
        assertNull(gps_Map.ils_Route);
        MapRun.menu(m, R.id.menu_load_route);
        d = MapRun.dialog(m, "frag_Dialog_Pick_File");
        // "..." leads up to the root, then through the folders to the file.
        for (String row : new String[]{"...", "GPSMap", "Airports", "UUEE", "24", "UUEE-24.gpx"}) MapRun.pick(d, row);
        // The saved SID file loads as the approach, not as a route.
        assertEquals(f.getPath(), gps_Map.ils_Route.name);
        assertEquals(2, gps_Map.ils_Route.ppms.size());
        assertEquals(0, gps_Map.routes.size());
        // The start of the approach is rebuilt 21 km out from the threshold's course and distance.
        assertEquals(21000, THR.distanceTo(gps_Map.ils_Route.ppms.get(0).dop_GP), 1);
        assertEquals("SID: UUEE-24.gpx", m.tv_Title.getText().toString());
    }

    @Test
    public void approachFlownToItsEndWithTheLogOnGoesToTheNextRoute() throws Exception {
        MapRun.start();
        makeDB();
        IxsaVio.Options.edit().putFloat("near_AP_VPP_D", 50000).putFloat("near_AP_VPP_H", 3000)
                .putBoolean("route_Multi", true).putBoolean("xron_GPS", true).commit();
        MapRun.write("Routes/abc.gpx", MapRun.gpx(gps_MapRouteTest.ABC));
        MapRun.write("Routes/west.gpx", MapRun.gpx("W1 55.80 37.00", "W2 55.90 37.00"));
        gps_Map m = MapRun.map();
        MapRun.waitLoad(m, "frag_Dialog_Load_Objects");
        MapRun.menu(m, R.id.menu_load_route);
        android.app.AlertDialog picker = MapRun.dialog(m, "frag_Dialog_Pick_File");
        MapRun.pick(picker, "abc.gpx");
        // Both files are picked and loaded with one OK.
        MapRun.pick(picker, "west.gpx");
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Starts 3 km out on the centreline.
        GeoPoint p = THR.destinationPoint(3000, 60f);
        MapRun.fix(m, p.getLatitude(), p.getLongitude(), 70, 240, 500);
        MapRun.fix(m, p.getLatitude(), p.getLongitude(), 70, 240, 500);
        tapList(m, "UUEE=\u229924");
        // Along the centreline over the threshold: 70 m/s, a fix every second.
        for (int d = 2930; d > -700; d -= 70) {
            p = THR.destinationPoint(d, 60f);
            MapRun.fix(m, p.getLatitude(), p.getLongitude(), 70, 240, 200);
        }
        // In the automatic mode that goes on to the next route, the first shown route follows
        // from its first point: A, 22.6 km from the last fix.
        assertEquals(0, gps_Map.N_rou_Active);
        assertEquals(0, gps_Map.N_ppm_Active);
        // The D cell is in km, so the distance in metres is divided by 1000.
        assertEquals(p.distanceTo(new GeoPoint(55.80, 37.62)) / 1000.0,
                Double.parseDouble(MapRun.cell("D ").get("V")), 0.01);
        assertEquals("ROU: abc.gpx", m.tv_Title.getText().toString());
    }
}
