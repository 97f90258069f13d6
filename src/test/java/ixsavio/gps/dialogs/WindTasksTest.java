package ixsavio.gps.dialogs;

import static ixsavio.gps.dialogs.TaskRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;

/**
 * Wind found on the map from the flight (commands 11, 12, 14), saved to the route. The plane flies
 * true heading 0 at TAS 216 km/h (60 m/s) in a wind blowing to 90° (nav) at 10 m/s: ground vector
 * N 60, E 10 m/s, track 9.46°, W 60.83 m/s.
 */
@RunWith(RobolectricTestRunner.class)
public class WindTasksTest {

    @AfterClass
    public static void after() {
        // Undoes the real-spinner property that TaskRun.start set for these tests.
        spinnersBack();
    }

    static String info(AlertDialog d) {
        return text(d, R.id.tv_Info);
    }

    @Test
    public void windFromHeadingAndGroundSpeedIsSavedToTheRoute() throws Exception {
        gps_Map m = AerialWorkTest.mapWithTarget();
        // The ground vector of the class comment: W 60.83 m/s on track 9.46°.
        fly(m, 55.82, 37.62, 60.83, 9.46, 1000);
        m.exe_Command(11);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Vet_MK_W");
        // With rb_IK chosen, the wind must come out at exactly 90°. In the drift-angle test it is
        // off by dM.
        d.findViewById(R.id.rb_IK).performClick();
        type(d, R.id.etGPS_Calc_MKW_MK, "0");
        // 216 km/h is the TAS of 60 m/s.
        type(d, R.id.etGPS_Calc_MKW_V, "216");
        type(d, R.id.etGPS_Calc_MKW_t, "");
        ok(d);
        AlertDialog s = MapRun.dialog(m, "frag_Dialog_Set_Veter");
        String rez = info(s);
        assertTrue(rez, rez.contains(" = 90°(" + m.getString(R.string.st_nav) + ")"));
        // 10 m/s is 36 km/h.
        assertTrue(rez, rez.contains("U = 36" + m.getString(R.string.st_kmh)));
        // rb_H0 picks where the wind is saved before OK stores it in the route.
        s.findViewById(R.id.rb_H0).performClick();
        ok(s);
        PPM p = gps_Map.routes.get(0).ppms.get(1);
        assertEquals(90, p.Vet);
        // The wind is rebuilt from the rounded track and W, so the speed is checked to 0.05 m/s.
        assertEquals(10, p.U, 0.05);
    }

    @Test
    public void windFromTheDriftAngle() throws Exception {
        gps_Map m = AerialWorkTest.mapWithTarget();
        fly(m, 55.82, 37.62, 60.83, 9.46, 1000);
        m.exe_Command(12);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Vet_DISS");
        // The drift angle is the track 9.46° less the heading 0.
        type(d, R.id.etGPS_Calc_US, "9.46");
        type(d, R.id.etGPS_Calc_V, "216");
        type(d, R.id.etGPS_Calc_t, "");
        ok(d);
        // Heading and track are both magnetic here, so the wind comes out magnetic: 90° - dM
        // (within a degree: the program rounds the wind's angle to the track to whole degrees).
        String rez = info(MapRun.dialog(m, "frag_Dialog_Set_Veter"));
        java.util.regex.Matcher w = java.util.regex.Pattern.compile(" = (\\d+)°\\(" + m.getString(R.string.st_nav)).matcher(rez);
        assertTrue(rez, w.find());
        assertEquals(90 - dM(gps_Map.cur_GP), Double.parseDouble(w.group(1)), 1);
        assertTrue(rez, rez.contains("U = 36" + m.getString(R.string.st_kmh)));
    }

    @Test
    public void windFromThreeTracks() throws Exception {
        gps_Map m = AerialWorkTest.mapWithTarget();
        m.exe_Command(14);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Vet_3W");
        // Headings 0, 90 and 180: tracks and ground speeds of the sum of TAS and wind.
        double[][] s = {{55.82, 9.4623, 60.8276}, {55.83, 90, 70}, {55.84, 170.5377, 60.8276}};
        int[] b = {R.id.btn_GPS_3W_Data1, R.id.btn_GPS_3W_Data2, R.id.btn_GPS_3W_Data3};
        for (int i = 0; i < 3; i++) {
            fly(m, s[i][0], 37.62, s[i][2], s[i][1], 1000);
            d.findViewById(b[i]).performClick();
        }
        ok(d);
        String rez = info(MapRun.dialog(m, "frag_Dialog_Set_Veter"));
        assertTrue(rez, rez.contains(" = 90°(" + m.getString(R.string.st_nav) + ")"));
        assertTrue(rez, rez.contains("U = 10" + m.getString(R.string.st_ms)));
        // The TAS is found as well: 60 m/s shown as 216 km/h.
        assertTrue(rez, rez.contains(" = 216" + m.getString(R.string.st_kmh)));
    }

    @Test
    public void averageOfWindsFillsTheDropWind() throws Exception {
        gps_Map m = AerialWorkTest.mapWithTarget();
        MapRun.menu(m, R.id.menu_ras_average_wind);
        android.app.Dialog d = ((android.app.DialogFragment) m.getFragmentManager()
                .findFragmentByTag("frag_Dialog_Awerage_Wind")).getDialog();
        d.findViewById(R.id.rb_sl1).performClick();
        // 350° and 10° lie either side of north, so a plain mean of the numbers would give 180°.
        String[][] w = {{"350", "10"}, {"10", "20"}};
        for (String[] v : w) {
            ((android.widget.EditText) d.findViewById(R.id.et_Vet)).setText(v[0]);
            ((android.widget.EditText) d.findViewById(R.id.et_U)).setText(v[1]);
            d.findViewById(R.id.bt_Add).performClick();
        }
        d.findViewById(R.id.bt_Set_All).performClick();
        // 350° and 10° average to 0° (not 180°); speeds 10 and 20 to 15, in the user's units.
        String layer = ((android.widget.TextView) d.findViewById(R.id.rb_sl1)).getText().toString();
        assertTrue(layer, layer.contains(" 0°(") && layer.endsWith("- 15" + ixsavio.base.F.getU(m)));
        d.dismiss();
        // The canopy wind of the second drop method takes layer 1.
        m.exe_Command(18);
        AlertDialog ds = MapRun.dialog(m, "frag_Dialog_Desant_2");
        ds.findViewById(R.id.btGPS_Sloy_1_Sn).performClick();
        assertEquals("0", text(ds, R.id.etGPS_DSp_Vet_sn));
        assertEquals("15", text(ds, R.id.etGPS_DSp_U_sn));
    }
}
