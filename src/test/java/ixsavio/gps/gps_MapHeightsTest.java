package ixsavio.gps;

import static ixsavio.gps.MapRun.cell;
import static ixsavio.gps.MapRun.fix;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** Heights on the map: the terrain under the aircraft, and the times table's heights in feet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class gps_MapHeightsTest {

    @After
    public void clearStatics() {
        // gps_Map keeps routes, panel cells and terrain in static fields, so each test clears them
        // after it runs.
        MapRun.reset();
    }


    @Test
    public void terrainIsReadOnlyInsideItsGrid() throws Exception {
        MapRun.startWeb();
        // A terrain grid of 10 × 10 cells of 0.01°, 55.0–55.1 N, 37.0–37.1 E, rows from the
        // north; cell (row r, column c) is 100·r + c metres high.
        try (RandomAccessFile f = new RandomAccessFile(IxsaVio.pathIxsaVio + "GPSMap/area.pna", "rw")) {
            // Header: counts of 10 and 10, the south-west corner 55.0 N 37.0 E, then the cell of
            // 0.01°. Heights follow as shorts, each row from the north.
            f.writeDouble(10);
            f.writeDouble(10);
            f.writeDouble(55.0);
            f.writeDouble(37.0);
            f.writeDouble(0.01);
            for (int r = 0; r < 10; r++)
                for (int c = 0; c < 10; c++) f.writeShort(100 * r + c);
        }
        gps_Map m = MapRun.openLocked();
        // The terrain loads in the background, so the test waits until the grid is in alt_dbs.
        MapRun.waitWhile(() -> gps_Map.alt_dbs == null || gps_Map.alt_dbs.isEmpty());
        // 55.055 N is row 4 from the north, 37.035 E column 3: 403 m under the aircraft.
        fix(m, 0, 55.055, 37.035, 0, 0, 900);
        fix(m, 1, 55.055, 37.035, 0, 0, 900);
        // 55.055 lies in 55.05–55.06, row 4 down from 55.1, and 37.035 lies in column 3, giving
        // 100 · 4 + 3 = 403.
        assertEquals("403", cell("H m").get("S"));
        // East of the grid, in its latitudes: no terrain.
        fix(m, 2, 55.055, 37.105, 0, 0, 900);
        assertEquals("---", cell("H m").get("S"));
        fix(m, 3, 55.055, 36.995, 0, 0, 900);
        assertEquals("---", cell("H m").get("S"));
    }

    @Test
    public void timesTableShowsHeightsInFeet() throws Exception {
        // Heights in feet, distances in km (the units settings).
        MapRun.startWeb("H", "1");
        File r = new File(IxsaVio.pathIxsaVio + "Routes/r.gpx");
        r.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(r)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx><rte><name>r</name>\n"
                    + "<rtept lat=\"55.1\" lon=\"37.0\"><name>A</name></rtept>\n"
                    + "<rtept lat=\"55.2\" lon=\"37.0\"><name>B</name></rtept>\n</rte></gpx>\n");
        }
        gps_Map m = MapRun.openLocked();
        m.exe_Command(4);
        AlertDialog picker = MapRun.dialog(m, "frag_Dialog_Pick_File");
        ListView lv = picker.findViewById(R.id.lv_PickFolder);
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if ("r.gpx".equals(((Map<?, ?>) lv.getAdapter().getItem(p)).get("text")))
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
        ShadowLooper.idleMainLooper();
        // Level at 1000 m = 3281 ft, 100 m/s north.
        for (int s = 0; s < 3; s++) fix(m, s, 55.0 + 0.0009 * s, 37.0, 100, 0, 1000);
        // 1000 m / 0.3048 = 3280.8 ft, rounded to 3281.
        assertEquals("3281", cell("H ft").get("V"));
        // The times table (the time-to-target cell, command 40), its last column twice tapped:
        // the height at each point.
        m.exe_Command(40);
        AlertDialog tt = MapRun.dialog(m, "frag_Dialog_TT");
        ListView rows = tt.findViewById(R.id.lv_TT);
        for (int i = 0; i < 2; i++) {
            // Row 0 is the header. Each tap on its last column moves the column on to its next
            // quantity.
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_TT_OVP).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("H ft", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("OVP"));
        // Every point row after the header shows the same 3281.
        for (int p = 1; p < rows.getAdapter().getCount(); p++)
            assertEquals("3281", ((Map<?, ?>) rows.getAdapter().getItem(p)).get("OVP"));
    }
}
