package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/** Track intercept from a beacon (na_ot_RNT): flying to it (bearing МПР) or from it (МПС). */
@RunWith(RobolectricTestRunner.class)
public class na_ot_RNTTest {

    private static String calc(int mode, String bearing, String so) {
        na_ot_RNT a = CalcRun.open(R.string.menu_Manevr_naRNT);
        ((Spinner) a.findViewById(R.id.sp_RNT)).setSelection(mode);
        CalcRun.type(a, R.id.et_ZMPU, "90");
        CalcRun.type(a, R.id.etRNT_MPR, bearing);
        CalcRun.type(a, R.id.etRNT_MK, "85");
        CalcRun.type(a, R.id.etRNT_So, so);
        CalcRun.type(a, R.id.etRNT_Spr, "40");
        return CalcRun.calc(a, 1);
    }

    @Test
    public void toTheBeacon() {
        // track 90°, beacon ahead bears 95° after 40 of 100 km: ДП -5°, off-track angle
        // -5·60/40 = -7.5°, i.e. tan 7.5°·40 = 5.266 km left; turn 12.5° right: heading 85 + 12.5;
        // drift 90 - 7.5 - 85 = -2.5°
        String rez = calc(0, "95", "100");
        assertTrue(rez, rez.startsWith(CalcRun.main.getString(R.string.menu_Manevr_naRNT) + "\n"));
        // ЛБУ is printed without a sign; the side is given by the next line.
        assertTrue(rez, rez.contains("ДП = -5.0°.\nБУ = -7.5°.\nПК = -12.5°.\nЛБУ = 5.266km.\nМы левее ЛЗП."));
        assertTrue(rez, rez.endsWith("УСф = -2.5°.\nМКпп = 98°"));
    }

    @Test
    public void fromTheBeacon() {
        // beacon behind bears 85°: off-track angle -5°, ДП -5·40/60 = -3.3°, tan 5°·40 = 3.5 km left;
        // heading 85 + 8.3 = 93°, no drift
        String rez = calc(1, "85", "100");
        // tan 5°·40 = 3.4995, printed as 3.5km, so trailing zeros are dropped, unlike 5.266km.
        assertTrue(rez, rez.contains("БУ = -5.0°.\nДП = -3.3°.\nПК = -8.3°.\nЛБУ = 3.5km.\nМы левее ЛЗП."));
        // A zero drift, 90 - 5 - 85, prints as "0.0°" with no "+".
        assertTrue(rez, rez.endsWith("УСф = 0.0°.\nМКпп = 93°"));
    }

    @Test
    public void emptyFieldGivesTheError() {
        // Only the distance So is empty; the bearing is still valid.
        String rez = calc(0, "95", "");
        assertTrue(rez, rez.endsWith(CalcRun.main.getString(R.string.ras_msg_Err)));
    }
}
