/*
 * Exercises bearing lines and pinned points on the map through its menus and dialogs, and reads
 * the results from the static lists on gps_Map. Each test starts a fresh map and places the
 * aircraft with fly, then opens a dialog from the menu, types into it and confirms it. Lists are
 * saved as XML files in the GPSMap folder under IxsaVio.pathIxsaVio, loaded back from there and
 * deleted there, so the tests check both the files and the map's state.
 */
package ixsavio.gps.dialogs;

import static ixsavio.gps.dialogs.TaskRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.DBRun;
import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import ixsavio.gps.AREA;
import ixsavio.gps.MapRun;
import ixsavio.gps.ZAKREP;
import ixsavio.gps.gps_Map;

/** Bearing lines and pinned points on the map: draw, delete, save a list, load it back, delete lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BearingListTest {

    @AfterClass
    public static void after() {
        spinnersBack();
    }

    static gps_Map mapAt(double lat, double lon) {
        start();
        gps_Map m = MapRun.map();
        // Places the aircraft at 50 m/s on track 0 at 800 m.
        fly(m, lat, lon, 50, 0, 800);
        return m;
    }

    /** Menu "bearing" at the aircraft: the azimuth typed, the rest as the dialog offers it; OK. */
    static void bearing(gps_Map m, String az) {
        MapRun.menu(m, R.id.menu_add_peleng);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Peleng");
        type(d, R.id.et_Otn_Az, az);
        ok(d);
    }

    static File list(String name) {
        // Example: "mylist" maps to GPSMap/mylist.xml under the app folder.
        return new File(IxsaVio.pathIxsaVio + "GPSMap/" + name + ".xml");
    }

    @Test
    public void bearingLineThroughTheAircraft() throws Exception {
        gps_Map m = mapAt(55.75, 37.62);
        bearing(m, "90");
        // Seen on 90° true from the west, the line runs from the aircraft 50 km back on 270°, a point every 10 km.
        assertEquals(1, gps_Map.pelengs.size());
        AREA p = gps_Map.pelengs.get(0);
        GeoPoint plane = new GeoPoint(55.75, 37.62);
        assertEquals("MC 90°", p.Name);
        assertEquals("MPR", p.Type);
        assertEquals(6, p.GPs.length);
        // The first point is the aircraft itself, at exactly zero distance.
        assertEquals(0, p.GPs[0].distanceTo(plane));
        assertEquals(50000, p.GPs[5].distanceTo(plane), 1);
        assertEquals(0, diff(plane.bearingTo(p.GPs[5]), 270), 0.01);
        // Points sit at 0, 10, 20, 30, 40 and 50 km, so index 3 is the one at 30 km.
        assertEquals(30000, p.GPs[3].distanceTo(plane), 1);
        IxsaVioTest.screenshot(m, "w11b_bearing");
    }

    @Test
    public void markedBearingsAreNamedInTheChosenCourseType() throws Exception {
        gps_Map m = mapAt(55.75, 37.62);
        // Two marks are set, the first here and the second after moving east to 37.80; they become
        // touch_RWEs entries 0 and 1.
        MapRun.menu(m, R.id.menu_add_mark);
        fly(m, 55.75, 37.80, 50, 90, 800);
        MapRun.menu(m, R.id.menu_add_mark);
        // Written with commit, so the setting is stored before the bearing dialog is opened.
        IxsaVio.Options.edit().putInt("sw_Type_Kurs", 1).commit();
        MapRun.menu(m, R.id.menu_add_peleng);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Peleng");
        d.findViewById(R.id.bt_Mark).performClick();
        // Idles so that the work posted by the Mark button finishes before the checks.
        ShadowLooper.idleMainLooper();
        // One line from mark 1 to mark 2, named with its magnetic bearing: true bearing minus dM at mark 1.
        GeoPoint a = gps_Map.touch_RWEs.get(0).GP, b = gps_Map.touch_RWEs.get(1).GP;
        // Normalises the bearing into 0..359, e.g. -3 gives ((-3 % 360) + 360) % 360 = 357.
        long mb = Math.round(((a.bearingTo(b) - dM(a)) % 360 + 360) % 360);
        assertEquals(1, gps_Map.pelengs.size());
        assertEquals("MC " + mb + "°", gps_Map.pelengs.get(0).Name);
        // The line's last point has mark 2's longitude, so it ends at mark 2.
        assertEquals(b.getLongitude(), gps_Map.pelengs.get(0).GPs[gps_Map.pelengs.get(0).GPs.length - 1].getLongitude(), 1e-9);
    }

    @Test
    public void tickedBearingIsDeleted() throws Exception {
        gps_Map m = mapAt(55.75, 37.62);
        bearing(m, "90");
        bearing(m, "180");
        MapRun.menu(m, R.id.menu_clear_peleng);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Del_Peleng");
        // Ticks the first row, the 90° line, leaving only the 180° one.
        MapRun.pick(d, 0);
        ok(d);
        assertEquals(1, gps_Map.pelengs.size());
        assertEquals("MC 180°", gps_Map.pelengs.get(0).Name);
    }

    @Test
    public void pinsAndBearingsSavedAndLoadedBack() throws Exception {
        gps_Map m = mapAt(55.75, 37.62);
        // A pin named TWR at the aircraft (menu "pin"), and a bearing on 45°.
        MapRun.menu(m, R.id.menu_add_zt);
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        DBRun.edit(pin.getWindow().getDecorView()).setText("TWR");
        ok(pin);
        bearing(m, "45");
        // The four get_Vid values of the pin are recorded before saving so they can be compared
        // after loading.
        int[] vids = {gps_Map.zakrep.get(0).get_Vid(0), gps_Map.zakrep.get(0).get_Vid(1),
                gps_Map.zakrep.get(0).get_Vid(2), gps_Map.zakrep.get(0).get_Vid(3)};
        // The far end of the bearing line is kept for comparison after the reload.
        GeoPoint end = gps_Map.pelengs.get(0).GPs[gps_Map.pelengs.get(0).GPs.length - 1];

        MapRun.menu(m, R.id.menu_save_peleng);
        AlertDialog save = MapRun.dialog(m, "frag_Dialog_Save_List");
        DBRun.edit(save.getWindow().getDecorView()).setText("mylist");
        ok(save);
        assertTrue(list("mylist").exists());

        // Pins and bearings cleared from the map, then the list loaded back.
        m.exe_Command(95);
        MapRun.menu(m, R.id.menu_clear_peleng);
        // The neutral button of the delete dialog clears the bearings; together with command 95
        // this leaves no pins and no bearings, as the next line checks.
        press(MapRun.dialog(m, "frag_Dialog_Del_Peleng"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, gps_Map.zakrep.size() + gps_Map.pelengs.size());
        MapRun.menu(m, R.id.menu_load_peleng);
        AlertDialog load = MapRun.dialog(m, "frag_Dialog_Load_List");
        // The load dialog shows list names without the .xml extension, unlike the delete dialog.
        assertEquals("mylist", load.getListView().getAdapter().getItem(0));
        MapRun.pick(load, 0);

        assertEquals("mylist", gps_Map.list_name);
        assertEquals(1, gps_Map.zakrep.size());
        ZAKREP z = gps_Map.zakrep.get(0);
        assertEquals("TWR", z.get_Name());
        assertEquals(55.75, z.GP.getLatitude(), 1e-9);
        assertEquals(37.62, z.GP.getLongitude(), 1e-9);
        for (int k = 0; k < 4; k++) assertEquals(vids[k], z.get_Vid(k));
        // The pin list on the map shows it again (its rows start with a 3-digit sort key).
        MapRun.draw(m);
        String row = String.valueOf(((ListView) m.findViewById(R.id.lv_GPS_ILS)).getAdapter().getItem(0));
        // The row text is passed as the failure message, so a wrong prefix shows the whole row.
        assertTrue(row, row.startsWith("000TWR"));
        AREA p = gps_Map.pelengs.get(0);
        assertEquals(1, gps_Map.pelengs.size());
        assertEquals("MC 45°", p.Name);
        assertEquals(0xd0800080, p.color);
        assertEquals(6, p.GPs.length);
        assertEquals(55.75, p.GPs[0].getLatitude(), 1e-9);
        assertEquals(end.getLatitude(), p.GPs[5].getLatitude(), 1e-9);
        assertEquals(end.getLongitude(), p.GPs[5].getLongitude(), 1e-9);
    }

    @Test
    public void tickedListFileIsDeleted() throws Exception {
        gps_Map m = mapAt(55.75, 37.62);
        bearing(m, "90");
        // The same single bearing is saved under two names, giving two files.
        for (String name : new String[] {"a", "b"}) {
            MapRun.menu(m, R.id.menu_save_peleng);
            AlertDialog save = MapRun.dialog(m, "frag_Dialog_Save_List");
            DBRun.edit(save.getWindow().getDecorView()).setText(name);
            ok(save);
        }
        MapRun.menu(m, R.id.menu_del_peleng);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Del_ZT");
        // The delete dialog lists file names with their extension, in the order a, b.
        assertEquals("a.xml", d.getListView().getAdapter().getItem(0));
        assertEquals("b.xml", d.getListView().getAdapter().getItem(1));
        MapRun.pick(d, 0);
        ok(d);
        assertFalse(list("a").exists());
        assertTrue(list("b").exists());
        // The toast text is the failure message; it must report the deleted file name.
        assertTrue(MapRun.toast(), MapRun.toast().contains("a.xml - "));
    }
}
