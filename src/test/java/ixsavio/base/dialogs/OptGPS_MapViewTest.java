/*
 * Drives each map-appearance dialog of the GPS settings the way a user would: a test opens it
 * through OptGPS, sets its widgets directly, presses the positive button with MapRun.press, then
 * reads the saved keys back from IxsaVio.Options. Several tests then open the map with
 * OptGPS.map() so it rereads those keys, and check a view's visibility or text size, or a static
 * field of gps_Map. Tests that need a unit setting call OptGPS.open() first and write "H" or "S"
 * before tapping the preference, because the dialog reads the unit when it opens. The preferences
 * and the gps_Map statics are shared state across the whole run.
 */
package ixsavio.base.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;

/** Settings → GPS, the dialogs of the map's look: each saves its keys and the map uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptGPS_MapViewTest {

    /**
     * Positive-button id handed to MapRun.press; the dialogs save only on this button.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE;

    /**
     * Casts to Switch, so an id that names any other widget fails with ClassCastException; the
     * state is set in code, not by a click.
     */
    private static void check(AlertDialog d, int id, boolean on) {
        ((Switch) OptGPS.view(d, id)).setChecked(on);
    }

    /**
     * Sets the raw progress; each dialog turns progress into the stored value with its own scale,
     * which the tests below trace.
     */
    private static void slide(AlertDialog d, int id, int progress) {
        ((SeekBar) OptGPS.view(d, id)).setProgress(progress);
    }

    @Test
    public void viewShowsTheUserButtonAndHidesTheScale() throws Exception {
        // Takes the preference key and the tag of the dialog fragment it should show.
        AlertDialog d = OptGPS.dialog("p_GPS_Vid", "frag_Dialog_View_GPSMap");
        IxsaVioTest.screenshot(OptGPS.screen.getActivity(), "optgps_view");
        check(d, R.id.sw_User, true);
        check(d, R.id.sw_Scale, false);
        // Traced: 50 + 95 * 10 = 1000, the value asserted just below.
        slide(d, R.id.sb_GPS_Freq, 95);               // 50 + 95 * 10 ms
        MapRun.press(d, OK);
        assertEquals(1000, IxsaVio.Options.getInt("GPS_Freq_Update", 0));

        // Opened after saving, so the map builds its views from the new keys.
        gps_Map m = OptGPS.map();
        assertEquals(View.VISIBLE, m.findViewById(R.id.iv_User).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.tv_Scale).getVisibility());
    }

    @Test
    public void gridWidthIsSaved() {
        AlertDialog d = OptGPS.dialog("p_GPS_Setka", "frag_Dialog_Setka");
        // 15 / 5 = 3 pixels; the radius slider is left alone, yet its key is expected to be
        // written as 1.
        slide(d, R.id.sb_W_Line, 15);                 // five steps a pixel
        MapRun.press(d, OK);
        assertEquals(3, IxsaVio.Options.getInt("Width_Setka_Line", 0));
        assertEquals(1, IxsaVio.Options.getInt("Width_Setka_Rad", 0));
    }

    @Test
    public void planeSizeShowsInTheSummary() {
        OptGPS.open();
        // The summary is this prefix plus the size in brackets: the default shows "(5.0%)", and
        // after saving 80 thousandths, which is 0.08, it shows "(8%)" with no decimal.
        String current = OptGPS.main.getString(R.string.st_Opt_CurValue) + " - "
                + OptGPS.main.getString(R.string.st_Default);
        assertEquals(current + " (5.0%)", OptGPS.screen.findPreference("p_GPS_plane_Icon").getSummary().toString());
        AlertDialog d = OptGPS.tap("p_GPS_plane_Icon", "frag_Dialog_Plane_Icon");
        slide(d, R.id.sbPlane_Size, 80);              // thousandths of the screen diagonal
        MapRun.press(d, OK);
        assertEquals(0.08f, IxsaVio.Options.getFloat("icon_Plane_Size", 0), 1e-6);
        assertEquals(current + " (8%)", OptGPS.screen.findPreference("p_GPS_plane_Icon").getSummary().toString());
    }

    @Test
    public void objectIconSizeIsSaved() {
        AlertDialog d = OptGPS.dialog("p_Size_Icon_Obj", "frag_Dialog_Size_Icon_Obj");
        // 1.5 is the worked value, asserted below.
        slide(d, R.id.sb_AP, 35);                     // 0.5 + 35 / 35
        MapRun.press(d, OK);
        assertEquals(1.5f, IxsaVio.Options.getFloat("size_icon_AP", 0), 1e-6);
    }

    @Test
    public void infoFontSizeReachesTheMap() {
        AlertDialog d = OptGPS.dialog("p_size_GPS_Font", "frag_Dialog_size_Font");
        OptGPS.type(d, R.id.et_Info, "20");
        MapRun.press(d, OK);
        assertEquals("20", IxsaVio.Options.getString("size_GPS_Info_Font", ""));
        assertFalse(IxsaVio.Options.contains("size_GPS_Title_Font"));  // "0" keeps the default

        gps_Map m = OptGPS.map();
        // Text size is in pixels, so 20 sp becomes 20 * scaledDensity.
        float sp = m.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(20 * sp, ((TextView) m.findViewById(R.id.tv_Info)).getTextSize(), 0.01);
    }

    @Test
    public void timeFontSizeTakesDigitsOnly() {
        AlertDialog d = OptGPS.dialog("p_size_GPS_Font", "frag_Dialog_size_Font");
        EditText et = OptGPS.view(d, R.id.et_Time);
        // Cleared and focused first, so the key events reach this field and the result is only
        // what they type.
        et.setText("");
        et.requestFocus();
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_X}) {   // "1x", as a keyboard sends it
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The digit is kept and the letter dropped, so only "1" remains.
        assertEquals("1", et.getText().toString());
        MapRun.press(d, OK);
        assertEquals("1", IxsaVio.Options.getString("size_GPS_Time_Font", ""));

        gps_Map m = OptGPS.map();
        float sp = m.getResources().getDisplayMetrics().scaledDensity;
        // 1 sp times scaledDensity is scaledDensity itself.
        assertEquals(sp, ((TextView) m.findViewById(R.id.tv_GPS_Time)).getTextSize(), 0.01);
    }

    @Test
    public void minimumZoomReachesTheMap() {
        AlertDialog d = OptGPS.dialog("p_GPS_minZ", "frag_Dialog_minZ");
        // 4 + 60 / 10 = 10.
        slide(d, R.id.sb_AP, 60);                     // 4 + 60 / 10
        MapRun.press(d, OK);
        assertEquals(10, IxsaVio.Options.getInt("minZ_AP", 0));
        assertFalse(IxsaVio.Options.contains("minZ_WP"));             // left at its default

        OptGPS.map();
        // The map copies the key into this static when it opens.
        assertEquals(10, gps_Map.minZ_AP);
    }

    @Test
    public void terrainThresholdIsTypedInFeetAndStoredInMetres() {
        OptGPS.open();
        // Written after open() and before the tap, so the dialog opens with feet.
        IxsaVio.Options.edit().putString("H", "1").apply();            // heights in feet
        AlertDialog d = OptGPS.tap("p_GPS_Ele_Maps", "frag_Dialog_Ele_Maps");
        check(d, R.id.sw_Visual, true);
        // 656 * 0.3048 = 199.9488 m; the stored 200 shows the value is rounded to whole metres.
        OptGPS.type(d, R.id.et_Sign_1, "656");                         // 199.95 m
        ((Spinner) OptGPS.view(d, R.id.sp_Step)).setSelection(0);
        MapRun.press(d, OK);
        assertTrue(IxsaVio.Options.getBoolean("Ele_Maps_Visual", false));
        assertEquals(200f, IxsaVio.Options.getFloat("Ele_Sign_1_dH", 0), 1e-6);
        // The fallback is 1, so reading 0 proves the spinner's choice was written.
        assertEquals(0, IxsaVio.Options.getInt("Ele_Maps_Step", 1));
    }

    @Test
    public void nightModeIsSaved() {
        AlertDialog d = OptGPS.dialog("p_Night_Mode", "frag_Dialog_Night_Mode");
        ((RadioButton) OptGPS.view(d, R.id.rb_2)).setChecked(true);
        MapRun.press(d, OK);
        // The chosen radio button's index is stored as the mode.
        assertEquals(2, IxsaVio.Options.getInt("Night_Mode", 0));
    }

    @Test
    public void dangerCircleIsTypedInNauticalMilesAndStoredInMetres() {
        OptGPS.open();
        // Same order as the feet case: the unit is set before the dialog opens.
        IxsaVio.Options.edit().putString("S", "3").apply();            // distances in NM
        AlertDialog d = OptGPS.tap("p_Ogr_D", "frag_Dialog_Ogr_D");
        OptGPS.type(d, R.id.et_Ogr1_D, "2");
        OptGPS.type(d, R.id.et_Ogr1_W, "5");
        ((RadioButton) OptGPS.view(d, R.id.rb_Ogr1_Cir)).setChecked(true);
        MapRun.press(d, OK);
        // 2 NM * 1852 = 3704 m.
        assertEquals(3704f, IxsaVio.Options.getFloat("Ogr1_D", 0), 1e-6);
        assertEquals(5, IxsaVio.Options.getInt("Ogr1_W", 0));
        // The fallback is true, so false proves choosing the circle wrote the line flag off.
        assertFalse(IxsaVio.Options.getBoolean("Ogr1_Line", true));
    }

    @Test
    public void predictedPathIsSwitchedOnForTheMap() {
        AlertDialog d = OptGPS.dialog("p_GPS_Path", "frag_Dialog_Path");
        check(d, R.id.sw_Path, true);
        slide(d, R.id.sb_Sens, 40);
        // 12 / 4 = 3 pixels; the sensitivity is stored as its raw progress, 40.
        slide(d, R.id.sb_Width, 12);                  // four steps a pixel
        MapRun.press(d, OK);
        assertEquals(40f, IxsaVio.Options.getFloat("Path_Sens", 0), 1e-6);
        assertEquals(3, IxsaVio.Options.getInt("Path_Width", 0));

        OptGPS.map();
        // The switch state reaches the map as this static flag.
        assertTrue(gps_Map.bo_path);
    }

    /** A lone "-" in a terrain height takes that height's default, and the heights and colours after it are saved. */
    @Test
    public void loneMinusInATerrainHeightTakesItsDefault() {
        OptGPS.open();
        AlertDialog d = OptGPS.tap("p_GPS_Ele_Maps", "frag_Dialog_Ele_Maps");
        // The second height gets only a minus sign; the third gets a real value so the save can be
        // seen to go on past it.
        OptGPS.type(d, R.id.et_Sign_2, "-");
        OptGPS.type(d, R.id.et_Sign_3, "50");
        MapRun.press(d, OK);
        // 100 is the default the lone "-" falls back to.
        assertEquals(100f, IxsaVio.Options.getFloat("Ele_Sign_2_dH", 0), 1e-6);
        assertEquals(50f, IxsaVio.Options.getFloat("Ele_Sign_3_dH", 0), 1e-6);
        // The colour key shows that saving reached the third height's colour too.
        assertTrue(IxsaVio.Options.contains("color_Ele_Sign_3"));
    }
}
