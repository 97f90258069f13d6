/*
 * Robolectric test of the meridian convergence calculator: from 55°, 37° to 55°, 47° the result
 * must contain dA = -8.2°.
 */
package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

@RunWith(RobolectricTestRunner.class)
public class dATest {
    @Test
    public void convergenceOfMeridians() {
        dA a = CalcRun.open(R.string.menu_Navig_dA);
        CalcRun.type(a, R.id.etdA_Bo, "55");
        CalcRun.type(a, R.id.etdA_Lo, "37");
        CalcRun.type(a, R.id.etdA_Bt, "55");
        CalcRun.type(a, R.id.etdA_Lt, "47");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        System.out.println(rez);
        // 10° of longitude times sin 55° is 8.19°, which gives the expected magnitude 8.2.
        assertTrue(rez, rez.contains("dA = -8.2°"));
    }
}
