package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/** Traffic circuit (Krug): headings, bearings and times of the legs. */
@RunWith(RobolectricTestRunner.class)
public class KrugTest {

    /** Runway 90°, left circuit, 400 m, L 4 km, D4 10 km, D1 3 km, all speeds 300 km/h, banks 30°. */
    private static Krug open(int type, String wind, String u) {
        // Each test gets a fresh activity, so values typed by one test never reach another.
        Krug a = CalcRun.open(R.string.menu_Manevr_Krug);
        ((Spinner) a.findViewById(R.id.spKR_Tip)).setSelection(type);
        // f[i] is typed into id[i], so both arrays must stay the same length and order. Vvzl is
        // 250 and Vgl 270 here; the takeoff heading is worked from the 250.
        String[] f = {"90", wind, u, "400", "4", "10", "3", "300", "250", "300", "300", "300", "300", "270",
                "30", "30", "30", "30"};
        int[] id = {R.id.etKR_MK, R.id.etKR_Vet, R.id.etKR_U, R.id.etKR_H, R.id.etKR_L, R.id.etKR_D4,
                R.id.etKR_D1, R.id.etKR_Vdprm, R.id.etKR_Vvzl, R.id.etKR_V1, R.id.etKR_V2, R.id.etKR_V3,
                R.id.etKR_V4, R.id.etKR_Vgl, R.id.etKR_K1, R.id.etKR_K2, R.id.etKR_K3, R.id.etKR_K4};
        for (int i = 0; i < id.length; i++) CalcRun.type(a, id[i], f[i]);
        return a;
    }

    @Test
    public void circuitAfterTakeoff() {
        // wind to 45° (nav) at 10 m/s: 7.1 m/s along the runway (tail), 7.1 m/s across (to the left).
        // Holding each track: takeoff 90° + asin(25.5/250) = 96°, leg II 0° - 4.9° = 355°,
        // leg III 270° - 4.9° = 265°, runway abeam at 270° + 4.9° = 275° relative, 180° magnetic,
        // leg IV 180° + 4.9° = 185°, final 95°. Leg II: R = 325.5²/(3.6²·g·tan 30°) = 1.444 km
        // twice from 4 km leaves 1.113 km at 325 km/h: 12 s. Glide 2°40' at 295 km/h: 3.8 m/s.
        Krug a = open(0, "45", "10");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.startsWith(a.getString(R.string.menu_Manevr_Krug) + "\n"));
        assertTrue(rez, rez.contains("U попутная = 7.1m/s.\nU боковая = 7.1m/s."));
        assertTrue(rez, rez.contains("МК взл. = 96°."));
        assertTrue(rez, rez.contains("МК2 = 355°.\nt2 = 0:00:12."));
        assertTrue(rez, rez.contains("МК3 = 265°.\nКУР тр. = 275°.\nМПР тр. = 180°."));
        assertTrue(rez, rez.contains("МК4 = 185°."));
        // The 3.8 m/s glide descent rate is shown rounded to whole m/s, so it reads 4.
        assertTrue(rez, rez.contains("МК пос. = 95°.\nVy гл. = 4m/s."));
    }

    @Test
    public void bearingOnLegTwoFromTheOuterMarker() {
        // calm, from the outer marker: 3 km + R1 ahead and 4 km - R2 to the left of it at the end of
        // leg II (R = 300²/(3.6²·g·tan 30°) = 1.2265 km), heading 0°: the marker bears
        // 270° - atan(2.7735/4.2265) = 236.7°, relative and magnetic alike (brief report)
        Krug a = open(1, "0", "0");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.contains("МК1 = 90°.\nt1 = 0:00:36."));
        // 236.7° is shown rounded to 237°. In calm air the relative and magnetic bearings
        // coincide.
        assertTrue(rez, rez.contains("МК2 = 0°.\nКУР2 = 237°.\nМПР2 = 237°."));
    }

    @Test
    public void emptyFieldGivesTheError() {
        // An empty wind speed must end the report with the error text, even though a wind
        // direction is given.
        Krug a = open(0, "45", "");
        assertTrue(CalcRun.calc(a, R.id.menu_calc).endsWith(a.getString(R.string.ras_msg_Err)));
    }
}
