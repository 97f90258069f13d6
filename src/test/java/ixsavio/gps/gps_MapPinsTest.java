package ixsavio.gps;

import static ixsavio.gps.MapRun.bearing;
import static ixsavio.gps.MapRun.metres;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import ixsavio.base.R;

/** Pinned points (command 94 from the menu): the list of their values and the pin menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_MapPinsTest {

    /** Pins the point under the plane from the map menu, with the automatic name. */
    private static void pinHere(gps_Map m) {
        // The point is pinned from the map menu, and the neutral button keeps the automatic name,
        // so the first pin is MC-1 and the next is MC-2.
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_zt);
        MapRun.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
    }

    /** Flies east along 55.75° at 60 m/s (fixes 0-2), centres on the plane and pins MC-1 at 55.75, 37.602. */
    private static gps_Map mapWithPin(Object... settings) throws Exception {
        gps_Map m = MapRun.openOffline(settings);
        // Three fixes 0.001° of longitude apart on track 90°. The last one leaves the plane at
        // 55.75, 37.602, which is where MC-1 goes.
        for (int s = 0; s < 3; s++) MapRun.fixOnly(m, s, 55.75, 37.60 + s * 0.001, 60, 90);
        m.exe_Command(44);
        pinHere(m);
        return m;
    }

    /** Then north to 55.78 (fix 5), pins MC-2 there, and flies on to 55.79, 37.66 (fix 8, track 90°). */
    private static gps_Map mapWithTwoPins(Object... settings) throws Exception {
        gps_Map m = mapWithPin(settings);
        // Fixes 3 to 5 step 0.01° north on track 0°, so the plane reaches 55.78, 37.602 before
        // MC-2 is pinned.
        for (int s = 3; s < 6; s++) MapRun.fixOnly(m, s, 55.75 + (s - 2) * 0.01, 37.602, 60, 0);
        pinHere(m);
        // Fixes 6 to 8 turn the plane onto track 90°, so relative bearings in these tests are the
        // bearing minus 90.
        MapRun.fixOnly(m, 6, 55.785, 37.62, 60, 60);
        MapRun.fixOnly(m, 7, 55.79, 37.64, 60, 90);
        MapRun.fixOnly(m, 8, 55.79, 37.66, 60, 90);
        MapRun.draw(m, "pins_two");
        return m;
    }

    /** Long press on a row of the pin list; returns the pin menu it opens. */
    private static PopupMenu pinMenu(gps_Map m, int row) {
        ListView lv = m.findViewById(R.id.lv_GPS_ILS);
        // The row index is passed as both position and id. Row 0 is the newest pin.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, row);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu pm, int item) {
        Shadows.shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(item));
        // The menu action may post its work, so the looper is drained before anything is checked.
        ShadowLooper.idleMainLooper();
    }

    private static String deg(double a) {
        // The +360 brings negative angles into range. For example, -10 gives "350°" and 190 gives
        // "190°".
        return Math.round((a + 360) % 360) + "°";
    }

    /** Relative bearing as the list shows it: R for 0..180 to the right, else L. */
    private static String rb(double a) {
        a = (a + 360) % 360;
        // Exactly 180 gives "L180°". A value of -30 becomes 330 and reads "L30°", while 30 reads
        // "R30°".
        return a < 180 ? "R" + Math.round(a) + "°" : "L" + Math.round(360 - a) + "°";
    }

    private static String hms(double s, boolean pad) {
        long t = Math.round(s);
        // The hours are not wrapped. For example, 3725 s gives "1:02:05", or "01:02:05" when
        // padded.
        return String.format(Locale.ROOT, pad ? "%02d:%02d:%02d" : "%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
    }

    @Test
    public void pinnedPointShowsBearingsDistanceAndTimes() throws Exception {
        gps_Map m = mapWithPin("cbp_GPS_UTC", true);
        // North from the pin at 60 m/s, to 55.80, 37.63 at 22:13:25 UTC (fix 5).
        for (int s = 3; s < 6; s++) MapRun.fixOnly(m, s, 55.75 + (s - 3) * 0.025, 37.602 + (s - 3) * 0.014, 60, 0);
        MapRun.draw(m, "pins_one");
        // Bearing and distance are measured from the plane at fix 5 to the pin. QDR is the
        // reciprocal, and because the track is 0° the relative bearing equals the bearing.
        double b = bearing(55.80, 37.63, 55.75, 37.602), d = metres(55.80, 37.63, 55.75, 37.602);
        // t is the flight time to the pin at 60 m/s. T is that time added to fix 5's UTC time of
        // 22:13:25.
        assertEquals("MC-1☼ | QDM=☼" + deg(b) + " | QDR=☼" + deg(b + 180) + " | RB=☼" + rb(b - 0)
                        + " | D=☼" + String.format(Locale.ROOT, "%.1f", d / 1000) + " | t=☼" + hms(d / 60, false)
                        + " | T=☼" + hms(22 * 3600 + 13 * 60 + 25 + d / 60, true) + " |",
                MapRun.pins());
    }

    @Test
    public void withTwoPinsEachShowsTheLinesChosenInItsOptions() throws Exception {
        gps_Map m = mapWithTwoPins();
        // Options of the pin menu: 4 lines a pin, bearing, reciprocal, relative bearing, distance.
        choose(pinMenu(m, 0), R.id.menu_opt);
        AlertDialog opt = MapRun.dialog(m, "frag_Dialog_Lock_WP");
        ((Spinner) opt.findViewById(R.id.sp_Mode)).setSelection(3);
        ShadowLooper.idleMainLooper();
        MapRun.press(opt, DialogInterface.BUTTON_POSITIVE);
        MapRun.draw(m, "pins_four_lines");
        // The plane is at 55.79, 37.66 on track 90°; MC-2 was pinned last, so it comes first.
        double b2 = bearing(55.79, 37.66, 55.78, 37.602), b1 = bearing(55.79, 37.66, 55.75, 37.602);
        double d2 = metres(55.79, 37.66, 55.78, 37.602), d1 = metres(55.79, 37.66, 55.75, 37.602);
        assertEquals("MC-2◄☼" + deg(b2) + " | MC-2►☼" + deg(b2 + 180) + " | MC-2 ☼" + rb(b2 - 90)
                        + " | MC-2 ☼" + String.format(Locale.ROOT, "%.1f", d2 / 1000)
                        + " | MC-1◄☼" + deg(b1) + " | MC-1►☼" + deg(b1 + 180) + " | MC-1 ☼" + rb(b1 - 90)
                        + " | MC-1 ☼" + String.format(Locale.ROOT, "%.1f", d1 / 1000) + " |",
                MapRun.pins());
    }

    @Test
    public void infoOfAPinGivesItsRelativeBearingWithMagneticCourses() throws Exception {
        // Magnetic courses: the bearings shown lose the variation, the relative bearing does not.
        gps_Map m = mapWithTwoPins("sw_Type_Kurs", 1);
        choose(pinMenu(m, 1), R.id.menu_info);
        String info = String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        double b1 = bearing(55.79, 37.66, 55.75, 37.602), d1 = metres(55.79, 37.66, 55.75, 37.602);
        // Only the prefix of QDM is checked, because with magnetic courses it depends on the
        // variation in use.
        assertTrue(info, info.startsWith("MC-1\nQDM="));
        // RB is still the true bearing minus the true track of 90°, so it is the same as with true
        // courses.
        assertTrue(info, info.contains("\nRB=" + rb(b1 - 90) + "\nD=" + String.format(Locale.ROOT, "%.1f", d1 / 1000) + "\n"));
    }

    @Test
    public void tappingARowShowsTheNextKindSwitchedOnAndNoneWhenNoneFits() throws Exception {
        gps_Map m = mapWithTwoPins();
        choose(pinMenu(m, 0), R.id.menu_opt);
        AlertDialog opt = MapRun.dialog(m, "frag_Dialog_Lock_WP");
        ListView kinds = opt.findViewById(R.id.lv_Lock);
        // Reciprocal bearing off: a tap on MC-2's bearing row goes on to its relative bearing.
        kinds.performItemClick(kinds.getChildAt(2), 2, 2);
        MapRun.press(opt, DialogInterface.BUTTON_POSITIVE);
        ListView lv = m.findViewById(R.id.lv_GPS_ILS);
        // The tap on MC-2's row moves it to its next switched-on kind. MC-1 keeps its bearing row.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        MapRun.draw(m, "pins_kind");
        double b2 = bearing(55.79, 37.66, 55.78, 37.602), b1 = bearing(55.79, 37.66, 55.75, 37.602);
        assertEquals("MC-2 ☼" + rb(b2 - 90) + " | MC-1◄☼" + deg(b1) + " |", MapRun.pins());
        // Standing still with only the times left on and no default speed: no kind fits.
        MapRun.fixOnly(m, 9, 55.79, 37.66, 0, 90);
        choose(pinMenu(m, 0), R.id.menu_opt);
        opt = MapRun.dialog(m, "frag_Dialog_Lock_WP");
        kinds = opt.findViewById(R.id.lv_Lock);
        opt.findViewById(R.id.bt_Off_All).performClick();
        // After all kinds are off, only rows 5 and 6 are switched back on.
        kinds.performItemClick(kinds.getChildAt(5), 5, 5);
        kinds.performItemClick(kinds.getChildAt(6), 6, 6);
        MapRun.press(opt, DialogInterface.BUTTON_POSITIVE);
        MapRun.draw(m, "pins_none");
        assertEquals("", MapRun.pins());
    }

    @Test
    public void pinMenuDeletesAPinAndAllPins() throws Exception {
        gps_Map m = mapWithTwoPins();
        // Row 0 is MC-2, the last pinned, so MC-1 is the one left.
        choose(pinMenu(m, 0), R.id.menu_del);
        MapRun.draw(m, "pins_del");
        // MC-1 is left alone, shown with one row a value.
        assertTrue(MapRun.pins(), MapRun.pins().startsWith("MC-1☼ | QDM=☼"));
        pinHere(m);
        MapRun.draw(m, "pins_del_again");
        // The delete-all entry clears every pin, including the one just added.
        choose(pinMenu(m, 0), R.id.menu_del_all);
        MapRun.draw(m, "pins_del_all");
        assertEquals("", MapRun.pins());
    }

    @Test
    public void pinMenuFliesToThePinOnItsBearing() throws Exception {
        gps_Map m = mapWithPin("GPS_Info_Route", false);
        // The plane's bearing to MC-1 is taken from this position. The new route must lie on that
        // bearing.
        MapRun.fixOnly(m, 3, 55.78, 37.63, 60, 0);
        // A route flown and stopped before: command 96 on its active point, then stop (10).
        m.exe_Command(5);
        m.exe_Command(96);
        MapRun.press(MapRun.dialog(m, "frag_Dialog_Fly_MK_zad"), DialogInterface.BUTTON_NEGATIVE);
        m.exe_Command(10);
        MapRun.draw(m, "pins_fly_before");
        choose(pinMenu(m, 0), R.id.menu_mk_zad);
        MapRun.press(MapRun.dialog(m, "frag_Dialog_Fly_MK_zad"), DialogInterface.BUTTON_POSITIVE);
        MapRun.draw(m, "pins_fly");
        // A new route to MC-1 from 30 km out, on the bearing the pin had from the plane.
        ROUTE r = gps_Map.routes.get(gps_Map.N_rou_Active);
        assertEquals("MC-1", r.ppms.get(1).Name);
        // The route's second point is exactly the pin.
        assertEquals(0, r.ppms.get(1).GP.distanceTo(new org.osmdroid.util.GeoPoint(55.75, 37.602)));
        org.osmdroid.util.GeoPoint a = r.ppms.get(0).GP;
        // The first point is 30 km from the pin, to within 2 m.
        assertEquals(30000, metres(a.getLatitude(), a.getLongitude(), 55.75, 37.602), 2);
        // An equal bearing to the pin, within 0.05°, puts the start on the line from the plane
        // through the pin.
        assertEquals(bearing(55.78, 37.63, 55.75, 37.602), bearing(a.getLatitude(), a.getLongitude(), 55.75, 37.602), 0.05);
        String info = m.tv_Info.getText().toString();
        assertTrue(info, info.endsWith("MC-1"));
    }

    /** GPSMap/near.pnd: obstacle TOWER (1200 m) at 55.76, 37.60, airport UUXX with runway end 18, USER waypoint HOME. */
    private static void nearDatabase() {
        org.robolectric.Robolectric.buildActivity(ixsavio.base.IxsaVio.class).setup();
        android.database.sqlite.SQLiteDatabase db = load_Objects.createDB(MapRun.gpsMap() + "near.pnd");
        WP t = new WP();
        t.Name = "TOWER"; t.Type = "OBST"; t.H = 1200;
        t.GP = new org.osmdroid.util.GeoPoint(55.76, 37.60);
        load_Objects.add_WP_to_DB(db, t, -1);
        WP h = new WP();
        h.Name = "HOME"; h.Type = "USER";
        h.GP = new org.osmdroid.util.GeoPoint(55.75, 37.57);
        load_Objects.add_WP_to_DB(db, h, -1);
        AP a = new AP();
        a.iD = "UUXX"; a.Name = "UUXX Name"; a.Type = "CIV";
        a.GP = new org.osmdroid.util.GeoPoint(55.78, 37.60);
        RWE r = new RWE();
        r.iD = "18"; r.GP = new org.osmdroid.util.GeoPoint(55.79, 37.60); r.L = 2500; r.MK = 180; r.IK = 180; r.H = 150;
        // The runway end is stored in the first runway slot.
        a.RWEs[0] = r;
        load_Objects.add_AP_to_DB(db, a, -1L);
        db.close();
    }

    /** Flying north at 1000 m, 55.7495 to 55.75, 37.60, centred, zoom 11. */
    private static gps_Map nearMap(Object... settings) throws Exception {
        nearDatabase();
        return MapRun.centred(settings);
    }

    @Test
    public void nearObstacleIsPinnedAndItsBearingDrawn() throws Exception {
        // Obstacles within 3 km warn (73 on by default); bearing lines off.
        gps_Map m = nearMap("Sign_OBST_D", 3000f);
        MapRun.draw(m, "obst_pin");
        // The tower is due north of the plane on the same meridian, about 1.1 km away and inside
        // the 3 km warning. That gives QDM 0° and RB R0°.
        double d = metres(55.75, 37.60, 55.76, 37.60);
        assertTrue(MapRun.pins(), MapRun.pins().startsWith("TOWER◬ | QDM=◬0° | QDR=◬180° | RB=◬R0° | D=◬"
                + String.format(Locale.ROOT, "%.1f", d / 1000) + " |"));
        // 73: no pin; 74: the bearing line to it instead, in the obstacle colour.
        m.exe_Command(73);
        android.graphics.Bitmap b = MapRun.draw(m, "obst_no_pin");
        assertEquals("", MapRun.pins());
        // The sampled pixel is halfway between the plane and the tower. It is shifted by the map
        // view's window offset, because the bitmap covers the whole window, and moved 4 px east.
        android.graphics.Point p = m.mapView.getProjection().toPixels(new org.osmdroid.util.GeoPoint(55.755, 37.60), null);
        int[] at = new int[2];
        m.mapView.getLocationInWindow(at);
        p.offset(at[0] + 4, at[1]);
        // Without pin or line, the pixel's green channel is above 100. That rules out the obstacle
        // colour checked after command 74.
        assertTrue(Integer.toHexString(b.getPixel(p.x, p.y)), android.graphics.Color.green(b.getPixel(p.x, p.y)) > 100);
        m.exe_Command(74);
        b = MapRun.draw(m, "obst_line");
        int c = b.getPixel(p.x, p.y);
        assertTrue(Integer.toHexString(c), android.graphics.Color.red(c) > 200 && android.graphics.Color.green(c) < 60 && android.graphics.Color.blue(c) > 200);
    }

    @Test
    public void obstacleEastIsWarnedOfAtHighLatitudes() throws Exception {
        // At 60°N, 1000 m, warning within 3000 m: a mast 1.67 km east and a tower 2.23 km north, both 1500 m high.
        org.robolectric.Robolectric.buildActivity(ixsavio.base.IxsaVio.class).setup();
        android.database.sqlite.SQLiteDatabase db = MapRun.db("north");
        // At 60°N the mast is 0.030° of longitude away and the tower 0.020° of latitude. Counting
        // in degrees would put the tower nearer, but in metres the mast is nearer.
        double[] mast = MapRun.dest(60, 30, 1670, 90), tower = MapRun.dest(60, 30, 2230, 0);
        for (WP w : new WP[]{MapRun.wp("MAST", "OBST", mast[0], mast[1]), MapRun.wp("TOWER", "OBST", tower[0], tower[1])}) {
            w.H = 1500;
            load_Objects.add_WP_to_DB(db, w, -1);
        }
        db.close();
        gps_Map m = MapRun.openOffline("GPS_Map_Zoom", 11, "Sign_OBST_D", 3000f);
        // Two fixes moving north set the track to 0°.
        MapRun.fixOnly(m, 0, 59.9995, 30, 60, 0);
        MapRun.fixOnly(m, 1, 60, 30, 60, 0);
        m.exe_Command(44);
        MapRun.draw(m, "obst_east");
        // The mast is 1.67 km away against the tower's 2.23 km, so it must be listed first.
        assertTrue(MapRun.pins(), MapRun.pins().startsWith("MAST◬"));
    }

    @Test
    public void nearestAirportAndWaypointArePinnedAndTakeYouThere() throws Exception {
        gps_Map m = nearMap("near_AP_VPP_D", 10000f, "near_AP_VPP_H", 3000f, "near_WP_D", 10000f);
        MapRun.draw(m, "near_pins");
        assertEquals("UUXX=⊙18 | HOME✪? |", MapRun.pins());
        // A tap on the waypoint: course to it.
        ListView lv = m.findViewById(R.id.lv_GPS_ILS);
        // Row 1 is the waypoint and row 0 is the airport.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Fly_MK_zad");
        assertTrue(String.valueOf(Shadows.shadowOf(d).getTitle()).endsWith(": HOME"));
        MapRun.press(d, DialogInterface.BUTTON_NEGATIVE);
        // A tap on the airport: approach to its runway end 18.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        ROUTE ils = gps_Map.ils_Route;
        // The approach route must end exactly on runway end 18.
        assertEquals(0, ils.ppms.get(ils.ppms.size() - 1).GP.distanceTo(new org.osmdroid.util.GeoPoint(55.79, 37.60)));
    }
}
