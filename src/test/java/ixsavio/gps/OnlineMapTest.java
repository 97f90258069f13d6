package ixsavio.gps;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import webstandin.WebRedirect;
import webstandin.WebStandIn;

/** The moving map shows the tiles of its online map (OpenStreetMap, the program's default). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineMapTest {

    @Test
    public void mapShowsTheTileServersTiles() throws Exception {
        WebRedirect.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // osmdroid shows tiles from its storage cache
        Robolectric.buildActivity(IxsaVio.class).setup();
        gps_Map m = Robolectric.buildActivity(gps_Map.class).setup().get();

        double share = 0;
        // Tiles arrive asynchronously. This tries up to 100 times, 100 ms apart (about 10 s), and
        // stops as soon as 60% of the pixels match.
        for (int i = 0; i < 100 && share < 0.6; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            IxsaVioTest.screenshot(m, "online_map"); // lays the map out, draws it and asks for its tiles
            share = shareInTileColours(m.mapView, ImageIO.read(new File("target/online_map.png")));
        }
        // Most of the map has the colour the tile server gives the tile under it; the rest is
        // overlays, tile borders and labels.
        assertTrue("map area in the tiles' colours: " + share, share >= 0.6);
    }

    /** The share of the map's pixels on the screen that have the colour of the tile z/x/y under them (tiles/zoom_colours.txt). */
    private static double shareInTileColours(MapView map, BufferedImage screen) throws Exception {
        // Each line of the file reads "zoom colourA colourB", with the colours in hex RGB. There
        // must be a line for the map's zoom, or colour stays null.
        int z = map.getZoomLevel();
        int[] colour = null;
        for (String line : Files.readAllLines(new File(WebStandIn.DATA, "tiles/zoom_colours.txt").toPath())) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals(String.valueOf(z)))
                colour = new int[]{0xFF000000 | Integer.parseInt(f[1], 16), 0xFF000000 | Integer.parseInt(f[2], 16)};
        }
        // The screenshot covers the whole window, so map pixels are offset by the map's position
        // within it.
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // n = 2^z is the number of tiles along each side at zoom z.
        int n = 1 << z, samples = 0, same = 0;
        // Samples the centre of each 8×8 pixel cell.
        for (int y = 4; y < map.getHeight(); y += 8)
            for (int x = 4; x < map.getWidth(); x += 8) {
                IGeoPoint p = map.getProjection().fromPixels(x, y);
                double lat = Math.toRadians(p.getLatitude());
                // This is the standard web-mercator tile index. At z=1 (n=2), longitude 0 and
                // latitude 0 both give index 1.
                int tx = (int) Math.floor((p.getLongitude() + 180) / 360 * n);
                int ty = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
                samples++;
                // The tiles alternate like a checkerboard: the parity of tx+ty chooses the colour.
                if (screen.getRGB(at[0] + x, at[1] + y) == colour[(tx + ty) & 1]) same++;
            }
        return (double) same / samples;
    }
}
