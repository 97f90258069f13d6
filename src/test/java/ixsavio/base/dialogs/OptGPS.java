package ixsavio.base.dialogs;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.SettingsRun;
import ixsavio.base.frag_Opt_GPS;
import ixsavio.gps.gps_Map;

/** Settings → GPS as the user reaches it: IxsaVio, its Settings command, the GPS header, a row. */
public class OptGPS {

    /**
     * Both fields are set by open(); tap() and map() need it to have run first.
     */
    public static IxsaVio main;
    public static frag_Opt_GPS screen;

    /** Starts IxsaVio, opens Settings (grid command 5), taps the GPS header and returns its screen. */
    public static frag_Opt_GPS open() {
        screen = SettingsRun.open(frag_Opt_GPS.class);
        // Kept so map() starts from the same IxsaVio that opened Settings.
        main = SettingsRun.main;
        return screen;
    }

    /** Taps the row of that key on the GPS screen and returns the dialog shown under that tag. */
    public static AlertDialog tap(String key, String tag) {
        PreferenceScreen s = screen.getPreferenceScreen();
        Preference p = screen.findPreference(key);
        ListAdapter rows = s.getRootAdapter();
        for (int n = 0; n < rows.getCount(); n++) {
            // The click goes straight to the screen, with no list view; n serves as both position
            // and id. An unknown key clicks nothing and fails the assertion below.
            if (rows.getItem(n) == p) s.onItemClick(null, null, n, n);
        }
        ShadowLooper.idleMainLooper();
        // The dialog is looked up in the screen's own fragment manager by tag.
        DialogFragment d = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", d);
        return (AlertDialog) d.getDialog();
    }

    /** Opens Settings → GPS and taps the row of that key. */
    public static AlertDialog dialog(String key, String tag) {
        open();
        return tap(key, tag);
    }

    public static <T extends View> T view(AlertDialog d, int id) {
        return d.findViewById(id);
    }

    /** Types text into the field with that id. */
    public static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Starts the map from IxsaVio (grid command 0), as the user does after changing settings. */
    public static gps_Map map() {
        // Grid command 0 starts the map.
        main.exe_Command(0);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        gps_Map m = Robolectric.buildActivity(gps_Map.class, i).setup().get();
        // Idled so the map has taken up its settings before it is returned.
        ShadowLooper.idleMainLooper();
        return m;
    }
}
