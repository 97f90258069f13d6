/*
 * Checks the colour settings screen end to end. A colour picked in the dialog is stored as an int
 * in IxsaVio.Options, shown as a hex summary and used by a calculator's result screen, and the
 * group resets delete the stored keys. rezTextColour reaches the result screen the way a user
 * does, through the dA calculator and its calc menu. colours walks the whole preference tree and
 * checks each colour row's summary as it collects the values.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import ixsavio.colorpicker.ColorPickerPreference;
import ixsavio.ras.CalcRun;
import ixsavio.ras.Rez;
import ixsavio.ras.dA;

/** Settings → Colours: the picker saves a colour, the screens draw with it, the resets restore. */
@RunWith(RobolectricTestRunner.class)
public class frag_Opt_ColorTest {

    /** The text colour of the result that a calculator shows. */
    private static int rezTextColour() {
        // The two points only need to give a result, so that Rez is started.
        dA s = CalcRun.open(R.string.menu_Navig_dA);
        CalcRun.type(s, R.id.etdA_Bo, "55");
        CalcRun.type(s, R.id.etdA_Lo, "37");
        CalcRun.type(s, R.id.etdA_Bt, "56");
        CalcRun.type(s, R.id.etdA_Lt, "37");
        Shadows.shadowOf(s).clickMenuItem(R.id.menu_calc);
        ShadowLooper.idleMainLooper();
        Intent i = Shadows.shadowOf(s).getNextStartedActivity();
        // Rez is built from the intent dA started, as the user's tap would open it.
        Rez r = Robolectric.buildActivity(Rez.class, i).setup().get();
        return ((TextView) r.findViewById(R.id.tvRez)).getCurrentTextColor();
    }

    /**
     * Recurses into nested groups. Each ColorPickerPreference must show its value as eight hex
     * digits with alpha, e.g. 0xFFBEBEBE as "#FFBEBEBE", and is added to out under its key.
     */
    private static Map<String, Integer> colours(PreferenceGroup g, Map<String, Integer> out) {
        for (int k = 0; k < g.getPreferenceCount(); k++) {
            Preference p = g.getPreference(k);
            if (p instanceof PreferenceGroup) colours((PreferenceGroup) p, out);
            else if (p instanceof ColorPickerPreference) {
                int c = ((ColorPickerPreference) p).getValue();
                // What the screen shows: the swatch and its summary agree.
                assertEquals(p.getKey(), String.format("#%08X", c), String.valueOf(p.getSummary()));
                out.put(p.getKey(), c);
            }
        }
        return out;
    }

    @Test
    public void pickedResultTextColourIsSavedAndUsed() {
        frag_Opt_Color f = SettingsRun.open(frag_Opt_Color.class);
        SettingsRun.tap(f, "color_Rez_Text");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.sb_R)).setProgress(255);
        ((SeekBar) picker.findViewById(R.id.sb_G)).setProgress(0);
        ((SeekBar) picker.findViewById(R.id.sb_B)).setProgress(0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xFFFF0000, IxsaVio.Options.getInt("color_Rez_Text", 0));
        assertEquals("#FFFF0000", String.valueOf(f.findPreference("color_Rez_Text").getSummary()));
        assertEquals(0xFFFF0000, rezTextColour());
    }

    @Test
    public void resetsRestoreTheirGroupsToWhatTheScreensUse() {
        // commit, not apply, so the values are written before the screen reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("color_Rez_Text", 0xFFFF0000).putInt("color_GPS_Route_Text_IK", 0xFF00FF00).commit();
        frag_Opt_Color f = SettingsRun.open(frag_Opt_Color.class);
        SettingsRun.tap(f, "default_ISR_color");
        SettingsRun.tap(f, "default_GPS_color");
        // The resets delete the keys rather than write default values.
        assertFalse(IxsaVio.Options.contains("color_Rez_Text"));
        assertFalse(IxsaVio.Options.contains("color_GPS_Route_Text_IK"));
        Map<String, Integer> reset = colours(f.getPreferenceScreen(), new HashMap<>());
        // With no stored value, the result text falls back to 0xFFBEBEBE.
        assertEquals(0xFFBEBEBE, rezTextColour());

        // Opened again, the screen shows the defaults that the reset showed.
        Map<String, Integer> again = colours(SettingsRun.open(frag_Opt_Color.class).getPreferenceScreen(), new HashMap<>());
        // Both maps cover every colour row, so any default that the reset showed differently from
        // a fresh screen fails here.
        assertEquals(again, reset);
    }
}
