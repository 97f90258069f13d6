package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Route planning as the pilot reaches it: IxsaVio, grid command 1, a route file picked, the
 * gps_Route screen; its menus, rows and dialogs; files made for a test under the program's folder.
 */
public class RouteRun {

    public static IxsaVio main;
    /** The route screen's activity controller, to destroy it as the system does once it finishes. */
    public static org.robolectric.android.controller.ActivityController<gps_Route> controller;

    /** Clears the route state kept in statics and starts IxsaVio with the settings given as key, value pairs. */
    public static IxsaVio start(Object... settings) {
        gps_Map.routes.clear();
        gps_Map.N_rou_Active = -1;
        gps_Map.N_ppm_Active = 0;
        gps_Map.N_ppm_Target = -1;
        gps_Map.ils_Route = gps_Map.dp_Route = null;
        gps_Map.nav_dbs = null;
        gps_Map.alt_dbs = null;
        gps_Map.trk_cache = null;
        gps_Map.cur_V_route = 0;
        ixsavio.gps.dialogs.frag_Dialog_Route_Hbez.init(false);
        android.content.SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < settings.length; i += 2) {
            String k = (String) settings[i];
            Object v = settings[i + 1];
            if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) e.putInt(k, (Integer) v);
            else e.putString(k, String.valueOf(v));
        }
        e.commit();
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        return main;
    }

    /** Grid command 1: the route files; the one named is picked and opens in gps_Route. */
    public static gps_Route open(String name) {
        main.exe_Command(1);
        pick(dialog(main, "frag_Dialog_Pick_File"), name);
        return started(main);
    }

    /** The gps_Route the activity started last, set up as the system does. */
    public static gps_Route started(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull("gps_Route not started", i);
        assertEquals(gps_Route.class.getName(), i.getComponent().getClassName());
        controller = Robolectric.buildActivity(gps_Route.class, i).setup();
        try {
            waitLoad(controller.get(), "frag_Dialog_Load_Objects");   // the databases, when the map has not loaded them
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return controller.get();
    }

    /** The heights of a terrain grid, by latitude and longitude of a cell's centre (m). */
    public interface Terrain {
        int h(double lat, double lon);
    }

    /** Writes GPSMap/<name>.pna as convert_ASC does: ncols, nrows, lat and lon of the south-west corner, step (doubles), then the rows from north to south (shorts). */
    public static void pna(String name, double latMin, double lonMin, double step, int cols, int rows, Terrain t) throws IOException {
        File f = new File(IxsaVio.pathIxsaVio + "GPSMap/" + name + ".pna");
        f.getParentFile().mkdirs();
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(new java.io.FileOutputStream(f)))) {
            out.writeDouble(cols);
            out.writeDouble(rows);
            out.writeDouble(latMin);
            out.writeDouble(lonMin);
            out.writeDouble(step);
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++)
                    out.writeShort(t.h(latMin + (rows - r - 0.5) * step, lonMin + (c + 0.5) * step));
        }
    }

    /** A, B due north 0.9° (100 187 m), C 1.58° east of B (96 690 m); wind at A, +5 °C at B. */
    public static final String[] ABC = {"A 55.75 37.62 200 1000 60 vet=100 u=10",
            "B 56.65 37.62 250 1500 80 th=5", "C 56.65 39.2 250 1500 80"};

    /**
     * A route file of points "name lat lon V(km/h) H(m) Gt(kg/h) tag=value...", with the tags
     * save_GPX writes (vet, u, th, hr_min, hr_max, dh, dh_pr, tar...).
     */
    public static String gpx(String... points) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx><rte><name>r</name>\n");
        for (String p : points) {
            String[] s = p.split(" ");
            sb.append("<rtept lat=\"").append(s[1]).append("\" lon=\"").append(s[2]).append("\">")
                    .append("<name>").append(s[0]).append("</name>")
                    .append("<speed>").append(Double.parseDouble(s[3]) / 3.6).append("</speed>")
                    .append("<ele>").append(s[4]).append("</ele><gt>").append(s[5]).append("</gt>");
            for (int i = 6; i < s.length; i++) {
                String[] kv = s[i].split("=");
                sb.append("<").append(kv[0]).append(">").append(kv[1]).append("</").append(kv[0]).append(">");
            }
            sb.append("</rtept>\n");
        }
        return sb.append("</rte></gpx>\n").toString();
    }

    /** Writes a file under the program's folder (IxsaVio.pathIxsaVio). */
    public static File write(String rel, String text) throws IOException {
        File f = new File(IxsaVio.pathIxsaVio + rel);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /** Presses an item of the screen's menu. */
    public static void menu(Activity a, int id) {
        Shadows.shadowOf(a).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses the row of point pos and chooses the item of its context menu (gps_route_cm). */
    public static void context(gps_Route r, int pos, int id) {
        View row = rowView(r, pos);
        r.lvR.showContextMenuForChild(row);
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        String title = r.getString(titleOf(id));
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no item " + title);
    }

    private static int titleOf(int id) {
        if (id == R.id.menu_edit) return R.string.st_Edit;
        if (id == R.id.menu_up) return R.string.menu_up;
        if (id == R.id.menu_down) return R.string.menu_down;
        if (id == R.id.menu_begin) return R.string.menu_begin;
        if (id == R.id.menu_end) return R.string.menu_end;
        if (id == R.id.menu_target) return R.string.menu_target;
        if (id == R.id.menu_fly_data) return R.string.menu_fly_data;
        if (id == R.id.menu_ppm_data) return R.string.menu_ppm_data;
        if (id == R.id.menu_ins_ppm) return R.string.menu_ins_ppm;
        if (id == R.id.menu_del) return R.string.st_Del;
        throw new AssertionError("unknown item");
    }

    /** The view of the row of point pos, as the list lays it out. */
    public static View rowView(gps_Route r, int pos) {
        ListView lv = r.lvR;
        View root = r.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        assertNotNull("no row " + pos, v);
        return v;
    }

    /** The texts the row of point pos shows: its title, given data and answer, one per line group. */
    public static String row(gps_Route r, int pos) {
        View v = rowView(r, pos);
        return text(v, R.id.tv_PPM) + "\n" + text(v, R.id.tv_Dano) + "\n" + text(v, R.id.tv_Otvet);
    }

    public static String text(View v, int id) {
        TextView tv = v.findViewById(id);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    /** The dialog the activity shows under that tag. */
    public static AlertDialog dialog(Activity a, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", d);
        return (AlertDialog) d.getDialog();
    }

    /** Presses a button of a dialog (AlertDialog.BUTTON_POSITIVE ...). */
    public static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row of the file picker that shows that name. */
    public static void pick(AlertDialog picker, String name) {
        ListView lv = picker.findViewById(R.id.lv_PickFolder);
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(p)).get("text"))) {
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no file " + name);
    }

    /** Runs the main looper while the loader's dialog shows under that tag (its loader works on a thread), at most a minute. */
    public static void waitLoad(Activity a, String tag) throws InterruptedException {
        for (int t = 0; t < 1200; t++) {
            ShadowLooper.idleMainLooper();
            DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
            if (d == null || d.getDialog() == null || !d.getDialog().isShowing()) break;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text of the latest toast (myToast puts it in a TextView of its own view). */
    public static String toast() {
        View v = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        if (v == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
    }
}
