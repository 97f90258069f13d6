/*
 * Drives the GPS settings screen through the OptGPS helpers the way a user does: open the screen,
 * tap a row, fill the dialog it shows, then press OK through MapRun.press. Most tests then read
 * the stored value back from IxsaVio.Options. Some also start the map with OptGPS.map to check
 * that the value reached gps_Map's static fields. Preferences and those statics are shared by the
 * whole app, so each test sets what it relies on before its dialog is opened.
 */
package ixsavio.base.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.MapSources;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;

/** Settings → GPS: track, flight log, minute marks, own map links and the GPS source. */
@RunWith(RobolectricTestRunner.class)
public class OptGPS_RecordTest {

    /**
     * The positive button, pressed to save each dialog.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE;

    @Test
    public void trackStepIsTypedInNauticalMilesAndStoredInMetres() {
        OptGPS.open();
        // Written after open() but before tap(), so the dialog opened next is the one that sees
        // this unit.
        IxsaVio.Options.edit().putString("S", "3").apply();            // distances in NM
        AlertDialog d = OptGPS.tap("p_Track", "frag_Dialog_Track");
        OptGPS.type(d, R.id.et_Freq_S, "1");
        ((CheckBox) OptGPS.view(d, R.id.cb_Freq_T)).setChecked(true);
        OptGPS.type(d, R.id.et_Freq_T, "10");
        OptGPS.type(d, R.id.et_W_Track, "");                           // empty: back to the default
        MapRun.press(d, OK);
        // One nautical mile typed is stored as 1 × 1852 = 1852 metres.
        assertEquals(1852, IxsaVio.Options.getInt("track_Freq_S", 0));
        assertTrue(IxsaVio.Options.getBoolean("check_Freq_T", false));
        assertEquals(10, IxsaVio.Options.getInt("track_Freq_T", 0));
        // The emptied width field leaves no key at all, rather than a stored zero or empty value.
        assertEquals(false, IxsaVio.Options.contains("track_Width"));
    }

    @Test
    public void flightLogSpeedIsStoredInMetresPerSecondAndTheMapLogs() {
        AlertDialog d = OptGPS.dialog("p_Xron", "frag_Dialog_Xron");
        ((Switch) OptGPS.view(d, R.id.sw_GPS)).setChecked(true);
        OptGPS.type(d, R.id.et_W_Vzl, "180");                          // km/h
        MapRun.press(d, OK);
        // 180 km/h ÷ 3.6 = 50 m/s; the tolerance absorbs float rounding.
        assertEquals(50f, IxsaVio.Options.getFloat("xron_Vzl_W", 0), 1e-4);

        OptGPS.map();
        // The map built from the intent that grid command 0 starts carries the switch into this
        // static flag.
        assertTrue(gps_Map.bo_xron_GPS);
    }

    @Test
    public void minuteMarksChoiceReachesTheMap() {
        OptGPS.open();
        OptGPS.screen.getPreferenceScreen().onItemClick(null, null, rowOf("lp_Minute_S"), 0);
        ShadowLooper.idleMainLooper();
        // Picks the third entry of the list dialog. The preference stores its index as the string
        // "2", and its summary becomes that entry's text.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("2", IxsaVio.Options.getString("lp_Minute_S", ""));
        assertEquals(OptGPS.main.getResources().getStringArray(R.array.Minute_S_opt)[2],
                OptGPS.screen.findPreference("lp_Minute_S").getSummary().toString());

        OptGPS.map();
        assertEquals(2, gps_Map.n_Minute_S);
    }

    /**
     * Finds the adapter position of a preference by identity with the object findPreference
     * returns; an unknown key fails the test with the key as message.
     */
    private static int rowOf(String key) {
        android.widget.ListAdapter rows = OptGPS.screen.getPreferenceScreen().getRootAdapter();
        for (int n = 0; n < rows.getCount(); n++) {
            if (rows.getItem(n) == OptGPS.screen.findPreference(key)) return n;
        }
        throw new AssertionError(key);
    }

    @Test
    public void ownHighChartLinkBecomesTheTileSource() {
        AlertDialog d = OptGPS.dialog("p_Link_Maps", "frag_Dialog_Link_Maps");
        ((Switch) OptGPS.view(d, R.id.sw_Auto)).setChecked(true);
        OptGPS.type(d, R.id.et_Hi, "http://127.0.0.1/hi/");
        MapRun.press(d, OK);
        assertEquals("http://127.0.0.1/hi/", IxsaVio.Options.getString("link_Hi", ""));
        // The saved link becomes the base of the SkyVector_Hi source: for the tile at zoom 5, x
        // 10, y 12 the URL is the link followed by "5/10/12.jpg".
        assertEquals("http://127.0.0.1/hi/5/10/12.jpg",
                ((OnlineTileSourceBase) MapSources.SkyVector_Hi).getTileURLString(new MapTile(5, 10, 12)));
    }

    @Test
    public void gpsSourceDialogOpens() {
        AlertDialog d = OptGPS.dialog("p_BT_GPS", "frag_Dialog_BT_GPS");
        // Only checks that tapping the row shows its dialog.
        assertTrue(d.isShowing());
    }
}
