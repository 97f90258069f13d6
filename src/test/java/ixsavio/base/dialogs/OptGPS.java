package ixsavio.base.dialogs;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.frag_Opt_GPS;
import ixsavio.gps.gps_Map;

/** Settings → GPS as the user reaches it: IxsaVio, its Settings command, the GPS header, a row. */
public class OptGPS {

    public static IxsaVio main;
    public static frag_Opt_GPS screen;

    /** Starts IxsaVio, opens Settings (grid command 5), taps the GPS header and returns its screen. */
    public static frag_Opt_GPS open() {
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        main.exe_Command(5);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        ixsavio.base.Options headers = Robolectric.buildActivity(ixsavio.base.Options.class, i).setup().get();
        ListAdapter list = headers.getListAdapter();
        for (int n = 0; n < list.getCount(); n++) {
            if (frag_Opt_GPS.class.getName().equals(((PreferenceActivity.Header) list.getItem(n)).fragment)) {
                headers.getListView().performItemClick(null, n, n);
            }
        }
        ShadowLooper.idleMainLooper();
        // One pane: the header starts Settings again showing the GPS screen; two panes: it shows it beside.
        ixsavio.base.Options gps = headers;
        i = Shadows.shadowOf(headers).getNextStartedActivity();
        if (i != null) gps = Robolectric.buildActivity(ixsavio.base.Options.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        screen = null;
        for (Fragment f : gps.getFragmentManager().getFragments()) {
            if (f instanceof frag_Opt_GPS) screen = (frag_Opt_GPS) f;
        }
        assertNotNull("the GPS header opened nothing", screen);
        return screen;
    }

    /** Taps the row of that key on the GPS screen and returns the dialog shown under that tag. */
    public static AlertDialog tap(String key, String tag) {
        PreferenceScreen s = screen.getPreferenceScreen();
        Preference p = screen.findPreference(key);
        ListAdapter rows = s.getRootAdapter();
        for (int n = 0; n < rows.getCount(); n++) {
            if (rows.getItem(n) == p) s.onItemClick(null, null, n, n);
        }
        ShadowLooper.idleMainLooper();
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

    /** Presses a button of the dialog (AlertDialog.BUTTON_POSITIVE etc.). */
    public static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the map from IxsaVio (grid command 0), as the user does after changing settings. */
    public static gps_Map map() {
        main.exe_Command(0);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        gps_Map m = Robolectric.buildActivity(gps_Map.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return m;
    }
}
