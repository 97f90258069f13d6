package ixsavio.base;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Walks the Settings as the user does: grid command 5, a header, then a preference of its screen. */
public class Settings {

    /** Grid command 5 of the running program: the Settings headers. */
    public static Options open(IxsaVio main) {
        main.exe_Command(5);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("Settings not started", i);
        return Robolectric.buildActivity(Options.class, i).setup().get();
    }

    /** Taps the header with that title; returns the activity that then shows its screen. */
    public static Options header(Options o, int title) {
        ListView lv = o.getListView();
        ListAdapter ad = lv.getAdapter();
        for (int p = 0; p < ad.getCount(); p++)
            if (((Header) ad.getItem(p)).titleRes == title) {
                lv.performItemClick(null, p, ad.getItemId(p));
                ShadowLooper.idleMainLooper();
                Intent i = Shadows.shadowOf(o).getNextStartedActivity();
                if (i == null) return o; // two panes: the screen is shown beside the headers
                Options s = Robolectric.buildActivity(Options.class, i).setup().get();
                ShadowLooper.idleMainLooper();
                return s;
            }
        throw new AssertionError("no header " + o.getString(title));
    }

    /** The preference screen that a Settings screen shows. */
    public static PreferenceFragment screen(Options s) {
        for (Fragment f : s.getFragmentManager().getFragments())
            if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
        throw new AssertionError("no preference screen");
    }

    /** Taps the preference with that key in the screen's list. */
    public static void tap(Options s, String key) {
        ListView lv = screen(s).getView().findViewById(android.R.id.list);
        ListAdapter ad = lv.getAdapter();
        for (int p = 0; p < ad.getCount(); p++)
            if (ad.getItem(p) instanceof Preference && key.equals(((Preference) ad.getItem(p)).getKey())) {
                lv.performItemClick(null, p, ad.getItemId(p));
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no preference " + key);
    }

    /** The summary the screen shows under the preference with that key. */
    public static String summary(Options s, String key) {
        return String.valueOf(screen(s).findPreference(key).getSummary());
    }

    /** The dialog of the DialogFragment that the screen shows under that tag. */
    public static Dialog dialog(Options s, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment df = (DialogFragment) s.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, df);
        return df.getDialog();
    }

    /** The text of the last toast (myToast puts it in a TextView of its own). */
    public static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        return ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
    }
}
