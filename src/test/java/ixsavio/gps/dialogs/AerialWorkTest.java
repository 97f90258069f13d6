package ixsavio.gps.dialogs;

import static ixsavio.gps.dialogs.TaskRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;

/** Aerial work on the map: drops, bombing, the target point, on a route A (south) -> B (north, the target). */
@RunWith(RobolectricTestRunner.class)
public class AerialWorkTest {

    static final GeoPoint B = new GeoPoint(55.90, 37.62);

    @AfterClass
    public static void after() {
        spinnersBack();
    }

    /** The map with the route A -> B loaded from a GPX file, B marked as the target, flying north at 1000 m. */
    static gps_Map mapWithTarget() throws Exception {
        start();
        // The <tar> element marks B as the target.
        MapRun.write("Routes/r.gpx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx><rte><name>r</name>\n"
                + "<rtept lat=\"55.80\" lon=\"37.62\"><name>A</name></rtept>\n"
                + "<rtept lat=\"55.90\" lon=\"37.62\"><name>B</name><tar>true</tar></rtept>\n</rte></gpx>\n");
        gps_Map m = MapRun.map();
        MapRun.menu(m, R.id.menu_load_route);
        MapRun.pick(MapRun.dialog(m, "frag_Dialog_Pick_File"), "r.gpx");
        // At 55.82 N, between A and B, flying 60 m/s on track 0 at 1000 m.
        fly(m, 55.82, 37.62, 60, 0, 1000);
        return m;
    }

    @Test
    public void secondDropMethodKeepsTheCanopyWindAtEachFix() throws Exception {
        gps_Map m = mapWithTarget();
        m.exe_Command(18);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Desant_2");
        type(d, R.id.etGPS_DSp_HOP, "300");
        type(d, R.id.etGPS_DSp_Ao, "150");
        type(d, R.id.etGPS_DSp_Vy_sn, "6");
        // The canopy wind is set to blow toward the east.
        type(d, R.id.etGPS_DSp_Vet_sn, "90");   // canopy wind to the east (nav, the default units), 5 m/s
        type(d, R.id.etGPS_DSp_U_sn, "5");
        ok(d);
        // Release point: Ao 150 m before B along the leg (south), then upwind (west) by the canopy
        // drift 5 m/s * 300 m / 6 m/s = 250 m: 291.5 m from B, at 180 + atan(250/150) = 239.04°.
        for (int i = 0; i < 2; i++) {
            // The release point is checked after the dialog and again after the next fix. It must
            // stay put while the plane moves.
            assertTrue(gps_Map.bo_desant_2);
            assertEquals(291.55, B.distanceTo(gps_Map.GP_TNV), 1);
            assertEquals(239.04, B.bearingTo(gps_Map.GP_TNV), 0.3);
            fly(m, 55.83, 37.62, 60, 0, 1000);   // the next fixes recompute it
        }
    }

    @Test
    public void targetPointIsLaidOffFromTheTarget() throws Exception {
        gps_Map m = mapWithTarget();
        m.exe_Command(21);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Target_Point");
        // rb_IK makes the azimuth typed below a true one.
        d.findViewById(R.id.rb_IK).performClick();
        type(d, R.id.et_Az, "90");
        type(d, R.id.et_D, "1000");
        type(d, R.id.et_Ao, "0");
        type(d, R.id.et_dX, "0");
        type(d, R.id.et_dY, "0");
        ok(d);
        // 1000 m from B on the true azimuth 90°; the entry point a leg's length (A-B) south of it.
        assertTrue(gps_Map.bo_tar_point);
        assertEquals(1000, B.distanceTo(gps_Map.GP_TNV), 1);
        assertEquals(90, B.bearingTo(gps_Map.GP_TNV), 0.3);
        // About the 11.1 km of the 0.1° leg A-B.
        assertEquals(new GeoPoint(55.80, 37.62).distanceTo(B), gps_Map.GP_TNV.distanceTo(gps_Map.GP_NBP), 2);
        assertEquals(180, gps_Map.GP_TNV.bearingTo(gps_Map.GP_NBP), 0.3);
    }

    @Test
    public void paradropByParallelogram() throws Exception {
        gps_Map m = mapWithTarget();
        m.exe_Command(17);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Desant_1");
        d.findViewById(R.id.rb_H_gps).performClick();
        type(d, R.id.et_H, "0");
        ((android.widget.CheckBox) d.findViewById(R.id.cb_GPS_Auto_Ao)).setChecked(false);
        ((android.widget.CheckBox) d.findViewById(R.id.cb_GPS_Auto_dH)).setChecked(false);
        // Auto Ao and auto dH are off, so the values typed here are used.
        type(d, R.id.etGPS_Des_dH, "450");
        type(d, R.id.etGPS_Des_Ao, "200");
        type(d, R.id.etGPS_Des_Vy, "5");
        type(d, R.id.etGPS_Des_t_stab, "3");
        type(d, R.id.etGPS_Des_Vet, "90");   // to the east (nav), 4 m/s
        type(d, R.id.etGPS_Des_U, "4");
        ok(d);
        // H 1000 - 50 = 950, opening 450 below: 500 m at 5 m/s = 100 s, drift 400 m upwind (west);
        // Ao 200 m back along the leg (south); back downwind by 4 m/s * 3 s + 2 = 14 m:
        // 386 m west and 200 m south of B: 434.7 m at 180 + atan(386/200) = 242.61°.
        assertTrue(gps_Map.bo_desant_1);
        assertEquals(434.7, B.distanceTo(gps_Map.GP_TNV), 1);
        assertEquals(242.61, B.bearingTo(gps_Map.GP_TNV), 0.3);
    }

    @Test
    public void agriculturalPatternAtThePlaneAndItsRefresh() throws Exception {
        gps_Map m = mapWithTarget();   // at 55.82, 37.62, track 0
        // Copied so the centre stays at this fix after the plane flies on.
        GeoPoint c = new GeoPoint(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude());
        m.exe_Command(20);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_AXP");
        // The centre and the course of the pattern are taken from the plane: 55.82 N 37.62 E,
        // course 0°.
        d.findViewById(R.id.bt_Curr_Map).performClick();
        d.findViewById(R.id.bt_Curr_K).performClick();
        type(d, R.id.et_Zax, "100");    // step between lines
        type(d, R.id.et_L, "1000");     // length
        type(d, R.id.et_W, "300");      // width
        ok(d);
        // Lines at 0, 100, 200 m across, 1000 m long on 0°, a point every 500 m: 9 points; the first
        // 500 m south and 150 m west of the centre, the last 500 m north and 50 m east.
        GeoPoint[] p = gps_Map.area_AXP.GPs;
        assertEquals(9, p.length);
        assertEquals(522.0, c.distanceTo(p[0]), 1);
        assertEquals(196.70, c.bearingTo(p[0]), 0.3);
        assertEquals(502.5, c.distanceTo(p[8]), 1);
        assertEquals(5.71, c.bearingTo(p[8]), 0.3);
        // Refresh (56) on track 90: the pattern turns to the new track about the same centre.
        fly(m, 55.83, 37.62, 60, 90, 1000);
        m.exe_Command(56);
        p = gps_Map.area_AXP.GPs;
        assertEquals(522.0, c.distanceTo(p[0]), 1);
        // The course turns by 90°, so 196.70 + 90 = 286.70.
        assertEquals(286.70, c.bearingTo(p[0]), 0.3);
    }

    /** A step of 0 between the lines makes an empty pattern, at once and again when the map opens anew. */
    @Test
    @SuppressWarnings("removal")
    public void agriculturalPatternWithNoStepHasNoLines() throws Exception {
        gps_Map m = mapWithTarget();
        m.exe_Command(20);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_AXP");
        d.findViewById(R.id.bt_Curr_Map).performClick();
        d.findViewById(R.id.bt_Curr_K).performClick();
        type(d, R.id.et_Zax, "0");
        type(d, R.id.et_L, "1000");
        type(d, R.id.et_W, "300");
        // A pattern that never ends would hang the test: the map's thread is stopped after 20 s instead.
        Thread map = Thread.currentThread();
        Thread watch = new Thread(() -> {
            try { Thread.sleep(20000); map.stop(); } catch (InterruptedException done) { }
        });
        watch.start();
        try {
            ok(d);
        } catch (ThreadDeath e) {
            fail("the pattern never ends");
        }
        // Stops the watcher while it sleeps, so it cannot stop this thread later.
        watch.interrupt();
        assertEquals(0, gps_Map.area_AXP.GPs.length);
        MapRun.open();   // rebuilt from the saved settings
        assertEquals(0, gps_Map.area_AXP.GPs.length);
    }

    @Test
    public void bombReleasePointBeforeTheTarget() throws Exception {
        gps_Map m = mapWithTarget();   // ground speed 60 m/s at 1000 m
        m.exe_Command(19);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Bomba");
        d.findViewById(R.id.rb_H_gps).performClick();
        type(d, R.id.et_H, "0");
        // No wind, so there is no cross drift: the release point lies straight south of B.
        type(d, R.id.etGPS_Vet, "0");
        type(d, R.id.etGPS_U, "0");
        type(d, R.id.etGPS_Tx, "20.193");   // the standard characteristic time: no correction
        ok(d);
        // Fall time sqrt(2 * 1000 / 9.80665) = 14.2806 s, carried 60 * 14.2806 = 856.8 m ahead:
        // released 856.8 m before B along the leg (south of it).
        assertTrue(gps_Map.bo_bomba);
        assertEquals(856.8, B.distanceTo(gps_Map.GP_TNV), 1);
        assertEquals(180, B.bearingTo(gps_Map.GP_TNV), 0.3);
    }
}
