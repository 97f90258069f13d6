/*
 * Tests that build small SQLite tile databases in a temporary folder and fill them with
 * solid-colour 256-pixel PNG tiles. Each database is opened with DBTileSource.createFromFile, and
 * the test checks the zoom range, the tile size and the bytes returned for each tile. Native
 * graphics mode lets Bitmap encode real PNG data.
 */
package org.osmdroid.tileprovider.tilesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The offline map reads its zoom range and tiles from an .mbtiles or .sqlitedb file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DBTileSourceTest {
    /**
     * Each test gets a fresh directory, so database files never carry over from one test to the
     * next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each colour gives different bytes, so an equal array shows which stored row was returned.
     */
    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads the stream to its end into one array, 4096 bytes at a time.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Runs the create statement, then the insert once per row with the row as bind arguments, and
     * closes the database before the source opens the file.
     */
    private File write(String name, String create, String insert, Object[][] rows) {
        File f = new File(tmp.getRoot(), name);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL(create);
        for (Object[] r : rows) db.execSQL(insert, r);
        db.close();
        return f;
    }

    @Test
    public void mbtilesHasTmsRowsAndThreeLevelsOfOverzoom() throws Exception {
        byte[] red = png(Color.RED), blue = png(Color.BLUE);
        // zoom 5, x 3, y 4 is TMS row 32 - 4 - 1 = 27
        File f = write("map.mbtiles", "CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)",
                "INSERT INTO tiles VALUES (?,?,?,?)", new Object[][]{{5, 3, 27, red}, {7, 10, 100, blue}});
        DBTileSource src = DBTileSource.createFromFile(f);
        assertEquals(5, src.getMinimumZoomLevel());
        // The highest stored zoom is 7, and three levels of overzoom are added above it, giving
        // 10.
        assertEquals(10, src.getMaximumZoomLevel());
        assertEquals(256, src.getTileSizePixels());
        assertArrayEquals(red, read(src.getInputStream(new MapTile(5, 3, 4))));
        // Zoom 7 has 128 rows, so TMS row 100 is requested as row 127 - 100 = 27.
        assertArrayEquals(blue, read(src.getInputStream(new MapTile(7, 10, 27))));
        // Row 27 at zoom 5 maps to TMS row 4, which is not stored, so the result is null.
        assertNull(src.getInputStream(new MapTile(5, 3, 27)));
        src.database.close();
    }

    @Test
    public void sqlitedbStoresZoomAsSeventeenLessZoom() throws Exception {
        byte[] green = png(Color.GREEN);
        // zoom 6 stored as 11, zoom 9 as 8
        File f = write("map.sqlitedb", "CREATE TABLE tiles (x INTEGER, y INTEGER, z INTEGER, s INTEGER, image BLOB)",
                "INSERT INTO tiles VALUES (?,?,?,0,?)", new Object[][]{{2, 5, 11, green}, {40, 41, 8, png(Color.BLACK)}});
        DBTileSource src = DBTileSource.createFromFile(f);
        assertEquals(6, src.getMinimumZoomLevel());
        // The highest zoom is 9 (stored as 8), plus three levels of overzoom, giving 12.
        assertEquals(12, src.getMaximumZoomLevel());
        assertArrayEquals(green, read(src.getInputStream(new MapTile(6, 2, 5))));
        // Here y is not flipped: only y 5 is stored at zoom 6, so y 6 gives null.
        assertNull(src.getInputStream(new MapTile(6, 2, 6)));
        src.database.close();
    }
}
