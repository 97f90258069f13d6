package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/** Weaving (Zmey): turn radius and rate, load factor, progress and time along the base track. */
@RunWith(RobolectricTestRunner.class)
public class ZmeyTest {

    private static Zmey open(String v) {
        Zmey a = CalcRun.open(R.string.menu_Manevr_Zmey);
        CalcRun.type(a, R.id.etZmey_V, v);
        CalcRun.type(a, R.id.etZmey_K, "30");
        CalcRun.type(a, R.id.etZmey_Uo, "30");
        CalcRun.type(a, R.id.etZmey_GP, "10");
        CalcRun.type(a, R.id.etZmey_Vkr, "10");
        CalcRun.type(a, R.id.etZmey_Kolvo, "2");
        return a;
    }

    @Test
    public void weaving() {
        // 100 m/s, bank 30°: r = 100²/(g·tan 30°) = 1766.2 m, 0.0566 rad/s = 3.2°/s, ny = 1/cos 30°.
        // Each of the 2 cycles: four turns of 30° give 4·r·sin 30° = 3532.4 m along the base track,
        // two 10 s legs at 30° give 2·10·100·cos 30° = 1732.1 m: Lo = 10.529 km in 1:45. Path: arcs
        // 2·8π·r·30/360 = 7.398 km plus 2·(20 s + 6·3 s of rolling)·100 m/s = 14.998 km in 2:30,
        // 45 s more than the base track
        Zmey a = open("360");
        String rez = CalcRun.calc(a, 1);
        assertTrue(rez, rez.startsWith(a.getString(R.string.menu_Manevr_Zmey) + "\n"));
        // 100/1766.2 = 0.0566 rad/s; times 57.3 that is 3.24°/s, printed as 3.2.
        assertTrue(rez, rez.contains("R = 1.766km.\nw р-та = 3.2°/s = 0.05662рад/s.\nny = 1.15g."));
        assertTrue(rez, rez.contains("Lo = 10.529km.\nto = 0:01:45."));
        // dt = 2:30 - 1:45 = 45 s.
        assertTrue(rez, rez.contains("Lr = 7.398km.\nS = 14.998km.\nt = 0:02:30.\ndt = 0:00:45"));
    }

    @Test
    public void emptySpeedGivesTheError() {
        // Only the speed is empty; all other fields keep their values.
        Zmey a = open("");
        assertTrue(CalcRun.calc(a, 1).endsWith(a.getString(R.string.ras_msg_Err)));
    }
}
