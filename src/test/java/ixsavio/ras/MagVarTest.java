package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/** Magnetic variation (MagVar) by the WMM: variation, its yearly change, field and true course. */
@RunWith(RobolectricTestRunner.class)
public class MagVarTest {

    @Test
    public void variationAndTrueCourse() {
        // DatePicker.updateDate takes a zero-based month, so 6 below is July.
        MagVar a = CalcRun.open(R.string.menu_Navig_dM);
        // Moscow, 1 July 2012, sea level, WMM2010 (its test values at 2010.0: -6.13° at 80°N 0°E,
        // 70.21° at 80°S 120°W): D = +10.35°, a year later +10.455° (+0.105°/year), X = 16506 nT
        ((DatePicker) a.findViewById(R.id.dp_Date)).updateDate(2012, 6, 1);
        CalcRun.type(a, R.id.etdM_B, "55.75");
        CalcRun.type(a, R.id.etdM_L, "37.62");
        CalcRun.type(a, R.id.etdM_H, "0");
        CalcRun.type(a, R.id.etdM_MK, "100");
        String rez = CalcRun.calc(a, 1);
        assertTrue(rez, rez.startsWith(a.getString(R.string.menu_Navig_dM) + "\n"));
        // X of 16506 nT is reported in microtesla as 16.506.
        assertTrue(rez, rez.contains("Bx = 16.506мкТл."));
        assertTrue(rez, rez.contains("dM = +10.35° = "));
        assertTrue(rez, rez.contains("Скорость изменения = +0.105°/год"));
        // The true course is 100° + 10.35° = 110.35°, shown to one decimal as 110.3.
        assertTrue(rez, rez.endsWith("ИК = 110.3°."));
    }

    @Test
    public void unreadableHeightGivesTheError() {
        MagVar a = CalcRun.open(R.string.menu_Navig_dM);
        CalcRun.type(a, R.id.etdM_B, "55.75");
        CalcRun.type(a, R.id.etdM_L, "37.62");
        // "1o0" has a letter in place of a digit, so the height cannot be read and the report ends
        // with the error.
        CalcRun.type(a, R.id.etdM_H, "1o0");
        assertTrue(CalcRun.calc(a, 1).endsWith(a.getString(R.string.ras_msg_Err)));
    }
}
