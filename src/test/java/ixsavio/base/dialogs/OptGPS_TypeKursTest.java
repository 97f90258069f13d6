/*
 * Sets the conditional course type through its dialog and checks both what is stored and what the
 * map prints in tv_dM and tv_curK. The conditional helper needs OptGPS.open() to have run first,
 * because tap reads OptGPS.screen. Course and offset are static fields of gps_Map, so the @Before
 * method resets them and each test sets cur_K itself.
 */
package ixsavio.base.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;

/** Settings → GPS → course type: the conditional course offset (type 2) and its buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptGPS_TypeKursTest {

    /**
     * Runs before every test, so the shown course depends only on cur_K and the offset under test.
     */
    @Before
    public void noRouteNoReference() {
        // The course and offset live in the map's statics, which outlive a test.
        gps_Map.dM = 0;
        gps_Map.GP_opor = null;
        gps_Map.N_rou_Active = -1;
    }

    /**
     * Taps the course-type row and checks rb_UK and rb_Value_dA; a null offset leaves the field
     * with whatever the dialog filled in.
     */
    private static AlertDialog conditional(String offset) {
        AlertDialog d = OptGPS.tap("p_Type_Kurs", "frag_Dialog_Type_Kurs");
        ((RadioButton) OptGPS.view(d, R.id.rb_UK)).setChecked(true);
        ((RadioButton) OptGPS.view(d, R.id.rb_Value_dA)).setChecked(true);
        if (offset != null) ((EditText) OptGPS.view(d, R.id.et_dAu_UK)).setText(offset);
        return d;
    }

    @Test
    public void offsetKeepsItsSignWhenReopenedAndTheMapShowsIt() throws Exception {
        OptGPS.open();
        MapRun.press(conditional("5"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, IxsaVio.Options.getInt("sw_Type_Kurs", 0));

        // Reopened, the field shows the offset as typed; OK again changes nothing.
        AlertDialog d = conditional(null);
        assertEquals("5.0", ((EditText) OptGPS.view(d, R.id.et_dAu_UK)).getText().toString());
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);
        // The typed +5 is stored with the opposite sign, -5, while the field and the map both show
        // +5.
        assertEquals(-5.0, IxsaVio.Options.getFloat("Type_Kurs_dA", 0), 1e-6);

        // The map adds the offset to the true course: 100° true reads 105° conditional.
        IxsaVio.Options.edit().putBoolean("sw_Ki_13_curK", true).apply();
        gps_Map m = OptGPS.map();
        // Set after the map is built, so the reading below is taken for a course of 100°.
        gps_Map.cur_K = 100;
        IxsaVioTest.screenshot(m, "optgps_type_kurs");
        assertEquals("+5.0°", m.tv_dM.getText().toString());
        assertEquals("105.0°", ((TextView) m.findViewById(R.id.tv_curK)).getText().toString());
    }

    @Test
    public void zeroButtonMakesTheCurrentCourseReadZero() throws Exception {
        OptGPS.open();
        gps_Map.cur_K = 250;
        AlertDialog d = conditional(null);
        // The zero button works from cur_K, which is why cur_K is set to 250 before the dialog
        // opens; 250 plus the resulting offset then reads 000.0° on the map.
        OptGPS.view(d, R.id.bt_UK_0).performClick();
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);

        IxsaVio.Options.edit().putBoolean("sw_Ki_13_curK", true).apply();
        gps_Map m = OptGPS.map();
        gps_Map.cur_K = 250;
        IxsaVioTest.screenshot(m, "optgps_type_kurs_0");
        assertEquals("000.0°", ((TextView) m.findViewById(R.id.tv_curK)).getText().toString());
    }
}
