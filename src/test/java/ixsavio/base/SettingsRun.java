package ixsavio.base;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Walks the Settings as the user does: IxsaVio, grid command 5, a header, then a preference of its screen. */
public class SettingsRun {

    /**
     * Static, set by open(Class) and read later by other helpers such as OptGPS.main.
     */
    public static IxsaVio main;
    /** The Settings activity that open(Class) left showing the screen. */
    public static Options settings;

    /** Starts IxsaVio, opens Settings and taps the header of the screen with that fragment class. */
    public static <T extends PreferenceFragment> T open(Class<T> screen) {
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        return open(main, screen);
    }

    /** Opens Settings from the running program (grid command 5) and taps the header of the screen with that fragment class. */
    public static <T extends PreferenceFragment> T open(IxsaVio main, Class<T> screen) {
        // Headers name their fragment by class name, so the match is by string.
        settings = header(open(main), h -> screen.getName().equals(h.fragment), screen.getName());
        return screen(settings, screen);
    }

    /** Grid command 5 of the running program: the Settings headers. */
    public static Options open(IxsaVio main) {
        // Grid command 5 starts Settings.
        main.exe_Command(5);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("Settings not started", i);
        return Robolectric.buildActivity(Options.class, i).setup().get();
    }

    /** Taps the header with that title; returns the activity that then shows its screen. */
    public static Options header(Options o, int title) {
        return header(o, h -> h.titleRes == title, o.getString(title));
    }

    /** Taps the first header that passes the test; returns the activity that then shows its screen. */
    private static Options header(Options o, Predicate<Header> which, String name) {
        ListView lv = o.getListView();
        ListAdapter ad = lv.getAdapter();
        for (int p = 0; p < ad.getCount(); p++)
            if (which.test((Header) ad.getItem(p))) {
                // Only the position counts here, so no row view is passed.
                lv.performItemClick(null, p, ad.getItemId(p));
                ShadowLooper.idleMainLooper();
                Intent i = Shadows.shadowOf(o).getNextStartedActivity();
                // Without a started activity the tapped Settings activity itself shows the screen.
                if (i == null) return o; // two panes: the screen is shown beside the headers
                Options s = Robolectric.buildActivity(Options.class, i).setup().get();
                // Idled so the screen's fragment is attached before it is looked up.
                ShadowLooper.idleMainLooper();
                return s;
            }
        throw new AssertionError("no header " + name);
    }

    /** The preference screen that a Settings screen shows. */
    public static PreferenceFragment screen(Options s) {
        return screen(s, PreferenceFragment.class);
    }

    /** The preference screen of that fragment class that a Settings screen shows. */
    @SuppressWarnings("unchecked")
    private static <T extends PreferenceFragment> T screen(Options s, Class<T> screen) {
        // The first fragment of that class wins.
        for (Fragment f : s.getFragmentManager().getFragments())
            if (screen.isInstance(f)) return (T) f;
        throw new AssertionError("no screen " + screen.getName());
    }

    /** Taps the preference with that key in the list of the screen a Settings activity shows. */
    public static void tap(Options s, String key) {
        tap(screen(s), key);
    }

    /** Taps the preference with that key in the screen's list. */
    public static void tap(PreferenceFragment f, String key) {
        // android.R.id.list is the list that PreferenceFragment puts in its view.
        ListView lv = f.getView().findViewById(android.R.id.list);
        ListAdapter a = lv.getAdapter();
        Preference p = f.findPreference(key);
        for (int k = 0; k < a.getCount(); k++) {
            // Compared by identity. A key with no preference, or one only in a nested screen,
            // matches no row and fails below.
            if (a.getItem(k) == p) {
                // The real row view is passed so that a click handler which uses the view gets
                // one.
                lv.performItemClick(a.getView(k, null, lv), k, a.getItemId(k));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The summary the screen shows under the preference with that key. */
    public static String summary(Options s, String key) {
        // A preference with no summary gives the string "null".
        return String.valueOf(screen(s).findPreference(key).getSummary());
    }

    /** The dialog of the DialogFragment shown under that tag. */
    public static Dialog dialog(Activity a, String tag) {
        // Idled first so a pending fragment transaction has committed before the tag is looked up.
        ShadowLooper.idleMainLooper();
        DialogFragment df = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, df);
        return df.getDialog();
    }
}
