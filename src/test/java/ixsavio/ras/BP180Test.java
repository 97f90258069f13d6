package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/**
 * Forming battle order by a 180° turn: wingman i turns early by (i-1)(To-Tbp)/2, so he saves that
 * time out and back and closes from (i-1)·To to (i-1)·Tbp behind the leader.
 */
@RunWith(RobolectricTestRunner.class)
public class BP180Test {
    private BP180 open(String to) {
        BP180 a = CalcRun.open(R.string.menu_Spec_BP180);
        CalcRun.type(a, R.id.etBP180_n, "3");
        CalcRun.type(a, R.id.etBP180_To, to);
        // "0:01" reads as one minute and "0:02" as two, as the expected times show.
        CalcRun.type(a, R.id.etBP180_Tbp, "0:01");
        CalcRun.type(a, R.id.etBP180_V, "600");
        return a;
    }

    @Test
    public void threeAircraftFromTwoToOneMinute() {
        // No. 2: 30 s early = 5 km at 600 km/h, turns 2:00 - 0:30 after the leader;
        // No. 3: 60 s early = 10 km, turns 4:00 - 1:00 after him
        String rez = CalcRun.calc(open("0:02"), R.id.menu_calc);
        assertTrue(rez, rez.startsWith("Formation by 180° turn\n"));
        // Times print as h:mm:ss and distances in km with one decimal. Example: 30 s at 600 km/h =
        // 600/120 = 5.0 km.
        assertTrue(rez, rez.endsWith("2: t = 0:01:30, S = 5.0km.\n3: t = 0:03:00, S = 10.0km.\n"));
    }

    @Test
    public void emptyInterval() {
        // An empty To is rejected with the error message, not taken as zero.
        String rez = CalcRun.calc(open(""), R.id.menu_calc);
        assertTrue(rez, rez.endsWith("Error in input data!"));
    }
}
