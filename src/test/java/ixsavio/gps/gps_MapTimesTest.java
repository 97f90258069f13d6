package ixsavio.gps;

import static ixsavio.gps.MapRun.cell;
import static ixsavio.gps.MapRun.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ixsavio.base.IxsaVio;

/** Names the map makes from the time of a fix: the mark's point, the auto-saved track's file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class gps_MapTimesTest {

    private TimeZone zone;

    @Before
    public void moscow() {
        // The default zone is process-wide, so it is saved here and put back after each test.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
    }

    @After
    public void back() {
        TimeZone.setDefault(zone);
        MapRun.reset();
    }

    @Test
    public void markIsNamedWithTheTimeThePanelShows() throws Exception {
        // Local time (UTC+3): the fix of 22:13:22 UTC is 1:13:22.
        MapRun.startWeb("GPS_btn_Mark", true, "W_po_GP", true);
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 0, 0, 300);
        fix(m, 1, 55.0, 37.0, 0, 0, 300);
        fix(m, 2, 55.0, 37.0, 0, 0, 300);
        assertEquals("S: 1:13:22", m.tv_Time.getText().toString());
        MapRun.tap(m.iv_Mark);
        // The mark's name is the local HH:mm of the fix, the same time the panel shows.
        assertEquals("M-01:13", gps_Map.routes.get(0).ppms.get(0).Name);

        // UTC: the mark says 22:13, and the next fix still counts 100 m in 1 s (360 km/h).
        m.exe_Command(54);
        MapRun.tap(m.iv_Mark);
        assertEquals("M-22:13", gps_Map.routes.get(0).ppms.get(0).Name);
        // At 111194.9 m to the degree the step is 100 m, so one second at it rounds to 360 km/h.
        fix(m, 3, 55.0 + 100 / 111194.9, 37.0, 0, 0, 300);
        assertEquals("360", cell("GS").get("V"));
    }

    @Test
    public void autoStoppedTrackIsNamedAfterItsLastPoint() throws Exception {
        // Tracks start by themselves above 10 m/s and stop below it (track settings).
        MapRun.startWeb("track_Auto_W", 10);
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 20, 0, 300);
        fix(m, 1, 55.003, 37.0, 20, 0, 300);   // starts the track: point 1
        fix(m, 2, 55.006, 37.0, 20, 0, 300);   // 333 m on: point 2
        fix(m, 3, 55.0061, 37.0, 5, 0, 300);   // slow: the track stops and is saved
        // The track is saved behind the loading dialog; the file is only checked once that dialog
        // has closed.
        MapRun.waitWhile(() -> {
            android.app.DialogFragment f = (android.app.DialogFragment) m.getFragmentManager().findFragmentByTag("frag_Dialog_Load_Files");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        // Its last point is 22:13:22 UTC.
        String[] saved = new File(IxsaVio.pathIxsaVio + "Tracks").list((d, n) -> n.endsWith(".gpx"));
        assertEquals(1, saved.length);
        // The name is in UTC (22-13-22), not the local 1:13, and is taken from point 2, the last
        // one recorded.
        assertTrue(saved[0], saved[0].startsWith("2023-11-14T22-13-22"));
    }
}
