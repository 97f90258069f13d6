package ixsavio.base;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.AP;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

/** Settings → Databases as the user reaches it, database files made for a test, and the wait for loaders. */
public class DBRun {

    public static IxsaVio main;
    /** The Settings activity that shows the Databases screen. */
    public static Options screen;

    /**
     * The web stand-in for the program's downloads. Java takes one URL handler factory per JVM: when
     * a test of another Robolectric sandbox has put the stand-in in place, its redirect serves here too.
     */
    public static void web() throws java.io.IOException {
        try {
            webstandin.WebRedirect.install();
        } catch (Error e) {
            if (!"factory already defined".equals(e.getMessage())) throw e;
        }
    }

    /** Starts IxsaVio, opens Settings (grid command 5) and taps the Databases header. */
    public static Options open() {
        gps_Map.nav_dbs = null;
        gps_Map.alt_dbs = null;
        gps_Map.bo_dbs = null;
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        main.exe_Command(5);
        Options headers = Robolectric.buildActivity(Options.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = headers.getListView();
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (((Header) lv.getAdapter().getItem(p)).titleRes == R.string.tl_ps_BD) lv.performItemClick(null, p, p);
        ShadowLooper.idleMainLooper();
        Intent i = Shadows.shadowOf(headers).getNextStartedActivity();
        screen = i == null ? headers : Robolectric.buildActivity(Options.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Taps the row of that key on the Databases screen. */
    public static void tap(String key) {
        PreferenceFragment f = null;
        for (android.app.Fragment fr : screen.getFragmentManager().getFragments())
            if (fr instanceof frag_Opt_navDB) f = (PreferenceFragment) fr;
        assertNotNull("no Databases screen", f);
        ListView lv = f.getView().findViewById(android.R.id.list);
        ListAdapter ad = lv.getAdapter();
        for (int p = 0; p < ad.getCount(); p++)
            if (ad.getItem(p) instanceof Preference && key.equals(((Preference) ad.getItem(p)).getKey())) {
                lv.performItemClick(null, p, ad.getItemId(p));
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no preference " + key);
    }

    /** The dialog shown in that activity under that tag. */
    public static AlertDialog dialog(Activity a, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", d);
        return (AlertDialog) d.getDialog();
    }

    /** Waits until the progress dialog shown under that tag (a loader at work) has closed. */
    public static void waitLoad(Activity a, String tag) throws InterruptedException {
        waitWhile(() -> {
            DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
            return d != null && d.getDialog() != null && d.getDialog().isShowing();
        });
    }

    /** Runs the main looper while the condition holds (a loader at work), at most a minute. */
    public static void waitWhile(BooleanSupplier busy) throws InterruptedException {
        for (int t = 0; t < 1200 && busy.getAsBoolean(); t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row of a file picker (frag_Dialog_Pick_File) that shows that name. */
    public static void pick(AlertDialog picker, String name) {
        ListView lv = picker.findViewById(R.id.lv_PickFolder);
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(p)).get("text"))) {
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
                return;
            }
        throw new AssertionError("no file " + name);
    }

    /** The text of the latest toast (myToast puts it in a TextView of its own view). */
    public static String toast() {
        android.view.View v = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        if (v == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) ((android.view.ViewGroup) v).getChildAt(0)).getText().toString();
    }

    /** The first EditText under that view (dialogs that build their field in code). */
    public static android.widget.EditText edit(android.view.View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
                android.widget.EditText e = edit(((android.view.ViewGroup) v).getChildAt(k));
                if (e != null) return e;
            }
        return null;
    }

    public static String gpsMap() {
        return IxsaVio.pathIxsaVio + "GPSMap/";
    }

    /** GPSMap/<name>.pnd made by the program's createDB, holding one airport and/or one waypoint. */
    public static void makeDB(String name, String ap, double apLat, double apLon, String wp, double wpLat, double wpLon) {
        SQLiteDatabase db = load_Objects.createDB(gpsMap() + name + ".pnd");
        if (ap != null) {
            AP a = new AP();
            a.iD = ap; a.Name = ap + " Name"; a.Town = "Town"; a.Type = "CIV";
            a.GP = new GeoPoint(apLat, apLon);
            load_Objects.add_AP_to_DB(db, a, -1L);
        }
        if (wp != null) {
            WP w = new WP();
            w.Name = wp; w.Type = "VOR"; w.Usage = "BOTH";
            w.GP = new GeoPoint(wpLat, wpLon);
            load_Objects.add_WP_to_DB(db, w, -1);
        }
        db.close();
    }

    /** The values of one column of a table of GPSMap/<file>, in row order. */
    public static String column(String file, String table, String col) {
        return rows(file, "SELECT " + col + " FROM " + table + " ORDER BY _id");
    }

    /** The first column of the rows that query gives on GPSMap/<file>, joined with commas. */
    public static String rows(String file, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(gpsMap() + file, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (android.database.Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
        }
        db.close();
        return sb.toString();
    }
}
