/*
 * Robolectric tests that draw the map activity to bitmaps with MapRun.draw, or read its views and
 * static state, after map commands sent through exe_Command. Most tests start from MapRun.centred
 * or MapRun.openOffline and feed fixes with MapRun.fixOnly. They then switch a feature by its
 * command number and compare a region of the screen before and after. Small helpers count pixels
 * in a region: count matches an exact colour, plane a blue-over-red margin and light a bright
 * threshold. pixel gives the screen point used for a latitude and longitude. Data files for the
 * colour sets, the areas and a terrain grid are written before the map is opened.
 */
package ixsavio.gps;

import static ixsavio.gps.MapRun.centred;
import static ixsavio.gps.MapRun.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** What the map shows: colours, objects, grid, crosshair, relief, Ki-13, tie to the plane, end point, UTC. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_MapDisplayTest {

    /** Pixels of exactly that colour in the square of half side r around p. */
    private static int count(Bitmap b, Point p, int r, int color) {
        int n = 0;
        // Both bounds are clipped to the bitmap and the upper ones are exclusive, so the square is
        // 2r on a side; with r = 40 around p = (10, 10), only x and y from 0 to 49 are scanned.
        for (int x = Math.max(0, p.x - r); x < Math.min(b.getWidth(), p.x + r); x++)
            for (int y = Math.max(0, p.y - r); y < Math.min(b.getHeight(), p.y + r); y++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void dayNightLoadsTheSavedColourSetAndTheMapShowsIt() throws Exception {
        Robolectric.buildActivity(IxsaVio.class).setup();
        // Colour sets saved from Settings (frag_Dialog_Save_Opt, Day/Night): only the info line differs.
        try (FileWriter w = new FileWriter(IxsaVio.pathIxsaVio + "night.xml")) {
            // The two ints are the signed forms of the colours asserted below: -14671840 is
            // 0xFF202020 and -16711936 is 0xFF00FF00.
            w.write("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\r\n<data creator=\"x\">\r\n"
                    + "\t<opt name=\"color_GPS_Info_fon\" type=\"int\">-14671840</opt>\r\n</data>");
        }
        try (FileWriter w = new FileWriter(IxsaVio.pathIxsaVio + "day.xml")) {
            w.write("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\r\n<data creator=\"x\">\r\n"
                    + "\t<opt name=\"color_GPS_Info_fon\" type=\"int\">-16711936</opt>\r\n</data>");
        }
        gps_Map m = MapRun.openOffline();
        // The first 28 loads the night set; the instance in hand may be replaced, so after idling
        // the looper the current one is fetched again from the controller.
        m.exe_Command(28);
        ShadowLooper.idleMainLooper();
        m = MapRun.controller.get();
        assertEquals(0xFF202020, ((ColorDrawable) m.tv_Info.getBackground()).getColor());
        // A point in the bottom-left corner of the 480 × 800 screen, expected to show the info
        // line's night background.
        assertEquals(0xFF202020, MapRun.draw(m, "night").getPixel(5, 795));
        // The second 28 switches back to the day set.
        m.exe_Command(28);
        ShadowLooper.idleMainLooper();
        m = MapRun.controller.get();
        assertEquals(0xFF00FF00, ((ColorDrawable) m.tv_Info.getBackground()).getColor());
    }

    @Test
    public void switchingOffAnAreaKindHidesOnlyThoseAreas() throws Exception {
        Robolectric.buildActivity(IxsaVio.class).setup();
        android.database.sqlite.SQLiteDatabase db = load_Objects.createDB(MapRun.gpsMap() + "areas.pnd");
        // A red prohibited square and a blue danger square at the same latitude, so hiding one can
        // be checked against the other still showing.
        load_Objects.add_Area_to_DB(db, square("P1", "Prohibited", 55.76, 37.56, 0xFFFF0000), -1);
        load_Objects.add_Area_to_DB(db, square("D1", "Danger", 55.76, 37.64, 0xFF0000FF), -1);
        db.close();
        gps_Map m = centred();
        Bitmap b = MapRun.draw(m, "areas_all");
        assertTrue(count(b, pixel(m, 55.76, 37.56), 40, 0xFFFF0000) > 50);
        assertTrue(count(b, pixel(m, 55.76, 37.64), 40, 0xFF0000FF) > 50);
        // Objects shown (29), tab of areas: "Prohibited areas" off.
        m.exe_Command(29);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Show_Obj");
        ((TabHost) d.findViewById(R.id.tabHost)).setCurrentTab(2);
        ListView lv = d.findViewById(R.id.tab_Area);
        assertEquals(m.getResources().getStringArray(R.array.Area)[2], lv.getAdapter().getItem(2));
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        b = MapRun.draw(m, "areas_no_prohibited");
        assertEquals(0, count(b, pixel(m, 55.76, 37.56), 40, 0xFFFF0000));
        assertTrue(count(b, pixel(m, 55.76, 37.64), 40, 0xFF0000FF) > 50);
    }

    /** An area outlined only, a square of 0.02° around lat, lon. */
    private static AREA square(String name, String type, double lat, double lon, int color) {
        AREA a = new AREA();
        a.Name = name;
        a.Type = type;
        a.GP = new GeoPoint(lat, lon);
        // The ring is closed: its fifth corner repeats the first, going north-west, north-east,
        // south-east, south-west and back.
        a.GPs = new GeoPoint[]{new GeoPoint(lat + 0.01, lon - 0.01), new GeoPoint(lat + 0.01, lon + 0.01),
                new GeoPoint(lat - 0.01, lon + 0.01), new GeoPoint(lat - 0.01, lon - 0.01), new GeoPoint(lat + 0.01, lon - 0.01)};
        a.color = color;
        a.show = 1;
        return a;
    }

    /** Pixels of the plane's blue in the square of half side 30 around p. */
    private static int plane(Bitmap b, Point p) {
        int n = 0;
        // There is no clipping here, so p must lie at least 30 pixels inside every edge of the
        // bitmap, or getPixel throws.
        for (int x = p.x - 30; x < p.x + 30; x++)
            for (int y = p.y - 30; y < p.y + 30; y++)
                if (Color.blue(b.getPixel(x, y)) - Color.red(b.getPixel(x, y)) > 60) n++;
        return n;
    }

    @Test
    public void planeLeavesTheGridForItsPlaceOnTheMapWhenTheGridIsOff() throws Exception {
        // Not centred: the plane is 3 km north-west of the middle of the map.
        gps_Map m = MapRun.openOffline("GPS_Map_Zoom", 11, "GPS_Map_Lat", 55.75f, "GPS_Map_Lon", 37.60f);
        MapRun.fixOnly(m, 0, 55.7745, 37.58, 60, 0);
        MapRun.fixOnly(m, 1, 55.775, 37.58, 60, 0);
        Bitmap b = MapRun.draw(m, "grid_on");
        // The grid is drawn around (w2, h2) of the flight screen over the map.
        int[] at = new int[2];
        m.scr_FL.getLocationInWindow(at);
        // w2 and h2 are added to the flight screen's place in the window, which is how the
        // bitmap's coordinates are counted.
        Point grid = new Point(at[0] + overlayInfo.w2, at[1] + overlayInfo.h2);
        assertTrue(plane(b, grid) > 20);
        // While the grid is on, none of the plane's blue is found at its map position, only at the
        // grid centre; command 48 then swaps the two.
        assertEquals(0, plane(b, pixel(m, 55.775, 37.58)));
        m.exe_Command(48);
        b = MapRun.draw(m, "grid_off");
        assertEquals(0, plane(b, grid));
        assertTrue(plane(b, pixel(m, 55.775, 37.58)) > 20);
        // The panel of values (60) hides and comes back.
        m.exe_Command(60);
        assertEquals(View.GONE, m.findViewById(R.id.gv_GPS).getVisibility());
        m.exe_Command(60);
        assertEquals(View.VISIBLE, m.findViewById(R.id.gv_GPS).getVisibility());
    }

    @Test
    public void crosshairCrossesTheMapWhileTheFixIsPoor() throws Exception {
        gps_Map m = centred();
        MapRun.fixOnly(m, 2, 55.7505, 37.60, 60, 0, 1000, 50f);
        // A point sampled before the cross is switched on, to show that no red line is there yet.
        Point p = new Point(120, 300);
        int[] at = new int[2];
        m.mapView.getLocationInWindow(at);
        Bitmap b = MapRun.draw(m, "krest_off");
        assertFalse(Color.red(b.getPixel(p.x, p.y)) > 200 && Color.green(b.getPixel(p.x, p.y)) < 100);
        m.exe_Command(108);
        b = MapRun.draw(m, "krest_on");
        // The cross runs corner to corner: a point on the line from the top left corner.
        int h = m.mapView.getHeight(), w = m.mapView.getWidth();
        // The diagonal from (0, 0) to (w, h) of the map view passes (w/4, h/4); adding the view's
        // window offset puts that point into bitmap coordinates.
        int x = at[0] + w / 4, y = at[1] + h / 4;
        // Red above 200 with green below 100 marks the cross's colour; the hex value is the
        // failure message.
        assertTrue(Integer.toHexString(b.getPixel(x, y)), Color.red(b.getPixel(x, y)) > 200 && Color.green(b.getPixel(x, y)) < 100);
        // A good fix: no cross.
        MapRun.fixOnly(m, 3, 55.751, 37.60, 60, 0);
        b = MapRun.draw(m, "krest_good");
        assertFalse(Color.red(b.getPixel(x, y)) > 200 && Color.green(b.getPixel(x, y)) < 100);
    }

    @Test
    public void reliefShadesGroundAboveThePlane() throws Exception {
        Robolectric.buildActivity(IxsaVio.class).setup();
        // Ground of 1100 m in 55.70-55.80 N, 37.50-37.70 E (cells of 0.01°), the plane at 1000 m.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(MapRun.gpsMap() + "hills.pna"))) {
            // The header doubles come first, then the heights: 200 shorts for the 20 × 10 cells of
            // the header, all 1100 m, which is 100 m above the plane's 1000 m.
            for (double v : new double[]{20, 10, 55.70, 37.50, 0.01}) out.writeDouble(v);
            for (int k = 0; k < 200; k++) out.writeShort(1100);
        }
        gps_Map m = centred();
        Bitmap b = MapRun.draw(m, "relief_off");
        // 55.745 N 37.585 E lies inside the grid's 55.70–55.80 N and 37.50–37.70 E, so the pixel
        // there is one the relief can tint.
        Point p = pixel(m, 55.745, 37.585);
        int before = b.getPixel(p.x, p.y);
        m.exe_Command(90);
        int after = MapRun.draw(m, "relief_on").getPixel(p.x, p.y);
        // The third colour (ground at or above the plane) tints it red: less green.
        assertTrue(Integer.toHexString(before) + " " + Integer.toHexString(after), Color.green(after) < Color.green(before) - 40);
        assertTrue(Color.red(after) >= Color.red(before));
    }

    @Test
    public void ki13ShowsTheHeadingScaleAtTheTop() throws Exception {
        gps_Map m = centred();
        int[] at = new int[2];
        m.scr_FL.getLocationInWindow(at);
        // The point is 290 right of and 12 below the flight screen's corner; light scans 190
        // either side and 10 above and below it, so the strip spans x 100 to 480 and y 2 to 22 of
        // that screen.
        Point top = new Point(at[0] + 290, at[1] + 12);
        int before = light(MapRun.draw(m, "ki13_off"), top);
        m.exe_Command(51);
        // The scale lies on a half-white band across the top.
        assertTrue(light(MapRun.draw(m, "ki13_on"), top) > before + 1000);
        // The compass image gets a positive top margin, so it sits lower while the scale is shown.
        assertTrue(((android.widget.RelativeLayout.LayoutParams) m.findViewById(R.id.iv_Compas).getLayoutParams()).topMargin > 0);
    }

    /** Pixels lighter than the map's ground (0xd8d0d0) in the 380 × 20 strip around p. */
    private static int light(Bitmap b, Point p) {
        int n = 0;
        for (int x = p.x - 190; x < p.x + 190; x++)
            for (int y = p.y - 10; y < p.y + 10; y++)
                if (Color.red(b.getPixel(x, y)) > 0xe4 && Color.green(b.getPixel(x, y)) > 0xe0) n++;
        return n;
    }

    private static void drag(gps_Map m, int dx, int dy) {
        // All three events share the down time t; the move and the up come 50 and 100 ms later,
        // both shifted by (dx, dy) from (240, 300).
        long t = SystemClock.uptimeMillis();
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 300, 0));
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 240 + dx, 300 + dy, 0));
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 240 + dx, 300 + dy, 0));
        // Idling the main looper runs any work the map posted in answer to the drag before the
        // test checks iv_To.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDragUntiesTheMapFromThePlaneUnlessItIsFixed() throws Exception {
        gps_Map m = centred();
        drag(m, 80, 0);
        // iv_To showing means the map is no longer tied to the plane.
        assertEquals(View.VISIBLE, m.iv_To.getVisibility());
        // Fix to the point (49): tied again, and a drag keeps it so.
        m.exe_Command(49);
        assertEquals(View.INVISIBLE, m.iv_To.getVisibility());
        drag(m, 80, 60);
        assertEquals(View.INVISIBLE, m.iv_To.getVisibility());
    }

    @Test
    public void withoutTheForcedEndAPointMadeHereGoesBeforeTheActivePoint() throws Exception {
        gps_Map m = centred();
        m.exe_Command(5);
        MapRun.fixOnly(m, 2, 55.76, 37.60, 60, 0);
        m.exe_Command(5);
        m.exe_Command(41);
        // Command 41 leaves the second of the two points, index 1, active.
        assertEquals(1, gps_Map.N_ppm_Active);
        m.exe_Command(93);
        // With the forced end off (command 93), the toast reports it, and the next point made goes
        // before the active one rather than at the end.
        assertEquals(m.getString(R.string.add_PPM_End_false), MapRun.toast());
        MapRun.fixOnly(m, 3, 55.77, 37.60, 60, 0);
        m.exe_Command(5);
        ROUTE r = gps_Map.routes.get(gps_Map.N_rou_Active);
        assertEquals(3, r.ppms.size());
        // The new point at 55.77 takes index 1 and pushes the active point at 55.76 to index 2,
        // three points in all.
        assertEquals(55.77, r.ppms.get(1).GP.getLatitude(), 1e-9);
        assertEquals(55.76, r.ppms.get(2).GP.getLatitude(), 1e-9);
    }

    @Test
    public void timeLineShowsUtcOrLocalTime() throws Exception {
        TimeZone tz = TimeZone.getDefault();
        // The default time zone is set to UTC+3 and restored in finally, so later tests keep the
        // real zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            gps_Map m = centred("cbp_GPS_UTC", true);
            MapRun.fixOnly(m, 2, 55.751, 37.60, 60, 0);
            assertEquals("S: 22:13:22", m.tv_Time.getText().toString());
            m.exe_Command(54);
            MapRun.fixOnly(m, 3, 55.752, 37.60, 60, 0);
            // After command 54, 22:13:23 UTC plus 3 hours is 25:13:23, shown in local time as
            // 1:13:23 with no leading zero.
            assertEquals("S: 1:13:23", m.tv_Time.getText().toString());
        } finally {
            TimeZone.setDefault(tz);
        }
    }

    @Test
    public void conditionalCourseKeepsItsOffsetAfterARestart() throws Exception {
        // Conditional course, saved by frag_Dialog_Type_Kurs as 5° added to the true course.
        gps_Map m = centred("sw_Type_Kurs", 2, "Type_Kurs_dA", -5f);
        // A fix on a true course of 90°: 90 − (−5) = 95, which the panel shows as 095.0°.
        MapRun.fixOnly(m, 2, 55.751, 37.601, 60, 90);
        MapRun.draw(m, "course_conditional");
        // Row 2 of listGPS holds the course cell: its label Z is the conditional-course name and
        // its value V the shifted course.
        assertEquals(m.getString(R.string.GPS_FUPU), gps_Map.listGPS.get(2).get("Z"));
        assertEquals("095.0°", gps_Map.listGPS.get(2).get("V"));
    }
}
