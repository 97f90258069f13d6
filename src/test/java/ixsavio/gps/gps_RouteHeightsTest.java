package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import ixsavio.pog.Sput;

/**
 * Heights of the route: terrain along the legs from the .pna grids, each leg's safe
 * altitudes, the flight profile. The grid (0.01° cells, 55–58°N, 36–41°E) is 150 m high, with a
 * valley of 90 m at 55.90–56.00°N 37.58–37.66°E (under leg A→B of MapRun.ABC) and a hill of
 * 1234 m at 56.60–56.70°N 38.30–38.50°E (under leg B→C, 41.6–52.6 km east of B).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_RouteHeightsTest {

    /**
     * Writes the ABC route over the relief grid as abc.gpx and opens it.
     */
    static gps_Route abcOverTerrain() throws Exception {
        return overTerrain("abc.gpx", MapRun.gpx(MapRun.ABC));
    }

    /**
     * Starts the app afresh, writes the grid and the route file, then opens that file on the route
     * screen.
     */
    static gps_Route overTerrain(String file, String route) throws Exception {
        MapRun.startWith();
        // 500 columns × 0.01° span 36–41°E and 300 rows × 0.01° span 55–58°N. The bounds are
        // strict, so a sample exactly on 55.90°N or 38.30°E reads 150.
        MapRun.pna("relief", 55.0, 36.0, 0.01, 500, 300, (lat, lon) ->
                lat > 55.90 && lat < 56.00 && lon > 37.58 && lon < 37.66 ? 90
                        : lat > 56.60 && lat < 56.70 && lon > 38.30 && lon < 38.50 ? 1234 : 150);
        MapRun.write("Routes/" + file, route);
        return MapRun.openRoute(file);
    }

    @Test
    public void terrainAlongTheLegsGivesEachLegsSafeAltitudes() throws Exception {
        gps_Route r = abcOverTerrain();
        MapRun.menu(r, R.id.menu_set_h_rel);
        AlertDialog d = MapRun.dialog(r, "frag_Dialog_get_Hrel");
        ((EditText) d.findViewById(R.id.et_dL)).setText("10");   // a strip 10 km wide
        ((Switch) d.findViewById(R.id.sw_Calc)).setChecked(true);
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);
        // The heights are worked out behind the load dialog, so the rows are read only after it
        // closes.
        MapRun.waitLoad(r, "frag_Dialog_Load_DB");

        // Terrain of A→B spans the valley floor (90 m) and the plain around it (150 m).
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).contains("\nTerrain 90 - 150 m\n"));
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).contains("\nTerrain 150 - 1234 m\n"));
        AlertDialog hbez = MapRun.dialog(r, "frag_Dialog_Route_Hbez");
        ((EditText) hbez.findViewById(R.id.et_t_min)).setText("15");
        // The safe altitudes are only checked after this dialog is accepted.
        MapRun.press(hbez, AlertDialog.BUTTON_POSITIVE);
        IxsaVioTest.screenshot(r, "route_hbez");

        // A→B flat at 200 km/h: 100 m over 150 m; by levels 600 m over it; 15 °C and 760 mm: no corrections.
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).contains("\nН мин. без. м-та = 250m."));
        // 750 = 150 + 600; the 250 above is 150 + 100.
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).contains("\nН мин. без. = 750m."));
        // B→C mountains (1234 m): 300 m over them; by levels 600 m.
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).contains("\nН мин. без. м-та = 1534m."));
        // 1834 = 1234 + 600; the 1534 above is 1234 + 300.
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).contains("\nН мин. без. = 1834m."));
    }

    /** Makes the flight profile with the picture and the table; gives what it starts. */
    static Intent profile(gps_Route r) throws Exception {
        MapRun.menu(r, R.id.menu_prof_fly);
        AlertDialog d = MapRun.dialog(r, "frag_Dialog_Prof_Fly");
        ((EditText) d.findViewById(R.id.et_Freq)).setText("3000");   // a sample every 3 km
        ((EditText) d.findViewById(R.id.et_dH)).setText("500");
        ((Switch) d.findViewById(R.id.sw_Prof_PNG)).setChecked(true);
        ((Switch) d.findViewById(R.id.sw_Prof_CSV)).setChecked(true);
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);
        MapRun.waitLoad(r, "frag_Dialog_Load_DB");
        // The screen starts the picture viewer itself. Its intent is the one this method returns.
        return Shadows.shadowOf(r).getNextStartedActivity();
    }

    @Test
    public void flightProfileWritesThePictureAndTableAndShowsThePicture() throws Exception {
        Intent sput = profile(abcOverTerrain());
        assertEquals(Sput.class.getName(), sput.getComponent().getClassName());
        assertEquals(IxsaVio.pathIxsaVio + "Routes/abc.png", sput.getStringExtra("fName"));
        File png = new File(IxsaVio.pathIxsaVio + "Routes/abc.png");
        // Keeps a copy of the picture beside the build output; REPLACE_EXISTING lets the test run
        // again over the last copy.
        new File("target").mkdirs();
        Files.copy(png.toPath(), new File("target/route_profile.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Rows: the point the leg starts at, metres from it, metres from the start, terrain height.
        // The route is cut in 5 km pieces (whole metres each) and each is sampled from its start every 3 km.
        List<String> csv = Files.readAllLines(new File(IxsaVio.pathIxsaVio + "Routes/abc(H).csv").toPath(), StandardCharsets.UTF_8);
        assertEquals("150", height(csv, "A", 0, 0));
        // 18000 is the 15 km piece's start plus one 3 km step; 0.162° north of A at 55.75°N is
        // past the valley's edge at 55.90°N.
        assertEquals("90", height(csv, "A", 18000, 18000));          // 55.912°N, in the valley
        // B's row starts the second leg: 100187 m is the length of A→B.
        assertEquals("150", height(csv, "B", 0, 100187));
        // 43000 is the 40 km piece plus one 3 km step, the first sample past the hill's western
        // edge at 41.6 km.
        assertEquals("1234", height(csv, "B", 43000, 143187));       // 38.32°E, on the hill
        // 100187 + 96690 = 196877, the whole route.
        assertEquals("150", height(csv, "C", 96690, 196877));        // the end of the route
    }

    @Test
    public void profileOfAFlightPlanTextRouteIsWrittenBesideIt() throws Exception {
        // 55°45' 37°37.2', 56°39' 37°37.2' and 56°39' 39°12' are A, B and C of ABC, so the
        // distances below match the gpx test.
        String fpl = "FPL\nWPT01   AAAA  N 55 45.00 E 037 37.20 1000\nWPT02   BBBB  N 56 39.00 E 037 37.20 1500\n"
                + "WPT03   CCCC  N 56 39.00 E 039 12.00 1500\nFPL\n";
        Intent sput = profile(overTerrain("vlg.txt", fpl));
        String routes = IxsaVio.pathIxsaVio + "Routes/";
        assertEquals(routes + "vlg.png", sput.getStringExtra("fName"));
        // Making the profile leaves the plan file byte for byte as written.
        assertEquals(fpl, new String(Files.readAllBytes(new File(routes + "vlg.txt").toPath()), StandardCharsets.UTF_8));
        // 0x89 is the first byte of the PNG signature.
        assertEquals((byte) 0x89, Files.readAllBytes(new File(routes + "vlg.png").toPath())[0]);
        List<String> csv = Files.readAllLines(new File(routes + "vlg(H).csv").toPath(), StandardCharsets.UTF_8);
        assertEquals("1234", height(csv, "BBBB", 43000, 143187));
    }

    /** The height of the profile row of that point at those distances from it and from the start (to 50 m: each 5 km piece measures in whole metres). */
    static String height(List<String> csv, String name, double fromPoint, double fromStart) {
        for (String l : csv) {
            String[] c = l.split(",");
            // 50 m of slack on both distances, as the javadoc says.
            if (c[0].equals(name) && Math.abs(Double.parseDouble(c[1]) - fromPoint) < 50
                    && Math.abs(Double.parseDouble(c[2]) - fromStart) < 50) return c[3];
        }
        // A miss returns text instead of failing here, so the caller's assertEquals prints every
        // row.
        return "no row " + name + " " + fromPoint + " " + fromStart + " in " + csv;
    }
}
