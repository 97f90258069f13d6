package ixsavio.gps;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** The map with navigation databases made for a test: start, tap, the object card and its actions. */
public class ObjRun {

    public static IxsaVio main;

    /** Starts IxsaVio (it sets pathIxsaVio and Options) with a clean map state; offline, centred at lat lon, zoom. */
    public static void start(double lat, double lon, int zoom) {
        // Spinners tell their listener of a selection on layout, as on a device (the dialogs read their fields then).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        gps_Map.nav_dbs = null;
        gps_Map.alt_dbs = null;
        gps_Map.bo_dbs = null;
        gps_Map.routes.clear();
        gps_Map.N_rou_Active = -1;
        gps_Map.N_ppm_Active = 0;
        gps_Map.ils_Route = null;
        gps_Map.dp_Route = null;
        gps_Map.hp_Route = null;
        gps_Map.zakrep.clear();
        gps_Map.touch_RWEs.clear();
        // The map centre is set ahead of the plane by the screen offset the last map drew with (another test's).
        gps_Map.dist_Scr = 0;
        gps_Map.cur_K = 0;
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        IxsaVio.Options.edit().putBoolean("cbp_GPS_Offline", true).putFloat("GPS_Map_Lat", (float) lat)
                .putFloat("GPS_Map_Lon", (float) lon).putInt("GPS_Map_Zoom", zoom).apply();
        new File(gpsMap()).mkdirs();
    }

    /** Grid command 0 of IxsaVio: the map, once it has loaded the databases of GPSMap. */
    public static gps_Map map() throws InterruptedException {
        main.findViewById(R.id.iv_mainGrid_0).performClick();
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        gps_Map m = Robolectric.buildActivity(gps_Map.class, i).setup().get();
        for (int t = 0; t < 1200 && loading(m); t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        return m;
    }

    private static boolean loading(gps_Map m) {
        DialogFragment d = (DialogFragment) m.getFragmentManager().findFragmentByTag("frag_Dialog_Load_Objects");
        return d != null && d.getDialog() != null && d.getDialog().isShowing();
    }

    public static String gpsMap() {
        return IxsaVio.pathIxsaVio + "GPSMap/";
    }

    /** GPSMap/<name>.pnd with the program's own tables (load_Objects.createDB), open for writing. */
    public static SQLiteDatabase db(String name) {
        return load_Objects.createDB(gpsMap() + name + ".pnd");
    }

    public static WP wp(String name, String type, double lat, double lon) {
        WP w = new WP();
        w.Name = name;
        w.Type = type;
        w.Usage = "BOTH";
        w.GP = new GeoPoint(lat, lon);
        return w;
    }

    /** Runway 09 threshold of the test airport UUMO; runway 27 is 2500 m east of it. */
    public static final double LAT = 55.70, LON09 = 37.48;
    public static final double[] THR27 = dest(LAT, LON09, 2500, 90);

    public static RWE rwe(String id, double lat, double lon, double ik, String info) {
        RWE r = new RWE();
        r.iD = id; r.GP = new GeoPoint(lat, lon); r.IK = ik; r.MK = ik; r.L = 2500; r.UNG = "3.0"; r.Info = info;
        return r;
    }

    /** Airport UUMO at 55.70 N 37.50 E with runway 09/27 and the tower's frequency, in database mine. */
    public static void airport(SQLiteDatabase db) {
        AP a = new AP();
        a.iD = "UUMO"; a.Name = "Ostafyevo"; a.Town = "Moscow"; a.Type = "Civil";
        a.GP = new GeoPoint(LAT, 37.50);
        a.Com = "TWR: 118.100 (Tower)";
        a.show = 12;
        a.RWEs[0] = rwe("09", LAT, LON09, 90, "RWY09: L-2500m");
        a.RWEs[1] = rwe("27", THR27[0], THR27[1], 270, "RWY27: L-2500m");
        load_Objects.add_AP_to_DB(db, a, -1L);
    }

    /** A route of two points a1, a2 at that latitude, its legs worked out as the map does. */
    public static ROUTE route(gps_Map m, String a, double lat, double lon1, double lon2) {
        ROUTE r = new ROUTE();
        r.ppms = new ArrayList<>();
        for (double lon : new double[]{lon1, lon2}) {
            PPM p = new PPM();
            p.Name = a + (r.ppms.size() + 1);
            p.GP = new GeoPoint(lat, lon);
            r.ppms.add(p);
        }
        r.set_LZP(m);
        return r;
    }

    /** A tap on the map at that point, as the finger gives it. */
    public static void tap(gps_Map m, double lat, double lon) {
        Point p = m.mapView.getProjection().toPixels(new GeoPoint(lat, lon), null);
        long t = SystemClock.uptimeMillis();
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        ShadowLooper.idleMainLooper();
        // The map takes a press longer than 800 ms (by the clock) for a long one, which opens the simulator:
        // a JVM still warming up can be that slow, so such a press is closed and made again.
        DialogFragment sim = (DialogFragment) m.getFragmentManager().findFragmentByTag("frag_Dialog_Sim");
        if (sim != null && sim.isAdded()) {
            sim.dismiss();
            ShadowLooper.idleMainLooper();
            tap(m, lat, lon);
        }
    }

    /** The object card a tap at that point opens; when several objects lie there, the first row of the chooser. */
    public static AlertDialog card(gps_Map m, double lat, double lon) {
        tap(m, lat, lon);
        if (m.getFragmentManager().findFragmentByTag("frag_Dialog_View_Obj") == null)
            pick((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), 0);
        return dialog(m, "frag_Dialog_View_Obj");
    }

    /** The dialog shown under that tag. */
    public static AlertDialog dialog(android.app.Activity a, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", d);
        return (AlertDialog) d.getDialog();
    }

    /** The rows of a list dialog (the tap chooser), one "title | info" line each. */
    public static String items(AlertDialog d) {
        StringBuilder sb = new StringBuilder();
        ListView lv = d.getListView();
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            java.util.Map<?, ?> row = (java.util.Map<?, ?>) lv.getAdapter().getItem(k);
            sb.append(row.get("Zag")).append(" | ").append(row.get("Inf")).append('\n');
        }
        return sb.toString();
    }

    /** Taps row k of a list dialog. */
    public static void pick(AlertDialog d, int k) {
        ListView lv = d.getListView();
        lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
        ShadowLooper.idleMainLooper();
    }

    /** On the object card: the action list (tap on its label), then item k of it. */
    public static void choose(AlertDialog card, int k) {
        card.findViewById(R.id.tv_Action).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = find(list.getWindow().getDecorView(), ListView.class);
        lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
        ShadowLooper.idleMainLooper();
    }

    /** On the object card: action k chosen from the list, then OK. */
    public static void act(AlertDialog card, int k) {
        choose(card, k);
        press(card, DialogInterface.BUTTON_POSITIVE);
    }

    /** The point d metres from lat lon on bearing brg, on the sphere of 6378137 m. */
    public static double[] dest(double lat, double lon, double d, double brg) {
        double f = Math.toRadians(lat), l = Math.toRadians(lon), b = Math.toRadians(brg), a = d / 6378137;
        double f2 = Math.asin(Math.sin(f) * Math.cos(a) + Math.cos(f) * Math.sin(a) * Math.cos(b));
        double l2 = l + Math.atan2(Math.sin(b) * Math.sin(a) * Math.cos(f), Math.cos(a) - Math.sin(f) * Math.sin(f2));
        return new double[]{Math.toDegrees(f2), Math.toDegrees(l2)};
    }

    /** The initial bearing from point 1 to point 2 on the sphere, 0..360. */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
                Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
        return (b + 360) % 360;
    }

    /** The great-circle distance in metres on the sphere of 6378137 m. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(h));
    }

    public static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                T t = find(((ViewGroup) v).getChildAt(k), c);
                if (t != null) return t;
            }
        return null;
    }

    /** The first column of the rows the query gives on GPSMap/<file>.pnd, joined with " | ". */
    public static String rows(String file, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(gpsMap() + file + ".pnd", null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) sb.append(sb.length() > 0 ? " | " : "").append(c.getString(0));
        }
        db.close();
        return sb.toString();
    }

    /** The number in the first column of the first row the query gives on GPSMap/<file>.pnd. */
    public static double value(String file, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(gpsMap() + file + ".pnd", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            db.close();
        }
    }

    /** Draws a dialog's window into target/<name>.png, for a person to look at. */
    public static void shot(Dialog d, String name) throws Exception {
        View root = d.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        Bitmap bmp = Bitmap.createBitmap(480, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
