package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.DBRun;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** Geo-marks (24, 25) and the mark button (26): a mark, a marked waypoint, a course or an orbit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_MapMarksTest {

    /** The rows of a list dialog. */
    private static String items(AlertDialog d) {
        ListView lv = d.getListView();
        StringBuilder sb = new StringBuilder();
        // Rows are joined with " | ", and trim drops the final space, so the text ends in "|" and
        // an empty list gives "".
        for (int k = 0; k < lv.getAdapter().getCount(); k++) sb.append(lv.getAdapter().getItem(k)).append(" | ");
        return sb.toString().trim();
    }

    @Test
    public void marksAreAddedUnderThePlaneAndCleared() throws Exception {
        gps_Map m = MapRun.openOffline("bo_sever", true);
        MapRun.fixOnly(m, 0, 55.75, 37.60, 60, 0);
        MapRun.fixOnly(m, 1, 55.7505, 37.60, 60, 0);
        m.exe_Command(44);
        // The mark takes the latest fix, 55.7505 N, not the first.
        m.exe_Command(24);
        MapRun.fixOnly(m, 2, 55.76, 37.61, 60, 0);
        m.exe_Command(24);
        // Clear marks (25) lists them with their places; Mark1 is deleted.
        m.exe_Command(25);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Del_RWEs");
        assertEquals("Mark1: GP = N55.750500° E37.600000° | Mark2: GP = N55.760000° E37.610000° |", items(d));
        // Checking row 0 and pressing OK deletes Mark1 only. The neutral button below clears all
        // that remain.
        Shadows.shadowOf(d).clickOnItem(0);
        MapRun.press(d, DialogInterface.BUTTON_POSITIVE);
        m.exe_Command(25);
        d = MapRun.dialog(m, "frag_Dialog_Del_RWEs");
        assertEquals("Mark2: GP = N55.760000° E37.610000° |", items(d));
        MapRun.press(d, DialogInterface.BUTTON_NEUTRAL);
        m.exe_Command(25);
        assertEquals("", items(MapRun.dialog(m, "frag_Dialog_Del_RWEs")));
    }

    @Test
    public void markButtonMakesAWaypointInTheChosenDatabaseAndARouteToIt() throws Exception {
        gps_Map m = openWithDatabase("cbp_GPS_UTC", true);
        MapRun.fixOnly(m, 0, 55.75, 37.60, 60, 0);
        MapRun.fixOnly(m, 1, 55.7505, 37.60, 60, 0);
        m.exe_Command(44);
        // The mark button (26) with no route: the first time it asks for the database.
        m.exe_Command(26);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Set_DB_Mark");
        // The list offers only marks.pnd, the database openWithDatabase made.
        assertEquals("marks.pnd |", items(d));
        Shadows.shadowOf(d).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        // The fix of 22:13:21 UTC names it; the route to it is active.
        assertEquals("M-22:13", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).Name);
        MapRun.fixOnly(m, 2, 55.76, 37.61, 60, 0);
        // The second press asks for no database and writes into marks.pnd again.
        m.exe_Command(26);
        // DBRun.column joins one column of all rows with commas, in the order the marks were
        // written.
        assertEquals("M-22:13,M-22:13", DBRun.column("marks.pnd", "wps", "Name"));
        assertEquals("USER,USER", DBRun.column("marks.pnd", "wps", "Type"));
        assertEquals("55.7505,55.76", DBRun.column("marks.pnd", "wps", "Lat"));
        assertEquals("37.6,37.61", DBRun.column("marks.pnd", "wps", "Lon"));
    }

    /** The map with an empty database GPSMap/marks.pnd. */
    private static gps_Map openWithDatabase(Object... settings) throws Exception {
        org.robolectric.Robolectric.buildActivity(IxsaVio.class).setup();
        DBRun.makeDB("marks", null, 0, 0, null, 0, 0);
        return MapRun.openOffline(settings);
    }

    /** A one-point route made here (5), then 4 km north of it at 60 m/s. */
    private static gps_Map shortRoute(Object... settings) throws Exception {
        gps_Map m = MapRun.openOffline(settings);
        MapRun.fixOnly(m, 0, 55.75, 37.60, 60, 0);
        MapRun.fixOnly(m, 1, 55.75, 37.60, 60, 0);
        m.exe_Command(44);
        m.exe_Command(5);
        MapRun.fixOnly(m, 2, 55.77, 37.60, 60, 0);
        // From 55.75 to 55.786 is 0.036°, about 4 km north of the route's point.
        MapRun.fixOnly(m, 3, 55.786, 37.60, 60, 0);
        return m;
    }

    @Test
    public void markButtonOnAShortRouteStartsAnOrbitOfItsLastPoint() throws Exception {
        // With mark_2_Tap at 2 the mark button starts an orbit. With 1 it asks for a course, as in
        // the next test.
        gps_Map m = shortRoute("mark_2_Tap", 2);
        m.exe_Command(26);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Fly_Orbita");
        // Radius in km, the default distance unit.
        ((EditText) d.findViewById(R.id.et_R)).setText("2");
        MapRun.press(d, DialogInterface.BUTTON_POSITIVE);
        MapRun.fixOnly(m, 4, 55.787, 37.60, 60, 0);
        MapRun.draw(m, "mark_orbit");
        // The panel asks for the bank of a 2 km circle at 60 m/s: atan(60² / (2000 · 9.80665)).
        assertEquals(1, gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size());
        // The orbit's centre is the route's own point, at a distance of exactly 0.
        assertEquals(0, gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).GP.distanceTo(new GeoPoint(55.75, 37.60)));
        assertEquals(m.getString(R.string.st_Kren), gps_Map.listGPS.get(1).get("Z"));
        // 3600 / 19613.3 = 0.1836, whose arctangent is 10.4°, shown as 010.4°.
        assertEquals(String.format(java.util.Locale.ROOT, "%05.1f°", Math.toDegrees(Math.atan(3600 / (2000 * 9.80665)))),
                gps_Map.listGPS.get(1).get("V"));
    }

    @Test
    public void markButtonOnAShortRouteGivesACourseIntoItsLastPoint() throws Exception {
        gps_Map m = shortRoute("mark_2_Tap", 1);
        m.exe_Command(26);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Fly_MK_zad");
        // Into the point on true course 180°, from 30 km (the default distance).
        ((EditText) d.findViewById(R.id.et_Otn_Az)).setText("180");
        MapRun.press(d, DialogInterface.BUTTON_POSITIVE);
        // The short route itself becomes the course: start 30 km north, then the point.
        assertEquals(1, gps_Map.routes.size());
        ROUTE r = gps_Map.routes.get(gps_Map.N_rou_Active);
        assertEquals(0, r.ppms.get(1).GP.distanceTo(new GeoPoint(55.75, 37.60)));
        GeoPoint a = r.ppms.get(0).GP;
        // The start point lies 30 km, within 2 m, north of the target, so flying from it on 180°
        // leads to the target.
        assertEquals(30000, MapRun.metres(a.getLatitude(), a.getLongitude(), 55.75, 37.60), 2);
        assertEquals(180, MapRun.bearing(a.getLatitude(), a.getLongitude(), 55.75, 37.60), 0.05);
        // The active point is the target, index 1.
        assertEquals(1, gps_Map.N_ppm_Active);
    }
}
