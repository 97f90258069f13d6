package ixsavio.ras;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ixsavio.base.R;
import ixsavio.gps.MapRun;

/** Climb and descent (dH_Vy): the empty one of ΔH, Vy, S and W is solved, with the time. */
@RunWith(RobolectricTestRunner.class)
public class dH_VyTest {

    private static dH_Vy open(String h, String vy, String s, String v) {
        dH_Vy a = CalcRun.open(R.string.menu_Manevr_dH);
        CalcRun.type(a, R.id.etdH_H, h);
        CalcRun.type(a, R.id.etdH_Vy, vy);
        CalcRun.type(a, R.id.etdH_S, s);
        CalcRun.type(a, R.id.etdH_V, v);
        // The menu item is clicked directly because results are read back from the fields, not
        // from returned text.
        Shadows.shadowOf(a).clickMenuItem(R.id.menu_calc);
        return a;
    }

    private static String text(dH_Vy a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void heightFromVyDistanceAndSpeed() {
        // 60 km at 360 km/h take 10 min; 5 m/s for 600 s is 3000 m
        dH_Vy a = open("", "5", "60", "360");
        // A solved height prints with no decimals, while a solved Vy keeps one, "5.0".
        assertEquals("3000", text(a, R.id.etdH_H));
        assertEquals(a.getString(R.string.st_tv_dH_t) + " = 0:10:00\n", text(a, R.id.tv_dH_t));
    }

    @Test
    public void vyDistanceAndSpeedFromTheOthers() {
        // 3000 m over 60 km at 360 km/h (10 min): 5 m/s; 3000 m at 5 m/s take 10 min: 60 km at
        // 360 km/h, and 60 km in 10 min is 360 km/h
        assertEquals("5.0", text(open("3000", "", "60", "360"), R.id.etdH_Vy));
        // Each assertion opens a new screen, so only the one empty field is solved each time.
        assertEquals("60", text(open("3000", "5", "", "360"), R.id.etdH_S));
        assertEquals("360", text(open("3000", "5", "60", ""), R.id.etdH_V));
    }

    @Test
    public void unreadableFieldGivesTheError() {
        // "6o" ends in a letter, not a zero. The error shows as a toast, not in a result field.
        dH_Vy a = open("", "5", "6o", "360");
        assertEquals(a.getString(R.string.ras_msg_Err), MapRun.toast());
    }
}
