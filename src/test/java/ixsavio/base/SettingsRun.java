package ixsavio.base;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Opens a Settings screen as the user does: IxsaVio, grid command 5, then the screen's header. */
public class SettingsRun {

    public static IxsaVio main;
    public static Options settings;

    /** Starts IxsaVio, opens Settings and taps the header of the screen with that fragment class. */
    @SuppressWarnings("unchecked")
    public static <T extends PreferenceFragment> T open(Class<T> screen) {
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        main.exe_Command(5);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        settings = Robolectric.buildActivity(Options.class, i).setup().get();
        ListView headers = settings.getListView();
        for (int k = 0; k < headers.getAdapter().getCount(); k++) {
            PreferenceActivity.Header h = (PreferenceActivity.Header) headers.getAdapter().getItem(k);
            if (screen.getName().equals(h.fragment)) {
                Shadows.shadowOf(headers).performItemClick(k);
                ShadowLooper.idleMainLooper();
                for (Fragment f : settings.getFragmentManager().getFragments())
                    if (screen.isInstance(f)) return (T) f;
            }
        }
        throw new AssertionError("no screen " + screen.getName());
    }

    /** Taps the preference with that key in the screen's list. */
    public static void tap(PreferenceFragment f, String key) {
        ListView lv = f.getView().findViewById(android.R.id.list);
        ListAdapter a = lv.getAdapter();
        Preference p = f.findPreference(key);
        for (int k = 0; k < a.getCount(); k++) {
            if (a.getItem(k) == p) {
                lv.performItemClick(a.getView(k, null, lv), k, a.getItemId(k));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The dialog of the DialogFragment shown under that tag. */
    public static Dialog dialog(android.app.Activity a, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment df = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, df);
        return df.getDialog();
    }
}
