package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/** To the waypoint by the cross-track distance (na_PPM_po_LBU), left or right of the track. */
@RunWith(RobolectricTestRunner.class)
public class na_PPM_po_LBUTest {

    private static String calc(int side, String xtk) {
        na_PPM_po_LBU a = CalcRun.open(R.string.menu_Manevr_LBU);
        ((Spinner) a.findViewById(R.id.sp_LBU)).setSelection(side);
        CalcRun.type(a, R.id.etLBU, xtk);
        CalcRun.type(a, R.id.et_ZMPU, "90");
        CalcRun.type(a, R.id.etLBU_MK, "85");
        CalcRun.type(a, R.id.etLBU_So, "100");
        CalcRun.type(a, R.id.etLBU_Spr, "40");
        return CalcRun.calc(a, 1);
    }

    @Test
    public void leftOfTrack() {
        // 5 km left after 40 of 100 km: atan(5/40) = 7.1°, atan(5/60) = 4.8°, turn 11.9° right:
        // heading 85 + 11.9 = 97°; track made good 90 - 7.1 = 82.9°, drift -2.1°
        String rez = calc(0, "5");
        assertTrue(rez, rez.startsWith(CalcRun.main.getString(R.string.menu_Manevr_LBU) + "\n"));
        // Of the angles, only УСф carries an explicit "+" when positive (see the right-of-track
        // test).
        assertTrue(rez, rez.contains("БУ = -7.1°.\nДП = -4.8°.\nПК = -11.9°.\nУСф = -2.1°.\nМКпп = 97°"));
    }

    @Test
    public void rightOfTrack() {
        // 5 km right: turn 11.9° left, heading 73°; track made good 97.1°, drift +12.1°
        String rez = calc(1, "5");
        // The track made good is 90 + 7.1 = 97.1°; drift 97.1 - 85 = +12.1°. The heading is 85 -
        // 11.9 = 73°.
        assertTrue(rez, rez.contains("БУ = 7.1°.\nДП = 4.8°.\nПК = 11.9°.\nУСф = +12.1°.\nМКпп = 73°"));
    }

    @Test
    public void emptyFieldGivesTheError() {
        // Only the cross-track distance is empty.
        String rez = calc(0, "");
        assertTrue(rez, rez.endsWith(CalcRun.main.getString(R.string.ras_msg_Err)));
    }
}
