/*
 * Checks the route, warning and pinned-point dialogs of the GPS settings: each test opens a dialog
 * through OptGPS, fills it with type or setSelection, presses the positive button through
 * MapRun.press, and reads the keys from IxsaVio.Options. Where the map must honour a key,
 * OptGPS.map() reopens it and a gps_Map static or view is checked. Unit settings ("S" for
 * distance, "H" for height) and earlier stored values are written after open() and before the tap,
 * so the dialog sees them when it opens. Typed distances and heights are expected in metres after
 * the unit conversion.
 */
package ixsavio.base.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;

/** Settings → GPS, the dialogs of route flying, warnings and pinned points. */
@RunWith(RobolectricTestRunner.class)
public class OptGPS_RouteTest {

    /**
     * Positive-button id; the dialogs store their fields only when this button is pressed.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE;

    @Test
    public void routeLookReachesTheMap() {
        AlertDialog d = OptGPS.dialog("p_Vid_Route", "frag_Dialog_Vid_Route");
        OptGPS.type(d, R.id.et_S_Font, "16");
        ((SeekBar) OptGPS.view(d, R.id.sb_PPM)).setProgress(40);      // two steps a pixel
        MapRun.press(d, OK);
        assertEquals(16, IxsaVio.Options.getInt("size_Route_S_Font", 0));
        assertEquals(20, IxsaVio.Options.getInt("radius_PPM", 0));

        OptGPS.map();
        // The map copies the font key into this static when it opens.
        assertEquals(16, gps_Map.size_Font_Route_S);
    }

    @Test
    public void airfieldNameTemplateIsKept() {
        OptGPS.open();
        // Set before the tap so the dialog reads nautical miles.
        IxsaVio.Options.edit().putString("S", "3").apply();            // distances in NM
        AlertDialog d = OptGPS.tap("p_Fly_Route", "frag_Dialog_Fly_Route");
        ((Spinner) OptGPS.view(d, R.id.sp_AP)).setSelection(0);        // name only
        OptGPS.type(d, R.id.et_auto_R, "5");
        MapRun.press(d, OK);
        // The fallback is 2, so 0 proves the selection was written.
        assertEquals(0, IxsaVio.Options.getInt("name_AP_to_PPM", 2));
        // 5 NM * 1852 = 9260 m, stored as an int.
        assertEquals(9260, IxsaVio.Options.getInt("ppm_R_auto", 0));

        // A second open must read the stored choice back into the spinner.
        d = OptGPS.tap("p_Fly_Route", "frag_Dialog_Fly_Route");
        assertEquals(0, ((Spinner) OptGPS.view(d, R.id.sp_AP)).getSelectedItemPosition());
    }

    @Test
    public void obstacleColourShownIsTheOneTheMapDraws() {
        OptGPS.open();
        IxsaVio.Options.edit().putString("S", "3").apply();
        AlertDialog d = OptGPS.tap("p_Svetofor", "frag_Dialog_Svetofor");
        // gps_Map draws an obstacle warning on 0xC0FF0000 while the key is unset.
        assertEquals(" #C0FF0000", ((TextView) OptGPS.view(d, R.id.tv_color_6)).getText().toString());
        OptGPS.type(d, R.id.et_Sign_1, "1");
        MapRun.press(d, OK);
        // 1 NM is 1852 m.
        assertEquals(1852f, IxsaVio.Options.getFloat("Svet_Sign_1_D", 0), 1e-3);
        // A colour left unchanged is not stored, so the map keeps drawing its default.
        assertFalse(IxsaVio.Options.contains("color_OBST_Sign_Fon"));
    }

    /** A lone "." in the vibration pause saves like an empty field, and the fields after it are saved. */
    @Test
    public void loneDecimalPointIsSavedAsAnEmptyField() {
        OptGPS.open();
        // A stored value is needed first, so its removal can be seen.
        IxsaVio.Options.edit().putInt("vibro_dT", 800).apply();
        AlertDialog d = OptGPS.tap("p_Svetofor", "frag_Dialog_Svetofor");
        OptGPS.type(d, R.id.et_Vibro_dT, ".");
        // Saved after the "." field, showing the save did not stop there.
        OptGPS.type(d, R.id.et_Vibro_Povtor, "5");
        MapRun.press(d, OK);
        assertFalse(IxsaVio.Options.contains("vibro_dT"));
        assertEquals(5, IxsaVio.Options.getInt("vibro_Povtor", 0));
    }

    @Test
    public void approachHeightIsTypedInFeetAndTheModeReachesTheMap() {
        OptGPS.open();
        IxsaVio.Options.edit().putString("H", "1").apply();            // heights in feet
        AlertDialog d = OptGPS.tap("p_Fly_ILS", "frag_Dialog_ILS_Opt");
        // 1000 ft * 0.3048 = 304.8 m, asserted below as 305, so it is rounded to the nearest
        // metre.
        OptGPS.type(d, R.id.et_H_RWE, "1000");                         // 304.8 m
        ((Spinner) OptGPS.view(d, R.id.sp_Type)).setSelection(2);
        MapRun.press(d, OK);
        assertEquals(305, IxsaVio.Options.getInt("ILS_H_RWE", 0));

        OptGPS.map();
        // The spinner index reaches the map as this static.
        assertEquals(2, gps_Map.mode_ILS);
    }

    @Test
    public void pinnedPointsKeepTheirStoredRowCount() {
        OptGPS.open();
        // Written before the tap, so the dialog opens with the stored count of 3.
        IxsaVio.Options.edit().putInt("num_item_zakrep", 3).apply();   // saved in an earlier session
        AlertDialog d = OptGPS.tap("p_GPS_Lock_WP", "frag_Dialog_Lock_WP");
        assertEquals(2, ((Spinner) OptGPS.view(d, R.id.sp_Mode)).getSelectedItemPosition());
        OptGPS.type(d, R.id.et_W, "36");                               // km/h
        MapRun.press(d, OK);
        // 36 km/h / 3.6 = 10 m/s.
        assertEquals(10f, IxsaVio.Options.getFloat("lock_WP_W", 0), 1e-4);

        OptGPS.map();
        // After the save the map still reads 3.
        assertEquals(3, gps_Map.num_item_zakrep);
    }

    @Test
    public void markButtonAppearsOnTheMap() {
        AlertDialog d = OptGPS.dialog("p_Mark", "frag_Dialog_Mark");
        ((Switch) OptGPS.view(d, R.id.sw_Mark)).setChecked(true);
        OptGPS.type(d, R.id.et_Pref, "P-");
        MapRun.press(d, OK);
        assertEquals("P-", IxsaVio.Options.getString("mark_WP_Name_Prefix", ""));
        // The type is stored even though the test never sets it.
        assertEquals("USER", IxsaVio.Options.getString("mark_WP_Type", ""));

        assertEquals(View.VISIBLE, OptGPS.map().findViewById(R.id.iv_Mark).getVisibility());
    }

    @Test
    public void headingScaleFontReachesTheMap() {
        AlertDialog d = OptGPS.dialog("p_Ki_13", "frag_Dialog_Ki_13");
        ((Switch) OptGPS.view(d, R.id.sw_Ki_13)).setChecked(true);
        OptGPS.type(d, R.id.et_Grad, "40");
        OptGPS.type(d, R.id.Cur_MK_Size_Font, "24");
        MapRun.press(d, OK);
        assertTrue(IxsaVio.Options.getBoolean("sw_Ki_13", false));
        assertEquals(40, IxsaVio.Options.getInt("ki_13_Grad", 0));

        gps_Map m = OptGPS.map();
        float sp = m.getResources().getDisplayMetrics().scaledDensity;
        // 24 sp in pixels is 24 * scaledDensity.
        assertEquals(24 * sp, ((TextView) m.findViewById(R.id.tv_curK)).getTextSize(), 0.01);
    }

    /** An emptied field of the heading scale keeps its stored value, and the fields after it are saved. */
    @Test
    public void emptiedHeadingScaleFieldKeepsItsValue() {
        OptGPS.open();
        // Stored first, so keeping it can be told apart from writing the fallback.
        IxsaVio.Options.edit().putInt("ki_13_Grad", 40).apply();
        AlertDialog d = OptGPS.tap("p_Ki_13", "frag_Dialog_Ki_13");
        OptGPS.type(d, R.id.et_Grad, "");
        // A later field gets a value, to show the empty field did not end the save.
        OptGPS.type(d, R.id.et_W_Line_10, "7");
        MapRun.press(d, OK);
        assertEquals(40, IxsaVio.Options.getInt("ki_13_Grad", 0));
        assertEquals(7, IxsaVio.Options.getInt("ki_13_W_Line_10", 0));
    }
}
