package ixsavio.ras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/** The special calculators: ParG, ParS, Bomb, BPdog. Expected values worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class SpecCalcTest {

    /**
     * Read through CalcRun.main so the helper needs no activity.
     */
    private static String err() {
        return CalcRun.main.getString(R.string.ras_msg_Err);
    }

    private static double num(String rez, String label) {
        // Takes an optional minus and digits with dots up to the unit.
        Matcher m = Pattern.compile(Pattern.quote(label) + " = (-?[\\d.]+)").matcher(rez);
        assertTrue(rez, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void groupDrop() {
        // 800 m under the canopy at 5 m/s: 160 s; wind blowing to 180° at 10 m/s drifts 1600 m south,
        // so descent starts 1600 m north (0°). Throw Ao 300 m along track 90°: release point
        // (north 1600, west 300): 349.4°/1628 m, 1600 m left of track and 300 m short.
        Des_Gr a = CalcRun.open(R.string.menu_Spec_ParG);
        // 1000 m minus the 200 m field gives the 800 m under the canopy.
        CalcRun.type(a, R.id.etDGr_H, "1000");
        CalcRun.type(a, R.id.etDGr_HPad, "200");
        CalcRun.type(a, R.id.etDGr_Ao, "300");
        CalcRun.type(a, R.id.etDGr_Vy, "5");
        CalcRun.type(a, R.id.etDGr_MPU, "90");
        CalcRun.type(a, R.id.etDGr_Vet, "180");
        CalcRun.type(a, R.id.etDGr_U, "10");
        String r = CalcRun.calc(a, Menu.FIRST);
        assertTrue(r, r.contains("t сниж. под куполом = 160сек."));
        // atan2(-300, 1600) gives 360° - 10.6° = 349.4°. √(1600² + 300²) = 1627.9, shown as 1628
        // m.
        assertTrue(r, r.contains("ТНС = 0.0°/1600m.\nТНВ = 349.4°/1628m."));
        // Only the prefix of the instruction is checked. The trailing comma stops 1600m from
        // matching a longer number.
        assertTrue(r, r.contains("Бросаем левее 1600m, c недолетом 300m,"));
    }

    @Test
    public void groupDropEmptyField() {
        Des_Gr a = CalcRun.open(R.string.menu_Spec_ParG);
        CalcRun.type(a, R.id.etDGr_H, "1000");
        // Only the height is typed. The empty fields must end the report with the error.
        assertTrue(CalcRun.calc(a, Menu.FIRST).endsWith(err()));
    }

    @Test
    public void sportJump() {
        // Free fall 700 m at 50 m/s: 14 s, wind to 90° at 10 m/s: 140 m to the right of track 0°.
        // Canopy 800 m at 5 m/s: 160 s, wind to 180° at 5 m/s: 800 m back along the track.
        // Release 140 m left and 800 - 100 (throw) = 700 m past the point.
        Des_Sport a = CalcRun.open(R.string.menu_Spec_ParS);
        // 1500 m minus the 800 m opening height leaves 700 m of free fall.
        CalcRun.type(a, R.id.etDSp_H, "1500");
        CalcRun.type(a, R.id.etDSp_HOP, "800");
        CalcRun.type(a, R.id.etDSp_Ao, "100");
        CalcRun.type(a, R.id.etDSp_Vy_pad, "50");
        CalcRun.type(a, R.id.etDSp_Vy_sn, "5");
        CalcRun.type(a, R.id.etDSp_MPU, "0");
        CalcRun.type(a, R.id.etDSp_Vet_pad, "90");
        CalcRun.type(a, R.id.etDSp_U_pad, "10");
        CalcRun.type(a, R.id.etDSp_Vet_sn, "180");
        CalcRun.type(a, R.id.etDSp_U_sn, "5");
        String r = CalcRun.calc(a, Menu.FIRST);
        // Only one fall-layer wind is typed, so the layer mean equals it.
        assertTrue(r, r.contains("U средняя в слое падения = 10m/s.\n"));
        assertTrue(r, r.contains("t св. падения = 14сек.\nZб св. падения = 140m."));
        assertTrue(r, r.contains("t сниж. под куполом = 160сек.\nZб снижения = 800m."));
        // 800 m back along the track minus the 100 m throw gives 700 m past the point.
        assertTrue(r, r.contains("Бросаем левее 140m, c перелетом 700m,"));
    }

    @Test
    public void sportJumpDefaults() {
        // Empty fields take 65 m/s falling, 6 m/s under the canopy, no throw and no wind:
        // 650 m in 10 s, 600 m in 100 s, release over the point.
        Des_Sport a = CalcRun.open(R.string.menu_Spec_ParS);
        // 1250 - 600 = 650 m at the default 65 m/s takes 10 s. 600 m at 6 m/s takes 100 s.
        CalcRun.type(a, R.id.etDSp_H, "1250");
        CalcRun.type(a, R.id.etDSp_HOP, "600");
        CalcRun.type(a, R.id.etDSp_MPU, "0");
        String r = CalcRun.calc(a, Menu.FIRST);
        assertTrue(r, r.contains("t св. падения = 10сек."));
        assertTrue(r, r.contains("t сниж. под куполом = 100сек."));
        // With no wind, a zero offset is worded as "to the right".
        assertTrue(r, r.contains("Бросаем правее 0m, c перелетом 0m,"));
    }

    @Test
    public void sportJumpEmptyField() {
        Des_Sport a = CalcRun.open(R.string.menu_Spec_ParS);
        CalcRun.type(a, R.id.etDSp_H, "1500");
        assertTrue(CalcRun.calc(a, Menu.FIRST).endsWith(err()));
    }

    @Test
    public void bombFallsInItsCharacteristicTime() {
        // The characteristic time is by definition the fall from 2000 m at 40 m/s (144 km/h) level;
        // range plus lag is what the aircraft flies meanwhile: 40 m/s · 21 s = 0.840 km;
        // release angle = atan(range / 2000 m).
        Bomb a = CalcRun.open(R.string.menu_Spec_Bomb);
        CalcRun.type(a, R.id.etBomb_T, "21");
        CalcRun.type(a, R.id.etBomb_V, "144");
        CalcRun.type(a, R.id.etBomb_H, "2000");
        String r = CalcRun.calc(a, R.id.menu_calc);
        // The tolerance covers the rounding of the printed fall time.
        assertEquals(r, 21.0, num(r, "Т падения"), 0.05);
        double range = num(r, "Относ (А)");
        // Only the sum of range and lag is pinned: 40 m/s × 21 s = 840 m. Their split is left
        // free.
        assertEquals(r, 0.840, range + num(r, "Отставание (Δ)"), 0.002);
        // The angle is checked against the range as reported, so it holds whatever that range is.
        assertEquals(r, Math.toDegrees(Math.atan(range * 1000 / 2000)), num(r, "Угол сброса (Ф)"), 0.05);
    }

    @Test
    public void bombEmptyField() {
        Bomb a = CalcRun.open(R.string.menu_Spec_Bomb);
        CalcRun.type(a, R.id.etBomb_T, "21");
        CalcRun.type(a, R.id.etBomb_H, "2000");
        // The speed is left empty, so the report must end with the error.
        assertTrue(CalcRun.calc(a, R.id.menu_calc).endsWith(err()));
    }

    @Test
    public void battleOrderByOvertaking() {
        // Followers 2 and 3 close 1 and 2 min of 400 km/h at +40 km/h: 10 and 20 min;
        // the leader flies 400 km/h · 20 min = 133.333 km.
        BPdog a = CalcRun.open(R.string.menu_Spec_BPdog);
        CalcRun.type(a, R.id.etBPdog_n, "3");
        CalcRun.type(a, R.id.etBPdog_To, "0:02");
        CalcRun.type(a, R.id.etBPdog_Tbp, "0:01");
        CalcRun.type(a, R.id.etBPdog_V, "400");
        CalcRun.type(a, R.id.etBPdog_dV, "40");
        String r = CalcRun.calc(a, Menu.FIRST);
        // 400 km/h × 20 min = 133.333 km, for the last follower's 20 min.
        assertTrue(r, r.contains("2-й самолет: tсм=0:10:00\n3-й самолет: tсм=0:20:00\nS постр. БП = 133.333km."));
        // This notice appears while the acceleration and braking times are empty.
        assertTrue(r, r.contains("не учитывает время на разгон/торможение"));
    }

    @Test
    public void battleOrderWithAcceleration() {
        // Acceleration 1 min and braking 3 min add their mean, 2 min, to every follower.
        BPdog a = CalcRun.open(R.string.menu_Spec_BPdog);
        CalcRun.type(a, R.id.etBPdog_n, "2");
        CalcRun.type(a, R.id.etBPdog_To, "0:02");
        CalcRun.type(a, R.id.etBPdog_Tbp, "0:01");
        CalcRun.type(a, R.id.etBPdog_V, "400");
        CalcRun.type(a, R.id.etBPdog_dV, "40");
        CalcRun.type(a, R.id.etBPdog_Tr, "0:01");
        CalcRun.type(a, R.id.etBPdog_Tt, "0:03");
        String r = CalcRun.calc(a, Menu.FIRST);
        // 10 min + 2 min gives 12 min. 400 km/h × 12 min = 80 km.
        assertTrue(r, r.contains("2-й самолет: tсм=0:12:00\nS постр. БП = 80.0km."));
        // Once both times are given, the notice is dropped.
        assertFalse(r, r.contains("не учитывает"));
    }

    @Test
    public void battleOrderEmptyField() {
        BPdog a = CalcRun.open(R.string.menu_Spec_BPdog);
        CalcRun.type(a, R.id.etBPdog_V, "400");
        // Only the speed is typed, so the report must end with the error.
        assertTrue(CalcRun.calc(a, Menu.FIRST).endsWith(err()));
    }
}
