package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/** Wind and TAS by three ground speeds (Vet_3W). */
@RunWith(RobolectricTestRunner.class)
public class Vet_3WTest {

    /**
     * No airspeed field is typed; TAS is one of the results.
     */
    private static String calc(String z1, String w1, String z2, String w2, String z3, String w3) {
        Vet_3W a = CalcRun.open(R.string.menu_Navig_Vet3W);
        CalcRun.type(a, R.id.etVet3W_Z1, z1);
        CalcRun.type(a, R.id.etVet3W_W1, w1);
        CalcRun.type(a, R.id.etVet3W_Z2, z2);
        CalcRun.type(a, R.id.etVet3W_W2, w2);
        CalcRun.type(a, R.id.etVet3W_Z3, z3);
        CalcRun.type(a, R.id.etVet3W_W3, w3);
        return CalcRun.calc(a, R.id.menu_calc);
    }

    @Test
    public void windFromThreeGroundSpeeds() {
        // TAS 360 km/h, wind to 90° at 72 km/h: headings 0°, 90°, 270° give tracks 11.31°, 90°, 270°
        // and ground speeds √(360² + 72²) = 367.13, 432, 288 km/h
        String rez = calc("11.31", "367.13", "90", "432", "270", "288");
        assertTrue(rez, rez.startsWith(CalcRun.main.getString(R.string.menu_Navig_Vet3W) + "\n"));
        // The wind of 72 km/h is printed in m/s, 72/3.6 = 20. The expected title comes from the
        // string resource, not literal text.
        assertTrue(rez, rez.contains("TAS = 360km/h.\nWind = 90°nav.\nU = 20m/s."));
    }

    @Test
    public void tracksOnOneLineHaveNoSolution() {
        // three ground vectors along one line (90°, 270°, 90°): no circle passes through them
        String rez = calc("90", "400", "270", "200", "90", "300");
        // The points (400, 0), (-200, 0) and (300, 0) all lie on the east-west axis.
        assertTrue(rez, rez.endsWith(CalcRun.main.getString(R.string.no_Universe)));
    }

    @Test
    public void emptyGroundSpeedGivesTheError() {
        // Only the second ground speed is empty.
        String rez = calc("11.31", "367.13", "90", "", "270", "288");
        assertTrue(rez, rez.endsWith(CalcRun.main.getString(R.string.ras_msg_Err)));
    }
}
