package ixsavio.gps;

import static ixsavio.gps.MapRun.cell;
import static ixsavio.gps.MapRun.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** The aircraft's position from the GPS or the simulator, and how the map follows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class gps_MapPositionTest {

    /**
     * Runs after every test, so that position, route and other static state in gps_Map starts
     * fresh in the next test.
     */
    @After
    public void clearStatics() {
        MapRun.reset();
    }


    @Test
    public void gpsFixesPlaceTheAircraftAndFillThePanel() throws Exception {
        MapRun.startWeb("cbp_GPS_UTC", true);
        gps_Map m = MapRun.openLocked();
        // Four fixes a second apart, 50 m/s on track 30°, climbing 5 m/s from 1000 m.
        for (int s = 0; s < 4; s++)
            fix(m, s, 55 + 0.0004 * s, 37 + 0.0004 * s, 50, 30, 1000 + 5 * s);
        MapRun.pictureAfterTiles(m, "m9a_map_gps");

        assertEquals("030.0°", cell("TRK").get("V"));
        assertEquals("180", cell("GS km/h").get("V"));
        assertEquals("+5.0", cell("Vy").get("V"));
        assertEquals("1015", cell("H m").get("V"));
        assertEquals("N55.001200° E37.001200° ", m.tv_Info.getText().toString());
        // T0 + 3 s = 22:13:23 UTC, from the GPS ("S:").
        assertEquals("S: 22:13:23", m.tv_Time.getText().toString());
        // Track up: the map is turned by -30°, and the aircraft sits on the grid's centre,
        // halfway across and 67 % down the map.
        assertEquals(-30f, m.mapView.getMapOrientation(), 0.01);
        Point p = MapRun.onScreen(m, gps_Map.cur_GP);
        assertEquals(m.mapView.getWidth() / 2, p.x, 3);
        assertEquals(m.mapView.getHeight() * 0.67, p.y, 3);
    }

    @Test
    public void gpsOffShowsTheAlertThatOpensTheLocationSettings() throws Exception {
        MapRun.startWeb();
        // The provider is switched off before open(), so the alert appears as the map starts.
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps_Map m = MapRun.open();
        AlertDialog a = MapRun.shown(m.getString(R.string.GPS_No_Aviailable));
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(m).getNextStartedActivity().getAction());
    }

    @Test
    public void simulatorFliesTheHeadingSpeedAndClimbSet() throws Exception {
        MapRun.startWeb("GPS_Map_Lat", 55f, "GPS_Map_Lon", 37f);
        gps_Map m = MapRun.openLocked();
        m.exe_Command(31);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Sim");
        // Step 10: heading +10° nine times, speed +10 km/h, then climb mode and +10 m/s.
        for (int i = 0; i < 9; i++) d.findViewById(R.id.bt_K_p).performClick();
        d.findViewById(R.id.bt_W_p).performClick();
        d.findViewById(R.id.tv_H).performClick();
        d.findViewById(R.id.bt_H_p).performClick();
        d.<android.widget.Switch>findViewById(R.id.sw_Sim).setChecked(true);
        for (int s = 0; s < 10; s++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            MapRun.draw(m);
        }
        // 50 + 10/3.6 = 52.78 m/s due east for the ticks that ran.
        double flown = new GeoPoint(55.0, 37.0).distanceTo(gps_Map.cur_GP);
        // The number of ticks that ran is not fixed, so it is recovered from the distance, e.g. 9
        // ticks ≈ 475 m, and then only bounded.
        long ticks = Math.round(flown / 52.7778);
        assertTrue("ticks " + ticks, ticks >= 8 && ticks <= 10);
        assertEquals(52.7778 * ticks, flown, 2);
        assertEquals(90, new GeoPoint(55.0, 37.0).bearingTo(gps_Map.cur_GP), 0.1);
        assertEquals("090.0°", cell("TRK").get("V"));
        assertEquals("190", cell("GS km/h").get("V"));
        // The altitude is checked against the same tick count as the distance.
        assertEquals(String.valueOf(1500 + 10 * ticks), cell("H m").get("V"));
        assertEquals("+10.0", cell("Vy").get("V"));
        MapRun.pictureAfterTiles(m, "m9a_map_sim");
    }

    @Test
    public void simulatorBankTurnsAtTheRateOfTheBank() throws Exception {
        MapRun.startWeb("GPS_Map_Lat", 55f, "GPS_Map_Lon", 37f);
        gps_Map m = MapRun.openLocked();
        m.exe_Command(31);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Sim");
        // Bank mode, 45° right at 50 m/s: R = 50²/(g·tan 45°) = 254.93 m, 11.237°/s.
        d.findViewById(R.id.tv_K).performClick();
        for (int i = 0; i < 4; i++) d.findViewById(R.id.bt_K_p).performClick();
        d.findViewById(R.id.bt_1).performClick();
        for (int i = 0; i < 5; i++) d.findViewById(R.id.bt_K_p).performClick();
        // The bank is checked before the simulator starts, so the turn rate below rests on exactly
        // 45°.
        assertEquals(45f, m.f_d_Sim.Kren, 0.01);
        d.<android.widget.Switch>findViewById(R.id.sw_Sim).setChecked(true);
        // Elapsed time is taken from the simulator's own fix times rather than the eight idles.
        // The rate is g · tan 45° / 50 = 0.1961 rad/s = 11.237°/s.
        long t0 = gps_Map.simLoc.getTime();
        for (int s = 0; s < 8; s++) ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        double sec = (gps_Map.simLoc.getTime() - t0) / 1000.0;
        assertEquals(F360(11.237 * sec), m.f_d_Sim.IK, 0.05);
        // On the circle: its centre lies 254.93 m east of the start (a right turn from north).
        GeoPoint c = new GeoPoint(55.0, 37.0).destinationPoint(254.93, 90f);
        assertEquals(254.93, c.distanceTo(gps_Map.cur_GP), 2);
    }

    private static double F360(double a) {
        // Java's % keeps the sign of the dividend: −30 % 360 is −30. Adding 360 and taking % again
        // gives 330, and values already in 0..360 stay as they are.
        return ((a % 360) + 360) % 360;
    }

    @Test
    public void dragUnlocksTheMapAndThePositionButtonLocksItAgain() throws Exception {
        MapRun.startWeb();
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 0, 0, 200);
        fix(m, 1, 55.0, 37.0, 0, 0, 200);
        MapRun.drag(m, 200, 300, 100, 150);
        assertEquals(View.VISIBLE, m.iv_To.getVisibility());
        assertEquals(m.getString(R.string.GPS_No_Privyaz), MapRun.toast());
        // A fix while unlocked does not move the map.
        GeoPoint shown = new GeoPoint((GeoPoint) m.mapView.getMapCenter());
        fix(m, 2, 55.01, 37.0, 0, 0, 200);
        assertEquals(0, shown.distanceTo(m.mapView.getMapCenter()), 1);
        MapRun.tap(m.iv_To);
        assertEquals(View.INVISIBLE, m.iv_To.getVisibility());
        // After locking again, the newest fix at 55.01 takes the aircraft's place on the screen.
        Point p = MapRun.onScreen(m, new GeoPoint(55.01, 37.0));
        assertEquals(m.mapView.getWidth() / 2, p.x, 3);
        assertEquals(m.mapView.getHeight() * 0.67, p.y, 3);
    }

    @Test
    public void compassTurnsTheMapNorthUpAndBack() throws Exception {
        MapRun.startWeb();
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 60, 120, 300);
        fix(m, 1, 55.0, 37.001, 60, 120, 300);
        assertEquals(-120f, m.mapView.getMapOrientation(), 0.01);
        MapRun.tap(m.iv_Compas);
        assertEquals(0f, m.mapView.getMapOrientation(), 0.01);
        // While the map is north up, a new fix does not turn it back to the track.
        fix(m, 2, 55.0, 37.002, 60, 120, 300);
        assertEquals(0f, m.mapView.getMapOrientation(), 0.01);
        MapRun.tap(m.iv_Compas);
        assertEquals(-120f, m.mapView.getMapOrientation(), 0.01);
    }

    @Test
    public void zoomButtonsAndTheScaleLabel() throws Exception {
        MapRun.startWeb("GPS_Map_Zoom", 10);
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 0, 0, 300);
        fix(m, 1, 55.0, 37.0, 0, 0, 300);
        MapRun.tap(m.iv_In);
        assertEquals(11, m.mapView.getZoomLevel());
        MapRun.tap(m.iv_Out);
        MapRun.tap(m.iv_Out);
        assertEquals(9, m.mapView.getZoomLevel());
        // The scale label shows the distance from the aircraft to the top edge along its meridian
        // (after the next fixes have put the aircraft back on its place).
        fix(m, 2, 55.0, 37.0, 0, 0, 300);
        fix(m, 3, 55.0, 37.0, 0, 0, 300);
        // Track 0 keeps the map north up, so the top-centre pixel lies on the aircraft's meridian.
        double top = ((GeoPoint) m.mapView.getProjection().fromPixels(m.mapView.getWidth() / 2, 0)).getLatitude();
        double km = new GeoPoint(top, 37.0).distanceTo(new GeoPoint(55.0, 37.0)) / 1000;
        String scale = m.tv_Scale.getText().toString();
        assertTrue(scale, scale.endsWith("km"));
        // Allows 1.5 km for the label's whole kilometres and for pixel placement.
        assertEquals(km, Integer.parseInt(scale.replace("km", "")), 1.5);
        // Long tap: the OSM zoom level instead (command 100); tap: auto zoom (99) marks it "(A)".
        m.tv_Scale.performLongClick();
        MapRun.draw(m);
        assertEquals("Z-9", m.tv_Scale.getText().toString());
        MapRun.tap(m.tv_Scale);
        MapRun.draw(m);
        assertEquals("Z-9(A)", m.tv_Scale.getText().toString());
        assertTrue(IxsaVio.Options.getBoolean("auto_Zoom_Map", false));
    }

    @Test
    public void autoZoomBringsTheNextPointOntoTheScreen() throws Exception {
        MapRun.startWeb("GPS_Map_Zoom", 14);
        // A lies 0.2° ≈ 22.3 km due north of the first fix.
        gps_MapPanelTest.route("r.gpx", "A 55.2 37.0");
        gps_Map m = MapRun.openLocked();
        gps_MapPanelTest.loadRoute(m, "r.gpx");
        MapRun.tap(m.tv_Scale);
        // A, 22 km ahead, is off the screen at zoom 14; each fix zooms out one step until it shows.
        GeoPoint a = new GeoPoint(55.2, 37.0);
        for (int s = 0; s < 12; s++) fix(m, s, 55.0 + 0.0009 * s, 37.0, 100, 0, 1000);
        Point p = MapRun.onScreen(m, a);
        assertTrue(m.mapView.getZoomLevel() + " " + p, m.mapView.getZoomLevel() < 14
                && p.x >= 0 && p.x < m.mapView.getWidth() && p.y >= 0 && p.y < m.mapView.getHeight());
        // one step in would not show A with half the screen's distance and one fix's flight beyond it
        int z = m.mapView.getZoomLevel();
        GeoPoint beyond = a.destinationPoint(gps_Map.dist_Scr / 2. + 100, 0);
        m.mapView.getController().setZoom(z + 1);
        MapRun.draw(m);
        Point q = MapRun.onScreen(m, beyond);
        assertTrue("at zoom " + (z + 1) + " " + q, q.y < 0);
    }

    @Test
    public void magneticVariationComesFromTheTableFile() throws Exception {
        MapRun.startWeb("sw_Type_Kurs", 1);
        // magvar.pnt: step 1 per degree, then hundredths of a degree per cell of the whole globe;
        // (55 N, 37 E) is cell (55+90)·360 + (37+180) = 52417, read at byte 1 + 2·52417.
        try (RandomAccessFile f = new RandomAccessFile(IxsaVio.pathIxsaVio + "magvar.pnt", "rw")) {
            // The file is one step byte followed by a two-byte value for each of 181 · 361 cells.
            // setLength fills the file with zeros, so every other cell reads 0.
            f.setLength(1 + 2 * 181 * 361);
            f.writeByte(1);
            f.seek(1 + 2 * 52417);
            // writeShort stores the high byte first. 1234 hundredths is 12.34°, shown as "+12.3°".
            f.writeShort(1234);
        }
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 50, 30, 300);
        fix(m, 1, 55.0004, 37.0004, 50, 30, 300);
        assertEquals("+12.3°", m.tv_dM.getText().toString());
        // The panel's track is magnetic: 30 − 12.34 = 17.66°.
        assertEquals("017.7°", cell("TRK").get("V"));
    }

    @Test
    public void withoutTheTableFileTheModelIsUsedAndTheAlertSaysSo() throws Exception {
        MapRun.startWeb("sw_Type_Kurs", 1, "check_file_dM", true);
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 50, 30, 300);
        fix(m, 1, 55.0004, 37.0004, 50, 30, 300);
        MapRun.shown(m.getString(R.string.dM_No_File));
        // Near Moscow the variation is about 12° east in the 2020s.
        assertTrue("dM " + gps_Map.dM, gps_Map.dM > 10 && gps_Map.dM < 14);
    }
}
