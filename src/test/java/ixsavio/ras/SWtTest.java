/*
 * Checks that the distance, speed and time screen fills whichever of its three fields is empty
 * from the other two, and that two empty fields give the error as a toast.
 */
package ixsavio.ras;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ixsavio.base.R;
import ixsavio.gps.MapRun;

/** Distance, speed, time (SWt): the empty field is solved. */
@RunWith(RobolectricTestRunner.class)
public class SWtTest {

    /**
     * An empty string marks the unknown; menu item 1 solves it, and the answer is read back from
     * that field.
     */
    private static SWt open(String v, String s, String t) {
        SWt a = CalcRun.open(R.string.menu_Manevr_SWt);
        CalcRun.type(a, R.id.etSWt_V, v);
        CalcRun.type(a, R.id.etSWt_S, s);
        CalcRun.type(a, R.id.etSWt_t, t);
        Shadows.shadowOf(a).clickMenuItem(1);
        return a;
    }

    private static String text(SWt a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void speedFromDistanceAndTime() {
        // 360 km in 1 h 30 min: 240 km/h
        assertEquals("240", text(open("", "360", "1:30"), R.id.etSWt_V));
    }

    @Test
    public void distanceAndTimeFromTheOthers() {
        // 240 km/h for 1 h 15 min: 300 km; 300 km at 240 km/h: 1 h 15 min
        assertEquals("300", text(open("240", "", "1:15"), R.id.etSWt_S));
        // Time comes back as h:mm:ss even though it was typed as h:mm.
        assertEquals("1:15:00", text(open("240", "300", ""), R.id.etSWt_t));
    }

    @Test
    public void twoEmptyFieldsGiveTheError() {
        SWt a = open("", "", "1:30");
        // This error goes to a toast, read with MapRun.toast, not into a field.
        assertEquals(a.getString(R.string.ras_msg_Err), MapRun.toast());
    }
}
