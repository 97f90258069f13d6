package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/** Glide path (Glissada): wind parts, drift, heading, W and vertical speed. */
@RunWith(RobolectricTestRunner.class)
public class GlissadaTest {

    private static Glissada open(String wind, String u) {
        Glissada a = CalcRun.open(R.string.menu_Manevr_Glissada);
        // Course 90° stays fixed. The wind direction is where the wind blows to, as the worked
        // example takes it.
        CalcRun.type(a, R.id.etGlis_MK, "90");
        CalcRun.type(a, R.id.etGlis_Vet, wind);
        CalcRun.type(a, R.id.etGlis_U, u);
        CalcRun.type(a, R.id.etGlis_V, "250");
        CalcRun.type(a, R.id.etGlis_L, "5.7");
        CalcRun.type(a, R.id.etGlis_H, "300");
        return a;
    }

    @Test
    public void glidePathWithWind() {
        // wind to 30° (nav) at 10 m/s = 36 km/h on course 90°: 36·sin 60° = 31.2 km/h across (to the
        // left), 18 km/h tail; drift 31.2/250 rad = 7.1° left, so heading 97°; W = 250·cos 7.1° + 18
        // = 266 km/h; glide angle atan(0.3/5.7) = 3°00'46", Vy = 266/3.6·sin 3.01° = 3.9 m/s
        Glissada a = open("30", "10");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.startsWith(a.getString(R.string.menu_Manevr_Glissada) + "\n"));
        // 31.2 km/h = 8.7 m/s (÷3.6) = 16.8 kt (÷1.852). 18 km/h = 5.0 m/s = 9.7 kt.
        assertTrue(rez, rez.contains("Uбок = 31.2km/h = 8.7m/s = 16.8knots.\nUпопут = 18.0km/h = 5.0m/s = 9.7knots."));
        assertTrue(rez, rez.contains("УСпос = -7.1°.\nMKглис = 97°.\nWглис = 266km/h.\nVy глис = 3.9m/s."));
        assertTrue(rez, rez.contains("УНГ = 3°00'46\"."));
    }

    @Test
    public void verticalSpeedWithoutWind() {
        // 250/3.6·sin 3.01° = 3.6 m/s
        Glissada a = open("", "");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.endsWith("Vy глис = 3.6m/s."));
    }

    @Test
    public void unreadableFieldGivesTheError() {
        // "1o" ends in the letter o, so the wind speed cannot be parsed.
        Glissada a = open("30", "1o");
        assertTrue(CalcRun.calc(a, R.id.menu_calc).endsWith(a.getString(R.string.ras_msg_Err)));
    }
}
