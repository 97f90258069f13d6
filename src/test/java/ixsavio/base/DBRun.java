package ixsavio.base;

import static org.junit.Assert.assertNotNull;

import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.AP;
import ixsavio.gps.MapRun;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

/** Settings → Databases as the user reaches it and database files made for a test (dialogs, loaders, toasts: MapRun). */
public class DBRun {

    /**
     * The main activity of the last open(). Each call replaces it.
     */
    public static IxsaVio main;
    /** The Settings activity that shows the Databases screen. */
    public static Options screen;

    /**
     * The web stand-in for the program's downloads. Java takes one URL handler factory per JVM: when
     * a test of another Robolectric sandbox has put the stand-in in place, its redirect serves here too.
     */
    public static void web() throws java.io.IOException {
        // Java's URL class throws an Error with this exact message when a handler factory is
        // already set. Only that Error is swallowed; any other error still fails the test.
        try {
            webstandin.WebRedirect.install();
        } catch (Error e) {
            if (!"factory already defined".equals(e.getMessage())) throw e;
        }
    }

    /** Starts IxsaVio, opens Settings (grid command 5) and taps the Databases header. */
    public static Options open() {
        // These statics outlive an activity. They are cleared so that nothing from an earlier
        // open() carries into the new start.
        gps_Map.nav_dbs = null;
        gps_Map.alt_dbs = null;
        gps_Map.bo_dbs = null;
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        screen = SettingsRun.header(SettingsRun.open(main), R.string.tl_ps_BD);
        return screen;
    }

    /** Taps the row of that key on the Databases screen. */
    public static void tap(String key) {
        // If several fragments are frag_Opt_navDB, the last one in the manager's list is used.
        PreferenceFragment f = null;
        for (android.app.Fragment fr : screen.getFragmentManager().getFragments())
            if (fr instanceof frag_Opt_navDB) f = (PreferenceFragment) fr;
        assertNotNull("no Databases screen", f);
        ListView lv = f.getView().findViewById(android.R.id.list);
        ListAdapter ad = lv.getAdapter();
        // Adapter positions count category rows too, so the loop walks the adapter rather than the
        // order of the preferences.
        for (int p = 0; p < ad.getCount(); p++)
            if (ad.getItem(p) instanceof Preference && key.equals(((Preference) ad.getItem(p)).getKey())) {
                lv.performItemClick(null, p, ad.getItemId(p));
                // Idling lets the dialog or activity that the click starts come up before the
                // caller looks for it.
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no preference " + key);
    }

    /** The first EditText under that view (dialogs that build their field in code). */
    public static android.widget.EditText edit(android.view.View v) {
        // Depth-first in child order, so the first EditText found wins. Null means the tree has
        // none.
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
                android.widget.EditText e = edit(((android.view.ViewGroup) v).getChildAt(k));
                if (e != null) return e;
            }
        return null;
    }

    /** GPSMap/<name>.pnd made by the program's createDB, holding one airport and/or one waypoint. */
    public static void makeDB(String name, String ap, double apLat, double apLon, String wp, double wpLat, double wpLon) {
        // The file goes through the program's own createDB, so it has the same tables as a
        // database the user creates.
        SQLiteDatabase db = load_Objects.createDB(MapRun.gpsMap() + name + ".pnd");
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
        // The file is closed so that the program, which opens it itself, sees the rows.
        db.close();
    }

    /** The values of one column of a table of GPSMap/<file>, in row order. */
    public static String column(String file, String table, String col) {
        // table and col are pasted into the SQL, so they must be plain names. Rows come in _id
        // order.
        return rows(file, "SELECT " + col + " FROM " + table + " ORDER BY _id");
    }

    /** The first column of the rows that query gives on GPSMap/<file>, joined with commas. */
    public static String rows(String file, String sql) {
        // Opened read-only, so a missing file fails instead of being created.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MapRun.gpsMap() + file, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (android.database.Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
        }
        db.close();
        return sb.toString();
    }
}
