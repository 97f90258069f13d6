/*
 * Robolectric tests of the true airspeed calculator. Each test opens the calculator through
 * CalcRun, types IAS, correction, height and temperature, and runs the calc menu item. It then
 * checks the result text. The option "dVsj" in IxsaVio.Options changes which quantity the result
 * reports.
 */
package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** True airspeed (Vist) from IAS, instrument correction, height and temperature. */
@RunWith(RobolectricTestRunner.class)
public class VistTest {

    @Test
    public void tasWithCompressibility() {
        Vist a = CalcRun.open(R.string.menu_Navig_TAS);
        // IAS 490 + 10 km/h at 8000 m, -37 °C (standard, P = 35.6 kPa): impact pressure at sea level
        // gives M 0.666 there, TAS = M·√(1.4·287·236.15 K) = 738 km/h
        CalcRun.type(a, R.id.et_Vpr, "490");
        CalcRun.type(a, R.id.et_dV, "10");
        CalcRun.type(a, R.id.et_H, "8000");
        CalcRun.type(a, R.id.et_T, "-37");
        // The returned text is checked for its heading line and then for the computed lines that
        // follow it.
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.startsWith(a.getString(R.string.menu_Navig_TAS) + "\n"));
        assertTrue(rez, rez.contains("M = 0.666.\n" + a.getString(R.string.st_Vist) + " = 738km/h."));
    }

    @Test
    public void tasByDensityOnly() {
        Vist a = CalcRun.open(R.string.menu_Navig_TAS);
        // Setting "dVsj" to "1" before the calculation gives the density-only result, so the
        // assertion expects ρ/ρo rather than M.
        IxsaVio.Options.edit().putString("dVsj", "1").apply();
        // no compressibility: 500·√(ρo/ρ) = 500/√0.4287 = 764 km/h
        CalcRun.type(a, R.id.et_Vpr, "500");
        CalcRun.type(a, R.id.et_H, "8000");
        CalcRun.type(a, R.id.et_T, "-37");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.contains("ρ/ρo = 0.429.\n" + a.getString(R.string.st_Vist) + " = 764km/h."));
    }

    @Test
    public void emptyHeightGivesTheError() {
        Vist a = CalcRun.open(R.string.menu_Navig_TAS);
        CalcRun.type(a, R.id.et_Vpr, "500");
        CalcRun.type(a, R.id.et_T, "-37");
        // With the height field left empty, the result text ends with the error message.
        assertTrue(CalcRun.calc(a, R.id.menu_calc).endsWith(a.getString(R.string.ras_msg_Err)));
    }
}
