package ixsavio.gps.dialogs;

import static ixsavio.gps.dialogs.TaskRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;
import ixsavio.pog.Sput;
import webstandin.WebRedirect;

/** Heights on the map: synchronise, actual QFE over terrain, the FL table, the weather cross-section, the route print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class HeightTest {

    @AfterClass
    public static void after() {
        spinnersBack();
    }

    @Test
    public void heightFieldTapSynchronisesTheShownHeight() throws Exception {
        start();
        gps_Map m = MapRun.map();
        fly(m, 55.75, 37.62, 80, 0, 1000);
        // The cell key is "H " with a trailing space.
        assertEquals("1000", MapRun.cell("H ").get("V"));
        // A tap on the height cell (grid cell 7) opens the sync; on GNSS the true height is typed.
        GridView gv = m.findViewById(R.id.gv_GPS);
        // Grid position 7 is the height cell; the call passes its view, its position and its id.
        gv.performItemClick(gv.getChildAt(7), 7, 7);
        // The wait and the looper run come before the dialog is looked up.
        Thread.sleep(150);
        ShadowLooper.idleMainLooper();
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Sync_H");
        type(d, R.id.et_dH, "1150");
        ok(d);
        assertEquals("1150", MapRun.cell("H ").get("V"));
        MapRun.fix(m, 55.7507, 37.62, 80, 0, 1020);
        // The 150 m offset (1150 - 1000) is kept for later positions: 1020 + 150 = 1170.
        assertEquals("1170", MapRun.cell("H ").get("V"));
    }

    /**
     * GPSMap/terrain.pna in the layout convert_ASC writes: ncols, nrows, lat and lon of the lower
     * left corner, cell size (doubles), then the heights (shorts) row by row from the north.
     */
    static void terrain() throws Exception {
        File f = new File(IxsaVio.pathIxsaVio + "GPSMap/terrain.pna");
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f))) {
            o.writeDouble(4);
            o.writeDouble(4);
            o.writeDouble(55.65);
            o.writeDouble(37.55);
            o.writeDouble(0.05);
            // Rows 55.85-55.80 ... 55.70-55.65; columns 37.55-37.60 ... 37.70-37.75.
            for (int row = 0; row < 4; row++)
                for (int col = 0; col < 4; col++) o.writeShort(100 * row + 10 * col + 5);
        }
    }

    @Test
    public void actualQfeWithTheTerrainUnderTheAircraft() throws Exception {
        start();
        terrain();
        gps_Map m = MapRun.map();
        // The terrain file is loaded before the aircraft is placed and the terrain button is used.
        MapRun.waitLoad(m, "frag_Dialog_Load_Objects");
        // GNSS height 1000 m; the altimeter set to 760 mm reads 1100 m.
        fly(m, 55.76, 37.62, 80, 0, 1000);
        MapRun.menu(m, R.id.menu_ras_qfe);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_QFE_Fakt");
        type(d, R.id.et_Hv, "1100");
        type(d, R.id.et_Pv, "760");
        // Terrain: no route, so the height under the aircraft (cell row 1, column 1: 115 m) at once.
        d.findViewById(R.id.bt_Terr).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("115", text(d, R.id.et_Ht));
        d.findViewById(R.id.bt_Calc).performClick();
        // Standard air at 1000 m: 281.65 K, 288.8 K at the altimeter's sea level (1100 m lower).
        // QNH = 760·(1 - 0.0065·100/288.8)^5.25588; QFE 115 m lower; at the threshold 281.65 + 885·0.0065 K = 14.25°C.
        double t = 288.15 - 6.5 + 1100 * 0.0065, n = 9.80665 / (287.05287 * 0.0065);
        // 100 m is the altimeter's excess over GNSS (1100 - 1000); 215 m adds the 115 m of
        // terrain.
        double qnh = 760 * Math.pow(1 - 0.0065 * 100 / t, n), qfe = 760 * Math.pow(1 - 0.0065 * 215 / t, n);
        // Locale.ROOT keeps the decimal point whatever the default locale is.
        assertEquals("To = +14.3°C (6.5°/1km)\nQNH = " + String.format(Locale.ROOT, "%.2f", qnh)
                + "\nQFE = " + String.format(Locale.ROOT, "%.2f", qfe), text(d, R.id.tv_Info));
    }

    @Test
    public void flFieldTapShowsTheFlightLevelTable() throws Exception {
        start();
        gps_Map m = MapRun.map();
        tap(m.findViewById(R.id.tv_FL));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Flight level table", Shadows.shadowOf(d).getTitle().toString());
        // FL·30.48 m to 50 m: FL70 2133.6 → 2150, FL80 2438.4 → 2450.
        assertTrue(Shadows.shadowOf(d).getMessage().toString()
                .contains("FL70  ( 0° - 179° ) - 2150м.\nFL80  (180°-359°) - 2450м.\n"));
    }

    /** Legacy graphics: native BitmapFactory.decodeFile needs java.io opened to Robolectric (not done by the build). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void crossSectionOfTheRouteIsDownloadedAndShown() throws Exception {
        WebRedirect.install();
        gps_Map m = FlyToPointTest.mapWithRoute("A 55.80 37.62", "B 56.40 38.50");
        MapRun.menu(m, R.id.menu_ras_razrez);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Razrez_GPS");
        // From the first route point to the last, at a typed height.
        assertEquals("55.800000", text(d, R.id.et_Lat1));
        assertEquals("38.500000", text(d, R.id.et_Lon2));
        type(d, R.id.et_H, "2500");
        ok(d);
        Intent i = Shadows.shadowOf(m).getNextStartedActivity();
        assertEquals(Sput.class.getName(), i.getComponent().getClassName());
        String url = i.getStringExtra("URL");
        // The route's first and last points appear in the URL, with heights and a starting value
        // of 0.
        assertTrue(url, url.contains("&lat1=55.8&lon1=37.62&alt1=0&name2=N56E39&lat2=56.4&lon2=38.5&alt2=0&hini=0&"));
        assertTrue(url, url.endsWith("&hl=2500"));
        Sput s = Robolectric.buildActivity(Sput.class, i).setup().get();
        MapRun.waitLoad(s, "frag_Dialog_Load_Files");
        File png = new File(IxsaVio.pathIxsaVio + "Weather/N56E38-N56E39.png");
        assertTrue(png.exists());
        assertNotNull(Sput.bmp);
        assertEquals(780, Sput.bmp.getWidth());
        assertEquals(480, Sput.bmp.getHeight());
    }

    @Test
    public void routePrintIsSavedNextToTheRouteAndShown() throws Exception {
        gps_Map m = FlyToPointTest.mapWithRoute("A 55.80 37.62", "B 55.90 37.62", "C 55.90 37.80");
        MapRun.menu(m, R.id.menu_shpp);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_ShPP");
        type(d, R.id.et_dX, "2");
        // The size text is read after a draw, once dX is 2, and before OK.
        MapRun.draw(m);
        String size = text(d, R.id.tv_Info);
        ok(d);
        MapRun.draw(m);
        // The picture frames the route and 2 km around it; it is written as r(P).png and opened.
        File png = new File(IxsaVio.pathIxsaVio + "Routes/r(P).png");
        assertTrue(png.exists());
        BufferedImage b = ImageIO.read(png);
        // The size the dialog showed must match the PNG that was written.
        assertEquals(size, "Size: " + b.getWidth() + "x" + b.getHeight());
        Intent i = Shadows.shadowOf(m).getNextStartedActivity();
        assertEquals(png.getPath(), i.getStringExtra("fName"));
        assertTrue(i.getBooleanExtra("offLine", false));
        int drawn = 0;
        // Every second pixel in each direction is sampled, with alpha masked off. More than 100
        // non-white samples means something was drawn, not a blank page.
        for (int x = 0; x < b.getWidth(); x += 2)
            for (int y = 0; y < b.getHeight(); y += 2) if ((b.getRGB(x, y) & 0xffffff) != 0xffffff) drawn++;
        assertTrue(drawn > 100);
    }
}
