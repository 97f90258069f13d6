/*
 * Exercises the height calculators, QNH, DPRM, Ha, Hk, Hm and He, by opening each through CalcRun,
 * typing inputs and pressing its calculate item. QNH writes its answer into tvQNH_Conv and fills
 * the solved field, and shows errors as a toast. The other calculators return their report through
 * Rez, where errors end the text. Some inputs are left empty on purpose: for QNH and Hk an empty
 * field takes a default or is solved, while for DPRM, Hm and He it gives the error.
 */
package ixsavio.ras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.MapRun;

/** The H calculators: QNH, DPRM, Ha, Hk, Hm, He. Expected values worked out by hand from the formulas. */
@RunWith(RobolectricTestRunner.class)
public class HeightCalcTest {

    /**
     * Reads the error text from CalcRun.main, so it works only after CalcRun.open has started the
     * main activity.
     */
    private static String err() {
        return CalcRun.main.getString(R.string.ras_msg_Err);
    }

    /** QNH shows its answer in tvQNH_Conv, errors in a toast. */
    private static String qnh(H_QNH_QFE a) {
        // QNH opens no Rez, so the result is read from tvQNH_Conv right after the click.
        Shadows.shadowOf(a).clickMenuItem(R.id.menu_calc);
        return ((TextView) a.findViewById(R.id.tvQNH_Conv)).getText().toString();
    }

    private static H_QNH_QFE openQnhInHpa() {
        H_QNH_QFE a = CalcRun.open(R.string.menu_H_QNH);
        // The unit option is set after opening, and commit() writes it at once, so the calculation
        // reads hPa when the menu item is pressed.
        IxsaVio.Options.edit().putString("P", "1").commit(); // hPa
        return a;
    }

    @Test
    public void qnhFromQfeAndHeight() {
        // QNH = 1000·10^(100 / (18400·(1 + 0.003665·15))) = 1011.93 hPa = 759.0 mm; dH/1 hPa = 100/11.93 = 8.38 m
        H_QNH_QFE a = openQnhInHpa();
        // QNH is left empty, so it is the value solved from H, t and QFE.
        CalcRun.type(a, R.id.etQNH_H, "100");
        CalcRun.type(a, R.id.etQNH_t, "15");
        CalcRun.type(a, R.id.etQNH_Paer, "1000");
        String r = qnh(a);
        assertTrue(r, r.startsWith("QNH = 1012hPa, 759.0mmHg, 29.88inHg."));
        assertTrue(r, r.contains("dH/1hPa = 8.38m."));
        // The solved QNH is written back into its field to two decimals, 1011.93, while the report
        // rounds it to 1012.
        assertEquals("1011.93", ((EditText) a.findViewById(R.id.etQNH_Ppr)).getText().toString());
    }

    @Test
    public void heightFromQnhAndQfe() {
        // H = 18400·1.054975·log10(1013.25/1000) = 110.97 m
        H_QNH_QFE a = openQnhInHpa();
        // H is the empty field here, so it is solved: the report rounds it to 111 m and the field
        // gets 111.0.
        CalcRun.type(a, R.id.etQNH_t, "15");
        CalcRun.type(a, R.id.etQNH_Ppr, "1013.25");
        CalcRun.type(a, R.id.etQNH_Paer, "1000");
        String r = qnh(a);
        assertTrue(r, r.contains("H = 111m"));
        assertEquals("111.0", ((EditText) a.findViewById(R.id.etQNH_H)).getText().toString());
    }

    @Test
    public void qnhTakesFahrenheit() {
        // 59 °F is 15 °C, so the answer is that of 15 °C (59 taken as °C would give 1010 hPa);
        // an empty temperature is written back as 15 °C in °F.
        H_QNH_QFE a = openQnhInHpa();
        // With option "T" set to "1", temperatures are read and written in °F.
        IxsaVio.Options.edit().putString("T", "1").commit();
        CalcRun.type(a, R.id.etQNH_H, "100");
        CalcRun.type(a, R.id.etQNH_t, "59");
        CalcRun.type(a, R.id.etQNH_Paer, "1000");
        assertTrue(qnh(a).startsWith("QNH = 1012hPa"));
        // Clearing t and QNH while H and QFE stay filled makes QNH the solved value again. The
        // empty temperature is then filled with the 15 °C default shown in °F as 59.0.
        CalcRun.type(a, R.id.etQNH_t, "");
        CalcRun.type(a, R.id.etQNH_Ppr, "");
        qnh(a);
        assertEquals("59.0", ((EditText) a.findViewById(R.id.etQNH_t)).getText().toString());
    }

    @Test
    public void qnhUnreadableField() {
        H_QNH_QFE a = openQnhInHpa();
        CalcRun.type(a, R.id.etQNH_H, "100");
        // A comma is not read as a decimal point, so "1000,5" is unreadable and the error comes as
        // a toast, which MapRun.toast() returns.
        CalcRun.type(a, R.id.etQNH_Paer, "1000,5");
        qnh(a);
        assertEquals(err(), MapRun.toast());
    }

    @Test
    public void dprmOnQfe() {
        // Defaults HD 200 m, HB 60 m; t0 = -15 °C, factor (t0 - 15)/300 = -0.1.
        // HD 220, HB 66, Hkr fact 300·0.9 = 270; tan 2°40' = 0.046576: S 300/tan = 6.441 km, 270/tan = 5.797 km;
        // table at 5 km: 5000·tan·1.1 = 256 m.
        H_DPRM a = CalcRun.open(R.string.menu_H_DPRM);
        // Only t0 and Hkr are typed; the other fields keep their defaults. The factor -0.1 makes
        // every height ×1.1: 200 → 220 and 60 → 66.
        CalcRun.type(a, R.id.etHD_t0, "-15");
        CalcRun.type(a, R.id.etHD_HKr, "300");
        String r = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(r, r.contains("Заход по QFE."));
        assertTrue(r, r.contains("H дпрм = 220m."));
        assertTrue(r, r.contains("H бпрм = 66m."));
        assertTrue(r, r.contains("Hкр факт. = 270m."));
        assertTrue(r, r.contains("Sтвг станд. = 6.441km."));
        assertTrue(r, r.contains("Sтвг факт. = 5.797km. (dS = -0.644km)."));
        // Each table row is distance·tan 2°40'·1.1, for example 4000·0.046576·1.1 = 204.9, which
        // rounds to 205.
        assertTrue(r, r.contains("S-5km = 256m.\nS-4km = 205m."));
        // 1000·0.046576·1.1 = 51.2, which rounds to 51, and the table ends at 1 km.
        assertTrue(r, r.endsWith("S-1km = 51m."));
    }

    @Test
    public void dprmOnQnhAddsThresholdHeight() {
        // Threshold 150 m: circuit 450 m QNH, fact 405 m; S (405-150)/tan = 5.475 km;
        // table at 5 km: 232.9·1.1 + 150 = 406 m.
        H_DPRM a = CalcRun.open(R.string.menu_H_DPRM);
        CalcRun.type(a, R.id.etHD_t0, "-15");
        CalcRun.type(a, R.id.etHD_HKr, "450");
        // A non-zero threshold height switches the report to QNH and adds that height to each
        // table row.
        CalcRun.type(a, R.id.etHD_H_VPP, "150");
        String r = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(r, r.contains("Заход по QNH."));
        assertTrue(r, r.contains("Sтвг факт. = 5.475km."));
        assertTrue(r, r.contains("S-5km = 406m."));
    }

    @Test
    public void dprmWithoutTemperature() {
        H_DPRM a = CalcRun.open(R.string.menu_H_DPRM);
        CalcRun.type(a, R.id.etHD_HKr, "300");
        // Unlike Hk, DPRM has no default for an empty temperature, so the result ends with the
        // error text.
        assertTrue(CalcRun.calc(a, R.id.menu_calc).endsWith(err()));
    }

    @Test
    public void safeHeightOverAerodrome() {
        // 300 + 100 + 50 = 450 m; dHt = (-15 - 15)/300·450 = -45 m; 450 + 45 = 495 m.
        Hbez_A a = CalcRun.open(R.string.menu_H_Ha);
        CalcRun.type(a, R.id.etHA_P, "150");
        CalcRun.type(a, R.id.etHA_R, "100");
        CalcRun.type(a, R.id.etHA_Pr, "50");
        CalcRun.type(a, R.id.etHA_to, "-15");
        // Ha, Hk, Hm and He calculate on Menu.FIRST rather than R.id.menu_calc.
        String r = CalcRun.calc(a, Menu.FIRST);
        assertTrue(r, r.contains("H ист. без. = 300m.\n\u041d испр. = 450m.\nd\u041dt = -45m.\n\u041d без. аэр. = 495m."));
    }

    @Test
    public void safeHeightOverAerodromeEmptyField() {
        Hbez_A a = CalcRun.open(R.string.menu_H_Ha);
        CalcRun.type(a, R.id.etHA_P, "150");
        // With only one field typed, the calculation fails and the report ends with the error
        // text.
        assertTrue(CalcRun.calc(a, Menu.FIRST).endsWith(err()));
    }

    @Test
    public void safeCircuitHeight() {
        // Hsafe 200 m, relief 350 - 150 = 200 m over the threshold, obstacle 50: 450 m; -15 °C: +45 m = 495 m.
        Hbez_K a = CalcRun.open(R.string.menu_H_Hk);
        ((Spinner) a.findViewById(R.id.sp_HK)).setSelection(1);
        CalcRun.type(a, R.id.etHK_P, "150");
        CalcRun.type(a, R.id.etHK_R, "350");
        CalcRun.type(a, R.id.etHK_Pr, "50");
        CalcRun.type(a, R.id.etHK_to, "-15");
        String r = CalcRun.calc(a, Menu.FIRST);
        assertTrue(r, r.contains("H ист. без. = 200m.\ndH рел. = 200m.\nH испр. = 450m.\ndНt = -45m.\nН мин. без. круга = 495m."));
    }

    @Test
    public void safeCircuitHeightAtStandardTemperature() {
        // No temperature: 15 °C, no correction; Hsafe 100 m + 200 - 150 + 0 = 150 m.
        Hbez_K a = CalcRun.open(R.string.menu_H_Hk);
        CalcRun.type(a, R.id.etHK_P, "150");
        CalcRun.type(a, R.id.etHK_R, "200");
        // The obstacle is typed as 0 and the temperature is left empty, which Hk takes as 15 °C
        // with no correction.
        CalcRun.type(a, R.id.etHK_Pr, "0");
        String r = CalcRun.calc(a, Menu.FIRST);
        assertTrue(r, r.contains("t min аэр. = 15°C."));
        assertTrue(r, r.contains("dНt = 0m.\nН мин. без. круга = 150m."));
    }

    @Test
    public void safeCircuitHeightEmptyField() {
        Hbez_K a = CalcRun.open(R.string.menu_H_Hk);
        CalcRun.type(a, R.id.etHK_to, "-15");
        // With only the temperature typed, the other empty fields end the report with the error
        // text.
        assertTrue(CalcRun.calc(a, Menu.FIRST).endsWith(err()));
    }

    @Test
    public void safeRouteHeightOverPlain() {
        // Spread 150 m under 1000 m: plain, 100 m; 100 + 250 + 50 = 400 m; +5 °C: -13.3 m -> 413 m;
        // FL30 = 900 m (FL10 = 300 m is lower), FL20 = 600 m.
        Hbez_M a = CalcRun.open(R.string.menu_H_Hm);
        CalcRun.type(a, R.id.etHM_Rmin, "100");
        CalcRun.type(a, R.id.etHM_Rmax, "250");
        CalcRun.type(a, R.id.etHM_Pr, "50");
        CalcRun.type(a, R.id.etHM_to, "5");
        String r = CalcRun.calc(a, Menu.FIRST);
        // dHt = (5 - 15)/300·400 = -13.3 m, rounded in the report to -13; 400 + 13.3 = 413.
        assertTrue(r, r.contains("Местность - равнинная.\nН ист. без. = 100m.\nН испр. = 400m.\ndНt = -13m.\nН мин. без. м-та = 413m."));
        // Each direction gets its lowest flight level above 413 m: FL30 at 900 m for 0°-179° and
        // FL20 at 600 m for 180°-359°.
        assertTrue(r, r.contains("(0°-179°) => FL30 (900м).\nН полета (180°-359°) => FL20 (600м)."));
    }

    @Test
    public void safeRouteHeightOverHighMountains() {
        // Relief above 2000 m: mountains, 600 m; 600 + 2500 = 3100 m at 15 °C;
        // FL110 = round(67.06)·50 = 3350 m, FL120 = 73·50 = 3650 m (FL100 = 3050 m is lower).
        Hbez_M a = CalcRun.open(R.string.menu_H_Hm);
        CalcRun.type(a, R.id.etHM_Rmin, "500");
        CalcRun.type(a, R.id.etHM_Rmax, "2500");
        CalcRun.type(a, R.id.etHM_Pr, "0");
        CalcRun.type(a, R.id.etHM_to, "15");
        String r = CalcRun.calc(a, Menu.FIRST);
        // A maximum relief of 2500 m counts as mountains, so Hsafe becomes 600 m instead of the
        // plain 100 m.
        assertTrue(r, r.contains("Местность - горная.\nН ист. без. = 600m."));
        // 120·30.48 = 3657.6 m, and 3657.6/50 = 73.15 rounds to 73, giving 3650 m.
        assertTrue(r, r.contains("(0°-179°) => FL110 (3350м).\nН полета (180°-359°) => FL120 (3650м)."));
    }

    @Test
    public void safeRouteHeightEmptyField() {
        Hbez_M a = CalcRun.open(R.string.menu_H_Hm);
        CalcRun.type(a, R.id.etHM_Rmin, "100");
        CalcRun.type(a, R.id.etHM_Rmax, "250");
        CalcRun.type(a, R.id.etHM_Pr, "50");
        // Hm needs the temperature: leaving etHM_to empty ends the report with the error text.
        assertTrue(CalcRun.calc(a, Menu.FIRST).endsWith(err()));
    }

    @Test
    public void safeHeightByPressure() {
        // 600 + 200 + 50 + (760 - 740)·11 = 1070 m; -5 °C: -71.3 m -> 1141 m; FL50 = 1500 m, FL40 = 1200 m.
        Hbez_E a = CalcRun.open(R.string.menu_H_He);
        CalcRun.type(a, R.id.etHE_R, "200");
        CalcRun.type(a, R.id.etHE_Pr, "50");
        CalcRun.type(a, R.id.etHE_to, "-5");
        CalcRun.type(a, R.id.etHE_P, "740");
        String r = CalcRun.calc(a, Menu.FIRST);
        // dHt = (-5 - 15)/300·1070 = -71.3 m, shown as -71; 1070 + 71.3 = 1141.3, shown as 1141.
        assertTrue(r, r.contains("\u041d испр. = 1070m.\nd\u041dt = -71m.\n\u041d мин. без. = 1141m."));
        // FL50 is 1524 m, rounded to 1500, and FL40 is 1219 m, rounded to 1200. Both lie above
        // 1141 m, while FL30 at 900 m does not.
        assertTrue(r, r.contains("(0°-179°) => FL50 (1500м).\n\u041d полета (180°-359°) => FL40 (1200м)."));
    }

    @Test
    public void safeHeightByPressureEmptyField() {
        Hbez_E a = CalcRun.open(R.string.menu_H_He);
        CalcRun.type(a, R.id.etHE_R, "200");
        // He with only relief typed cannot calculate, so the report ends with the error text.
        assertTrue(CalcRun.calc(a, Menu.FIRST).endsWith(err()));
    }
}
