package ixsavio.gps.dialogs;

import static ixsavio.gps.dialogs.TaskRun.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;

/** Flying to points from the map: a course into a point, an orbit, a holding pattern, the passage of route points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class FlyToPointTest {

    @AfterClass
    public static void after() {
        spinnersBack();
    }

    /** Loads Routes/r.gpx with the route menu and the file picker. */
    static void route(gps_Map m) {
        MapRun.menu(m, R.id.menu_load_route);
        MapRun.pick(MapRun.dialog(m, "frag_Dialog_Pick_File"), "r.gpx");
    }

    /**
     * Each point is given as "name lat lon" and written to Routes/r.gpx before the map opens.
     */
    static gps_Map mapWithRoute(String... points) throws Exception {
        start();
        MapRun.write("Routes/r.gpx", MapRun.gpx(points));
        gps_Map m = MapRun.map();
        route(m);
        return m;
    }

    @Test
    public void magneticCourseIntoTheEndOfAShortRoute() throws Exception {
        gps_Map m = mapWithRoute("A 55.80 37.62", "B 55.90 37.62");
        // Set before the dialog, so 90 is read as magnetic; the assert adds dM at B to get the
        // true course.
        IxsaVio.Options.edit().putInt("sw_Type_Kurs", 1).commit();
        fly(m, 55.75, 37.62, 100, 0, 1000);
        m.exe_Command(96);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Fly_MK_zad");
        type(d, R.id.et_Otn_Az, "90");
        // The distance is typed in km: 20 becomes 20000 m.
        type(d, R.id.et_Otn_D, "20");
        ok(d);
        // The two-point route is replaced by Start -> B: Start 20 km from B, flown into B on MC 90°.
        ROUTE r = gps_Map.routes.get(gps_Map.N_rou_Active);
        GeoPoint b = new GeoPoint(55.90, 37.62);
        assertEquals("Start", r.ppms.get(0).Name);
        assertEquals("B", r.ppms.get(1).Name);
        assertEquals(20000, r.ppms.get(0).GP.distanceTo(b), 1);
        assertEquals(0, diff(r.ppms.get(0).GP.bearingTo(b), 90 + dM(b)), 0.05);
        // Index 1 is B, so the aircraft is led from Start into B.
        assertEquals(1, gps_Map.N_ppm_Active);
    }

    @Test
    public void orbitAroundTheAircraft() throws Exception {
        start();
        gps_Map m = MapRun.map();
        // 60 m/s on track 90 at 500 m; the orbit centre is taken at this position.
        fly(m, 55.75, 37.62, 60, 90, 500);
        MapRun.menu(m, R.id.menu_fly_orbita);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Fly_Orbita");
        type(d, R.id.et_R, "3");
        ok(d);
        // One-point route at the aircraft, named after the radius, circled at 3 km.
        ROUTE r = gps_Map.routes.get(0);
        assertEquals(0, gps_Map.N_rou_Active);
        assertEquals(1, r.ppms.size());
        assertEquals("R3", r.ppms.get(0).Name);
        assertEquals(55.75, r.ppms.get(0).GP.getLatitude(), 1e-9);
        assertEquals(37.62, r.ppms.get(0).GP.getLongitude(), 1e-9);
        // Flying on at 60 m/s the panel shows the orbit's radius and the bank it needs:
        // atan(60²/(3000·9.80665)) = 6.98°.
        MapRun.fix(m, 55.76, 37.62, 60, 90, 500);
        assertEquals("3.0", MapRun.cell("D").get("S"));
        assertEquals("007.0°", MapRun.cell("Bank").get("V"));
    }

    /** The hold at the aircraft (menu, no hold yet) on a typed magnetic inbound course, right turns. */
    static gps_Map holdOnMagneticCourse(String mc) throws Exception {
        start();
        IxsaVio.Options.edit().putInt("sw_Type_Kurs", 1).commit();
        gps_Map m = MapRun.map();
        fly(m, 55.75, 37.62, 100, 0, 1000);
        MapRun.menu(m, R.id.menu_hold_pattern);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Hold_Pattern");
        // The field is empty while no hold exists; repeatedHoldKeepsItsMagneticCourse checks it
        // once one does.
        assertEquals("", text(d, R.id.et_K));
        type(d, R.id.et_K, mc);
        ok(d);
        return m;
    }

    @Test
    public void holdingPatternOnATypedMagneticCourse() throws Exception {
        gps_Map m = holdOnMagneticCourse("90");
        ROUTE hp = gps_Map.hp_Route;
        GeoPoint fix = new GeoPoint(55.75, 37.62);
        double tk = 90 + dM(fix);
        assertEquals("Item HP", hp.name);
        assertEquals(4, hp.ppms.size());
        // The active point is index 3, the last of the four hold points.
        assertEquals(3, gps_Map.N_ppm_Active);
        PPM p1 = hp.ppms.get(0), p2 = hp.ppms.get(2);
        // P1: 60 s at 100 m/s before the fix on the inbound true course.
        assertEquals(6000, p1.GP.distanceTo(fix), 2);
        assertEquals(0, diff(p1.GP.bearingTo(fix), tk), 0.02);
        // Rate-one turn at 100 m/s needs 28°, capped at 25°: P2 is 2·V²/(g·tan 25°) = 4373.5 m right of P1.
        assertEquals(4373.5, p2.GP.distanceTo(p1.GP), 2);
        assertEquals(0, diff(p1.GP.bearingTo(p2.GP), tk + 90), 0.1);
        assertEquals(0, p2.Vet, 0);
        IxsaVioTest.screenshot(m, "w11b_hold");
    }

    @Test
    public void repeatedHoldKeepsItsMagneticCourse() throws Exception {
        gps_Map m = holdOnMagneticCourse("90");
        GeoPoint fix = new GeoPoint(55.75, 37.62);
        // Command 67 again, with the hold flown: the field shows the magnetic course it was made on.
        MapRun.menu(m, R.id.menu_hold_pattern);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Hold_Pattern");
        // The magnetic course the hold was made on comes back with one decimal.
        assertEquals("90.0", text(d, R.id.et_K));
        ok(d);
        assertEquals(0, diff(gps_Map.hp_Route.ppms.get(0).GP.bearingTo(fix), 90 + dM(fix)), 0.1);
    }

    @Test
    public void routePointsPassedByLeadTurn() throws Exception {
        // B: the route turns from north (A-B) to east (B-C), on the ground (no fix, no ground speed).
        gps_Map m = mapWithRoute("A 55.80 37.62", "B 55.90 37.62", "C 55.90 37.80");
        MapRun.menu(m, R.id.menu_ras_prolet);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Prolet");
        ((android.widget.RadioButton) d.findViewById(R.id.rb_GPS_Prolet_LUR)).setChecked(true);
        type(d, R.id.et_GPS_Prolet_W, "360");
        type(d, R.id.et_GPS_Prolet_K, "30");
        ok(d);
        // 360 km/h, 30° bank: R = 100²/(9.80665·tan 30°) = 1766.2 m. The turn B (89.93° between
        // the legs) starts R·tan(89.93°/2) = 1764.0 m before B, on leg A-B of 11131.9 m.
        ROUTE r = gps_Map.routes.get(0);
        // S of the first point: 11132 - 1764 = 9368 m to the start of the turn.
        assertEquals(11132 - 1764, r.ppms.get(0).S, 3);
        GeoPoint b = r.ppms.get(1).GP, out = r.ppms.get(1).dop_GP;
        // The exit point lies about 1764 m from B in the direction of C. The wide tolerance covers
        // the spherical geometry.
        assertEquals(1764, out.distanceTo(b), 30);
        assertEquals(0, diff(b.bearingTo(out), b.bearingTo(r.ppms.get(2).GP)), 1);
        assertEquals(-360, gps_Map.cur_V_route);
    }
}
