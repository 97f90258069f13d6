/*
 * Robolectric tests that drive the map screen's track features through its menu and file dialogs,
 * then check the track databases, the GPX files written, toasts and a rendered profile bitmap.
 * Every test calls MapRun.start first, writes any input track built by trk into Tracks before
 * opening the map, then feeds GPS fixes or menu commands and waits for the loading dialog before
 * reading results. Recording and viewing state live in the statics gps_Map.trk_cache and
 * gps_Map.trk_view, which clear() drops after each test through MapRun.reset. All input points
 * share the date 2023-11-14, so expected times and file names can be written out in full.
 */
package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** Tracks on the map: record, pause, stop, save, view, statistics, profile, delete, join. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_MapTrackTest {

    /** The map keeps its routes, tracks and databases in statics: none is left for the next test. */
    @After
    public void clear() {
        // JUnit runs this after every test even when it fails, so one failing test cannot change
        // what the next one sees.
        MapRun.reset();
    }

    /** Rows recorded so far in Tracks/cache.db. */
    static int rows() {
        // This needs trk_cache to be open, that is, a recording running; if it is null, the call
        // throws a NullPointerException. The try-with-resources closes the cursor.
        try (Cursor c = gps_Map.trk_cache.rawQuery("SELECT COUNT(*) FROM trk", null)) {
            // COUNT(*) always yields exactly one row, so the result of moveToFirst is not checked.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** A GPX track of points "lat lon time speed ele" (time as HH:mm:ss of 2023-11-14). */
    static String trk(String... points) {
        // All points go into one trkseg of one trk named t.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<gpx><trk><name>t</name><trkseg>\n");
        for (String p : points) {
            // Each point needs five space-separated fields; with fewer, s[4] throws
            // ArrayIndexOutOfBoundsException.
            String[] s = p.split(" ");
            // Fields are copied as text, so "55.75 37.62 22:13:20 100 1000" becomes lat 55.75,
            // time 2023-11-14T22:13:20Z, speed 100 and ele 1000, and course is always 0; the join
            // test relies on speed staying "120" rather than "120.0".
            sb.append("<trkpt lat=\"").append(s[0]).append("\" lon=\"").append(s[1]).append("\"><time>2023-11-14T")
                    .append(s[2]).append("Z</time><speed>").append(s[3]).append("</speed><course>0</course><ele>")
                    .append(s[4]).append("</ele></trkpt>\n");
        }
        return sb.append("</trkseg></trk></gpx>\n").toString();
    }

    /** Three points northbound 0.01° (1113.2 m) apart, 10 s apart, 1000-1200 m, 100, 90 and 120 m/s. */
    static final String[] THREE = {"55.75 37.62 22:13:20 100 1000", "55.76 37.62 22:13:30 90 1100",
            "55.77 37.62 22:13:40 120 1200"};

    /** Opens Tracks/<name> for viewing with the track menu and the file picker. */
    static void view(gps_Map m, String name) throws Exception {
        // The order matters: the menu opens the picker, pick chooses the file, and waitLoad
        // returns only once loading is done, so callers can read trk_view straight away.
        MapRun.menu(m, R.id.menu_trk_open);
        MapRun.pick(MapRun.dialog(m, "frag_Dialog_Pick_File"), name);
        MapRun.waitLoad(m, "frag_Dialog_Load_Files");
    }

    @Test
    public void recordedTrackIsSavedAsGpx() throws Exception {
        MapRun.start();
        gps_Map m = MapRun.map();
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        MapRun.fix(m, 55.755, 37.62, 100, 0, 1000);
        MapRun.menu(m, R.id.menu_trk_new);
        // Each fix is 556 m from the last point recorded, more than the 300 m step.
        for (double lat = 55.76; lat < 55.7701; lat += 0.005) MapRun.fix(m, lat, 37.62, 100, 0, 1000);
        // The three loop fixes plus 55.755, the fix current when recording began (the GPX below
        // holds it), make four rows.
        assertEquals(4, rows());
        MapRun.menu(m, R.id.menu_trk_save);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Pick_File");
        ((EditText) d.findViewById(R.id.et_Name_File)).setText("flight");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapRun.waitLoad(m, "frag_Dialog_Load_Files");
        String gpx = new String(Files.readAllBytes(new File(IxsaVio.pathIxsaVio + "Tracks/flight.gpx").toPath()),
                StandardCharsets.UTF_8);
        // Splitting on "<trkpt " yields one piece more than the number of points, hence the minus
        // one.
        assertEquals(4, gpx.split("<trkpt ").length - 1);
        assertTrue(gpx, gpx.contains("<trkpt lat=\"55.755\" lon=\"37.62\">"));
        assertTrue(gpx, gpx.contains("<trkpt lat=\"55.77\" lon=\"37.62\">"));
        assertTrue(gpx, gpx.contains("<time>2023-11-14T22:13:24Z</time>"));
        assertTrue(gpx, gpx.contains("<speed>100.0</speed>") && gpx.contains("<ele>1000</ele>"));
        // Saving ends the recording and drops its cache.
        assertNull(gps_Map.trk_cache);
        assertFalse(new File(IxsaVio.pathIxsaVio + "Tracks/cache.db").exists());
    }

    @Test
    public void pausedTrackRecordsNothing() throws Exception {
        MapRun.start();
        gps_Map m = MapRun.map();
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        MapRun.fix(m, 55.755, 37.62, 100, 0, 1000);
        MapRun.menu(m, R.id.menu_trk_new);
        MapRun.fix(m, 55.76, 37.62, 100, 0, 1000);
        MapRun.menu(m, R.id.menu_trk_pause);
        MapRun.fix(m, 55.765, 37.62, 100, 0, 1000);
        MapRun.fix(m, 55.77, 37.62, 100, 0, 1000);
        // 55.755 and 55.760 are in; the two fixes made during the pause add nothing.
        assertEquals(2, rows());
        MapRun.menu(m, R.id.menu_trk_pause);
        MapRun.fix(m, 55.775, 37.62, 100, 0, 1000);
        assertEquals(3, rows());
        // The row after the pause starts its segment at the last point recorded, 55.760°.
        try (Cursor c = gps_Map.trk_cache.rawQuery("SELECT last_Lat FROM trk ORDER BY _id DESC", null)) {
            c.moveToFirst();
            assertEquals(55.76, c.getDouble(0), 1e-9);
        }
    }

    @Test
    public void trackStoppedWithoutSavingIsGone() throws Exception {
        MapRun.start();
        gps_Map m = MapRun.map();
        MapRun.fix(m, 55.75, 37.62, 100, 0, 1000);
        MapRun.menu(m, R.id.menu_trk_new);
        MapRun.menu(m, R.id.menu_trk_stop);
        assertNull(gps_Map.trk_cache);
        assertFalse(new File(IxsaVio.pathIxsaVio + "Tracks/cache.db").exists());
        // Stopping offers no save dialog; the recording is simply dropped.
        assertNull(m.getFragmentManager().findFragmentByTag("frag_Dialog_Pick_File"));
        // A second stop finds nothing recording and only reports it in a toast.
        MapRun.menu(m, R.id.menu_trk_stop);
        assertEquals(m.getString(R.string.err_Not_Track_Write), MapRun.toast());
    }

    @Test
    public void automaticTrackStartsAndEndsWithTheSpeed() throws Exception {
        MapRun.start();
        gps_Map m = MapRun.map();
        MapRun.menu(m, R.id.menu_trk_auto);
        // Switching auto on reports its speed threshold, 10 m/s here.
        assertEquals(m.getString(R.string.track_Auto_On) + " 10" + m.getString(R.string.st_ms), MapRun.toast());
        MapRun.fix(m, 55.75, 37.62, 5, 0, 1000);
        MapRun.fix(m, 55.75, 37.62, 5, 0, 1000);
        // Fixes at 5 m/s stay below the threshold, so no recording database exists yet.
        assertNull(gps_Map.trk_cache);
        // Above 10 m/s the recording starts by itself.
        for (double lat = 55.755; lat < 55.7701; lat += 0.005) MapRun.fix(m, lat, 37.62, 50, 0, 1000);
        assertEquals(4, rows());
        // Below it again the track is saved, named after its last point (22:13:25 UTC).
        MapRun.fix(m, 55.7705, 37.62, 5, 0, 1000);
        MapRun.waitLoad(m, "frag_Dialog_Load_Files");
        // The colons of 22:13:25 become dashes in the file name.
        assertTrue(new File(IxsaVio.pathIxsaVio + "Tracks/2023-11-14T22-13-25.gpx").exists());
        MapRun.menu(m, R.id.menu_trk_auto);
        assertEquals(m.getString(R.string.track_Auto_Off), MapRun.toast());
        // Switching auto off stores 0 under track_Auto_W.
        assertEquals(0, IxsaVio.Options.getInt("track_Auto_W", -1));
    }

    @Test
    public void trackOpenedForViewIsShownAndClosed() throws Exception {
        MapRun.start();
        MapRun.write("Tracks/three.gpx", trk(THREE));
        // commit writes the option at once, before the map is created and reads it.
        IxsaVio.Options.edit().putBoolean("track_Open_Move", true).commit();
        gps_Map m = MapRun.map();
        view(m, "three.gpx");
        assertNotNull(gps_Map.trk_view);
        try (Cursor c = gps_Map.trk_view.rawQuery("SELECT Lat, last_Lat, W, H, UTC FROM trk", null)) {
            assertEquals(3, c.getCount());
            // Position 1 is the second point: Lat is its own 55.76, last_Lat the 55.75 of the
            // point before, and W the speed kept as the text "90".
            c.moveToPosition(1);
            assertEquals(55.76, c.getDouble(0), 1e-9);
            assertEquals(55.75, c.getDouble(1), 1e-9);
            assertEquals("90", c.getString(2));
            assertEquals("2023-11-14T22:13:30Z", c.getString(4));
        }
        // With track_Open_Move the map goes to the track start (command 85) and leaves the aircraft.
        assertEquals(55.75, gps_Map.cur_GP.getLatitude(), 1e-9);
        assertEquals(View.VISIBLE, m.iv_To.getVisibility());
        MapRun.picture(m, "m9b_track_view");
        MapRun.menu(m, R.id.menu_trk_clear);
        assertNull(gps_Map.trk_view);
        assertFalse(new File(IxsaVio.pathIxsaVio + "Tracks/view_trk.db").exists());
        // With no track viewed, the start command has nothing to go to and shows an error toast.
        MapRun.menu(m, R.id.menu_trk_start);
        assertEquals(m.getString(R.string.track_Error_View), MapRun.toast());
    }

    @Test
    public void trackStatisticsAddUpTheTrack() throws Exception {
        MapRun.start();
        MapRun.write("Tracks/three.gpx", trk(THREE));
        gps_Map m = MapRun.map();
        view(m, "three.gpx");
        MapRun.menu(m, R.id.menu_trk_info);
        String s = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(s, s.contains(m.getString(R.string.kolvo_Points_Track) + " 3\n"));
        assertTrue(s, s.contains(m.getString(R.string.stat_track_Begin) + " 14/11/2023 22:13:20\n"));
        // From 22:13:20 to 22:13:40 is 20 s.
        assertTrue(s, s.contains(m.getString(R.string.stat_track_Time) + " 0:00:20\n"));
        // Two legs of 1113 m (whole metres), the first point has none before it.
        assertTrue(s, s.contains(m.getString(R.string.stat_track_D_all) + " 2.226km\n"));
        assertTrue(s, s.contains(m.getString(R.string.stat_track_H_max) + " 1200m\n"));
        // The mean of 1000, 1100 and 1200 m is 1100 m.
        assertTrue(s, s.contains(m.getString(R.string.stat_track_H_mid) + " 1100m\n"));
        // 120 m/s is 432 km/h; the mean of 100, 90, 120 m/s is 103.3 m/s, 372 km/h.
        assertTrue(s, s.contains(m.getString(R.string.stat_track_V_max) + " 432km/h\n"));
        assertTrue(s, s.endsWith(m.getString(R.string.stat_track_V_mid) + " 372km/h"));
    }

    @Test
    public void oneFixTrackHasNoStatisticsNorProfile() throws Exception {
        MapRun.start();
        MapRun.write("Tracks/one.gpx", trk(THREE[0]));
        gps_Map m = MapRun.map();
        view(m, "one.gpx");
        MapRun.menu(m, R.id.menu_trk_info);
        // A single point has no leg, so statistics are refused with a toast instead of a dialog.
        assertEquals(m.getString(R.string.error_Lenght_Track), MapRun.toast());
        MapRun.menu(m, R.id.menu_trk_graf);
        MapRun.waitLoad(m, "frag_Dialog_Load_DB");
        assertEquals(m.getString(R.string.trk_Error_View), MapRun.toast());
        // No profile activity is started for the one-point track.
        assertNull(Shadows.shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void trackProfileIsDrawnAndShown() throws Exception {
        MapRun.start();
        MapRun.write("Tracks/three.gpx", trk(THREE));
        gps_Map m = MapRun.map();
        view(m, "three.gpx");
        MapRun.menu(m, R.id.menu_trk_graf);
        MapRun.waitLoad(m, "frag_Dialog_Load_DB");
        Intent i = Shadows.shadowOf(m).getNextStartedActivity();
        // The profile is shown by starting Sput, which gets the PNG path in the fName extra.
        assertEquals(ixsavio.pog.Sput.class.getName(), i.getComponent().getClassName());
        String png = IxsaVio.pathIxsaVio + "Tracks/view_trk.png";
        assertEquals(png, i.getStringExtra("fName"));
        byte[] bytes = Files.readAllBytes(new File(png).toPath());
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The profile image is 2000 × 1200 px.
        assertEquals(2000, b.getWidth());
        assertEquals(1200, b.getHeight());
        // Height 1000 → 1100 m (max 1200) runs from y 266.7 to 183.3 over the first half, speed
        // 100 → 90 m/s (max 120) from y 266.7 to 350: at x 500 they are at y 225 and 308.
        assertTrue(near(b, 500, 225, true));
        assertTrue(near(b, 500, 308, false));
        // At y 265 near x 500 there is no green, so the height line has risen from its start level
        // rather than running flat.
        assertFalse(near(b, 500, 265, true));
    }

    /** Whether a pixel within 2 px of (x, y) belongs to the green (height) or blue (speed) line
     *  drawn over the light blue ground: green above blue, or blue well above green. */
    static boolean near(Bitmap b, int x, int y, boolean green) {
        // Scans the 5 × 5 square around (x, y) with no bounds check, so x and y must be at least 2
        // px inside the image.
        for (int dx = -2; dx <= 2; dx++)
            for (int dy = -2; dy <= 2; dy++) {
                // getPixel returns ARGB; bits 8–15 hold green and bits 0–7 blue.
                int c = b.getPixel(x + dx, y + dy), g = (c >> 8) & 255, bl = c & 255;
                // The ground is light blue, so blue already exceeds green there; a blue line must
                // beat green by more than 60, while green beating blue by 30 is enough for the
                // height line.
                if (green ? g - bl > 30 : bl - g > 60) return true;
            }
        return false;
    }

    @Test
    public void chosenTrackFilesAreDeleted() throws Exception {
        MapRun.start();
        MapRun.write("Tracks/a.gpx", trk(THREE));
        MapRun.write("Tracks/b.gpx", trk(THREE));
        gps_Map m = MapRun.map();
        MapRun.menu(m, R.id.menu_trk_del);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Pick_File");
        MapRun.pick(d, "a.gpx");
        // MapRun.row gives the list row's data for a file; after picking, its image entry is 3.
        assertEquals(3, MapRun.row(d, "a.gpx").get("image"));
        d.findViewById(R.id.bt_Del_File).performClick();
        // Runs the work posted to the main looper so the deletion and its toast have happened
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(new File(IxsaVio.pathIxsaVio + "Tracks/a.gpx").exists());
        assertTrue(new File(IxsaVio.pathIxsaVio + "Tracks/b.gpx").exists());
        assertEquals(m.getString(R.string.st_Route_Del) + "\na.gpx - " + m.getString(R.string.st_Ok), MapRun.toast());
        // The deleted file's row is also gone from the picker list.
        assertNull(MapRun.row(d, "a.gpx"));
    }

    @Test
    public void joinedTracksMakeOneTrack() throws Exception {
        MapRun.start();
        // Points are split over two files so the joined track must keep a's two points before b's
        // one.
        MapRun.write("Tracks/a.gpx", trk(THREE[0], THREE[1]));
        MapRun.write("Tracks/b.gpx", trk(THREE[2]));
        gps_Map m = MapRun.map();
        MapRun.menu(m, R.id.menu_trk_concat);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Pick_File");
        MapRun.pick(d, "a.gpx");
        MapRun.pick(d, "b.gpx");
        ((EditText) d.findViewById(R.id.et_Name_File)).setText("all");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapRun.waitLoad(m, "frag_Dialog_Load_DB");
        File all = new File(IxsaVio.pathIxsaVio + "Tracks/all.gpx");
        String gpx = new String(Files.readAllBytes(all.toPath()), StandardCharsets.UTF_8);
        // The join keeps all three points, none dropped or repeated.
        assertEquals(3, gpx.split("<trkpt ").length - 1);
        assertTrue(gpx, gpx.indexOf("lat=\"55.75\"") < gpx.indexOf("lat=\"55.76\"")
                && gpx.indexOf("lat=\"55.76\"") < gpx.indexOf("lat=\"55.77\""));
        // The last point comes through with its time and with speed as the source text "120".
        assertTrue(gpx, gpx.contains("<time>2023-11-14T22:13:40Z</time>") && gpx.contains("<speed>120</speed>"));
        // Both source files are deleted once the join succeeds.
        assertFalse(new File(IxsaVio.pathIxsaVio + "Tracks/a.gpx").exists());
        assertFalse(new File(IxsaVio.pathIxsaVio + "Tracks/b.gpx").exists());
    }

    @Test
    public void joinStoppedByABadFileKeepsTheTracks() throws Exception {
        MapRun.start();
        MapRun.write("Tracks/a.gpx", trk(THREE));
        // This point has only a latitude, with no lon, time or other fields, which makes the join
        // fail.
        MapRun.write("Tracks/b.gpx", "<gpx><trk><trkseg><trkpt lat=\"55.8\"/></trkseg></trk></gpx>");
        gps_Map m = MapRun.map();
        MapRun.menu(m, R.id.menu_trk_concat);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Pick_File");
        MapRun.pick(d, "a.gpx");
        MapRun.pick(d, "b.gpx");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapRun.waitLoad(m, "frag_Dialog_Load_DB");
        assertEquals("error", MapRun.toast());
        // After the failure, both sources are still there.
        assertTrue(new File(IxsaVio.pathIxsaVio + "Tracks/a.gpx").exists());
        assertTrue(new File(IxsaVio.pathIxsaVio + "Tracks/b.gpx").exists());
        // No joined file is left under auto_Concat_track.gpx.
        assertFalse(new File(IxsaVio.pathIxsaVio + "Tracks/auto_Concat_track.gpx").exists());
    }
}
