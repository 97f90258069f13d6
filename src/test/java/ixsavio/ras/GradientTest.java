package ixsavio.ras;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ixsavio.base.R;
import ixsavio.gps.MapRun;

/** Climb gradient (Gradient): the empty one of W, Vy and gradient is solved into its field. */
@RunWith(RobolectricTestRunner.class)
public class GradientTest {

    private static Gradient open(String w, String vy, String gr) {
        Gradient a = CalcRun.open(R.string.menu_Manevr_Gradient);
        CalcRun.type(a, R.id.etGr_W, w);
        CalcRun.type(a, R.id.etGr_Vy, vy);
        CalcRun.type(a, R.id.etGr_Gr, gr);
        // Menu item id 1 solves here, not R.id.menu_calc. The answer goes into the empty field.
        Shadows.shadowOf(a).clickMenuItem(1);
        return a;
    }

    private static String text(Gradient a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void verticalSpeedFromWAndGradient() {
        // 5 % of 360 km/h = 18 km/h = 5 m/s
        assertEquals("5.0", text(open("360", "", "5"), R.id.etGr_Vy));
    }

    @Test
    public void wAndGradientFromTheOthers() {
        // 5 m/s = 18 km/h climbs 5 % at 18/0.05 = 360 km/h; 4 m/s at 360 km/h is 14.4/360 = 4 %
        assertEquals("360", text(open("", "5", "5"), R.id.etGr_W));
        // W is printed as a whole number, Vy and the gradient with one decimal.
        assertEquals("4.0", text(open("360", "4", ""), R.id.etGr_Gr));
    }

    @Test
    public void unreadableFieldGivesTheError() {
        // The error shows as a toast, not in a field.
        Gradient a = open("36o", "", "5");
        assertEquals(a.getString(R.string.ras_msg_Err), MapRun.toast());
    }
}
