/*
 * Checks the turn screen at 300 km/h and 30° bank for turns of 120° and 180°, that a 180° turn
 * prints no lead, and that an empty bank gives the error.
 */
package ixsavio.ras;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/** Turn: R = V²/(g·tg β), ω = V/R, ny = 1/cos β, t = УР/ω, ЛУР = R·tg(УР/2). */
@RunWith(RobolectricTestRunner.class)
public class TurnTest {
    /**
     * Opens a fresh screen on each call, so no field carries over between tests.
     */
    private Turn turn(String ur) {
        Turn a = CalcRun.open(R.string.menu_Manevr_Turn);
        CalcRun.type(a, R.id.etTurn_V, "300");
        CalcRun.type(a, R.id.etTurn_K, "30");
        CalcRun.type(a, R.id.etTurn_UR, ur);
        return a;
    }

    @Test
    public void turn120AtBank30() {
        // 300 km/h = 83.33 m/s: R = 6944.4/(9.80665·0.57735) = 1226.5 m, ω = 3.89°/s,
        // t = 120/3.893 = 30.8 s, ЛУР = 1226.5·tg 60° = 2124.4 m
        String rez = CalcRun.calc(turn("120"), R.id.menu_calc);
        assertTrue(rez, rez.startsWith("Turn\n"));
        // ny = 1/cos 30° = 1.1547 shows as 1.15g, and 30.8 s rounds to 0:00:31.
        assertTrue(rez, rez.endsWith("R = 1.227km.\nω = 3.9°/s.\nny = 1.15g.\nt = 0:00:31.\nTurn lead = 2.124km."));
    }

    @Test
    public void turn180HasNoLead() {
        String rez = CalcRun.calc(turn("180"), R.id.menu_calc);
        // 180/3.893 = 46.2 s shows as 0:00:46; tg 90° has no finite value, and the report stops at
        // the time.
        assertTrue(rez, rez.endsWith("t = 0:00:46."));
        assertFalse(rez, rez.contains("Turn lead"));
    }

    @Test
    public void emptyBank() {
        Turn a = turn("120");
        CalcRun.type(a, R.id.etTurn_K, "");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.endsWith("Error in input data!"));
    }
}
