/*
 * Robolectric tests of what the back button does on the map activity and what its onPause shuts
 * down. flown builds a session in a fixed order: the base activity is set up first, then a
 * database is made and the map opened through MapRun, then come two fixes, commands 44 and 5 (and
 * 32 for a track) and four more fixes each 0.01° further north. leave confirms the exit and then
 * drives the pause through MapRun.controller, because Robolectric runs lifecycle steps only when
 * the controller asks. The checks read state that outlives the instance: gps_Map's static nav_dbs
 * and xron_time, IxsaVio.Options, the shadow LocationManager's listeners and GPX files under
 * IxsaVio.pathIxsaVio.
 */
package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import ixsavio.base.DBRun;
import ixsavio.base.IxsaVio;

/** Back on the map (frag_Dialog_Back) and leaving it: the shutdown in onPause. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_MapBackTest {

    /** A database and a route made here (5), then 4 fixes going north; with track, recorded (32) from the start. */
    private static gps_Map flown(boolean track, Object... settings) throws Exception {
        Robolectric.buildActivity(IxsaVio.class).setup();
        DBRun.makeDB("mine", "UUMO", 55.70, 37.50, null, 0, 0);
        gps_Map m = MapRun.openOffline(settings);
        MapRun.fixOnly(m, 0, 55.75, 37.60, 60, 0);
        MapRun.fixOnly(m, 1, 55.7505, 37.60, 60, 0);
        m.exe_Command(44);
        m.exe_Command(5);
        if (track) m.exe_Command(32);
        // s = 2..5 gives latitudes 55.7605, 55.7705, 55.7805 and 55.7905, so the last fix,
        // 55.7905, is the place later found saved as the map's latitude.
        for (int s = 2; s < 6; s++) MapRun.fixOnly(m, s, 55.7505 + (s - 1) * 0.01, 37.60, 60, 0);
        return m;
    }

    /** Back, then Exit in the question, then the pause that finishing brings. */
    private static void leave(gps_Map m) {
        m.onBackPressed();
        MapRun.press(MapRun.dialog(m, "frag_Dialog_Back"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        MapRun.controller.pause();
    }

    /**
     * True while the map itself is registered as a location listener with the shadow
     * LocationManager, that is, while it still asks for GPS updates.
     */
    private static boolean listening(gps_Map m) {
        return Shadows.shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().contains(m);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void leavingClosesTheDatabasesStopsTheGpsAndSavesTheRoute() throws Exception {
        gps_Map m = flown(false, "route_AutoSave", true);
        // The first database is held here because leaving sets nav_dbs to null, and after that
        // only this reference can show that it was closed.
        SQLiteDatabase db = gps_Map.nav_dbs.get(0);
        assertTrue(listening(m));
        leave(m);
        assertFalse(db.isOpen());
        assertNull(gps_Map.nav_dbs);
        assertFalse(listening(m));
        assertNull(gps_Map.xron_time);
        // The route is saved in Routes, named auto + its first and last points, and remembered.
        Set<String> last = IxsaVio.Options.getStringSet("last_Routes", null);
        assertEquals(1, last.size());
        File route = new File(last.iterator().next() + ".gpx");
        // The GPX file may appear only after onPause returns, so the test polls for it before it
        // stops and destroys the activity.
        MapRun.waitWhile(() -> !route.exists());
        MapRun.controller.stop().destroy();
        assertEquals(IxsaVio.pathIxsaVio + "Routes" + File.separator + "autoWPT_N55.8E37.6_WPT_N55.8E37.6.gpx", route.getPath());
        // 55.7505 is the fix at which command 5 made the route's point; the file text is passed as
        // the message so that a failure shows it.
        assertTrue(read(route), read(route).contains("lat=\"55.7505\" lon=\"37.6\""));
    }

    @Test
    public void leavingSavesTheTrackRecordedUnderItsLastTime() throws Exception {
        gps_Map m = flown(true);
        leave(m);
        File tracks = new File(IxsaVio.pathIxsaVio + "Tracks");
        MapRun.waitWhile(() -> tracks.list((d, n) -> n.endsWith(".gpx")).length < 1);
        MapRun.controller.stop().destroy();
        // The last point's time, 22:13:25, names it; it holds the start and the 4 points after.
        File[] trk = tracks.listFiles((d, n) -> n.endsWith(".gpx"));
        assertEquals(1, trk.length);
        assertEquals("2023-11-14T22-13-25.gpx", trk[0].getName());
        // Splitting on "<trkpt" yields one more piece than there are points, hence the minus one.
        assertEquals(5, read(trk[0]).split("<trkpt").length - 1);
    }

    @Test
    public void stayingKeepsEverythingRunning() throws Exception {
        gps_Map m = flown(false, "route_AutoSave", true);
        m.onBackPressed();
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Back");
        MapRun.press(d, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(m.isFinishing());
        // Another app comes up: only the map's place is kept.
        MapRun.controller.pause();
        assertTrue(gps_Map.nav_dbs.get(0).isOpen());
        assertTrue(listening(m));
        assertNull(IxsaVio.Options.getStringSet("last_Routes", null));
        // 55.7905 is the last of flown's fixes, so the saved place is where the plane was last,
        // not where the route began.
        assertEquals(55.7905f, IxsaVio.Options.getFloat("GPS_Map_Lat", 0), 1e-4);
    }

    @Test
    public void backInFullScreenOpensTheMenu() throws Exception {
        gps_Map m = MapRun.openOffline("cbp_GPS_FullScreen", true);
        m.onBackPressed();
        // The popup menu is shown through the main looper, so the looper is idled before the
        // latest menu is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The map's menu instead of the question: it holds the exit item.
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(ixsavio.base.R.id.menu_back));
        assertNull(m.getFragmentManager().findFragmentByTag("frag_Dialog_Back"));
    }
}
