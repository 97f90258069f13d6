/*
 * Checks the map screen's tile sources under Robolectric: online charts, an offline .mbtiles file,
 * the offline switch, area caches and the ellipsoidal-grid source. Each test calls
 * MapRun.startWeb, opens a locked map, picks a source through the map-list dialog or the file
 * picker, and sends fixes at one point so the map centres there. It then polls screen pixels until
 * the expected tile colour shows. The static helpers work out tile indices and corner points in
 * the spherical and the ellipsoidal Mercator grids, so expected colours and cache contents come
 * from the grids, not from the app. The cache tests read back the tile folder and the SQLite files
 * the app wrote and compare them with the tile set the grid gives.
 */
package ixsavio.gps;

import static ixsavio.gps.MapRun.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.DBTileProvider;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** The map sources, online and offline, and the tile cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class gps_MapSourcesTest {

    @After
    public void clearStatics() {
        // Runs after every test, so the next test does not start from the statics this one left
        // behind.
        MapRun.reset();
    }


    /** The stand-in's tile colours (stubs/web/data/tiles/zoom_colours.txt): x+y even, odd. */
    static int standIn(int z, int x, int y) throws Exception {
        // Each usable line reads "zoom evenColour oddColour" in hex, and lines starting with '#'
        // are skipped.
        for (String l : java.nio.file.Files.readAllLines(new File("stubs/web/data/tiles/zoom_colours.txt").toPath())) {
            String[] f = l.trim().split("\\s+");
            if (!l.startsWith("#") && f.length == 3 && Integer.parseInt(f[0]) == z)
                return 0xFF000000 | Integer.parseInt(f[1 + ((x + y) & 1)], 16);
        }
        // Reached only when no line has this zoom, so the test fails here instead of comparing
        // against 0.
        throw new AssertionError("no colour for zoom " + z);
    }

    /** Web Mercator tile of a point: {x, y}. */
    static int[] tile(double lat, double lon, int z) {
        // n = 2^z tiles on each axis. x grows linearly with longitude, and y comes from the
        // Mercator formula ln(tan φ + sec φ), with row 0 at the north edge. Example, 55.2 N 37.3 E
        // at z 9: x = 217.3/360·512 ≈ 309.05, so 309, and y ≈ 161.4, so 161.
        double n = 1 << z, r = Math.toRadians(lat);
        return new int[]{(int) Math.floor((lon + 180) / 360 * n),
                (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n)};
    }

    /** The point shown at pixel (px, py) of Web Mercator tile z/x/y. */
    static GeoPoint inTile(int z, int x, int y, double px, double py) {
        // Inverse of tile(): the pixel offset becomes a fraction of a 256-pixel tile, and the
        // latitude is atan(sinh(π(1 − 2ty/n))). Callers use pixel (40, 40), which is inside the
        // tile and clear of its edges.
        double n = 1 << z, tx = x + px / 256, ty = y + py / 256;
        return new GeoPoint(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * ty / n)))), tx / n * 360 - 180);
    }

    /** The map view drawn into a bitmap, as the screen shows it (its parent undoes its scroll). */
    static Bitmap shot(gps_Map m) {
        Bitmap b = Bitmap.createBitmap(m.mapView.getWidth(), m.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Shifting by the negative scroll puts the visible area at the bitmap's origin, so
        // onScreen pixel coordinates index the bitmap directly.
        c.translate(-m.mapView.getScrollX(), -m.mapView.getScrollY());
        m.mapView.draw(c);
        return b;
    }

    static boolean near(int c1, int c2, int tol) {
        // Only RGB is compared, each channel within tol, and alpha is ignored. A tol of 0 asks for
        // the exact colour.
        return Math.abs(Color.red(c1) - Color.red(c2)) <= tol && Math.abs(Color.green(c1) - Color.green(c2)) <= tol
                && Math.abs(Color.blue(c1) - Color.blue(c2)) <= tol;
    }

    /** Draws the map while its tiles arrive, until the pixel where gp shows has that colour; returns the pixel. */
    static int colourAt(gps_Map m, GeoPoint gp, int want, int tol) throws Exception {
        // The screen point is found once, so the map must already be centred before polling
        // starts.
        Point p = MapRun.onScreen(m, gp);
        int c = 0;
        // At most 40 draws with 150 ms idle between them. The last pixel is returned even when it
        // never matched, so the caller makes the decision.
        for (int i = 0; i < 40; i++) {
            c = shot(m).getPixel(p.x, p.y);
            if (near(c, want, tol)) break;
            MapRun.idle(150);
        }
        return c;
    }

    /** Chooses a map by its name in the map list (command 27), group and row as the list shows them. */
    static void chooseMap(gps_Map m, int group, String name) {
        m.exe_Command(27);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Set_Map");
        // The dialog's view is the expandable list itself.
        ExpandableListView elv = (ExpandableListView) Shadows.shadowOf(d).getView();
        elv.expandGroup(group);
        int child = -1;
        for (int c = 0; c < elv.getExpandableListAdapter().getChildrenCount(group); c++)
            if (name.equals(((java.util.Map<?, ?>) elv.getExpandableListAdapter().getChild(group, c)).get("M"))) child = c;
        assertTrue(name, child >= 0);
        // The flat position counts one row per group header before this group plus its own header.
        // This holds only while no earlier group is expanded. Example: group 2, child 0 gives
        // position 3.
        elv.performItemClick(null, group + 1 + child, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chosenChartShowsItsTilesUnderTheAircraft() throws Exception {
        MapRun.startWeb("GPS_Map_Zoom", 9);
        gps_Map m = MapRun.openLocked();
        // IxsaVio reads the chart links from the links file at start.
        MapRun.waitWhile(() -> IxsaVio.Options.getString("link_Hi", "").isEmpty());
        chooseMap(m, 0, "SkyVector_Hi");
        assertEquals("SkyVector_Hi", gps_Map.nameMap);
        // Checks that the chosen source builds its tile address from zoom, x and y with a .jpg
        // suffix, here for tile 9/309/159.
        assertEquals("https://t.skyvector.com/ixsavio/hi/2501/9/309/159.jpg",
                ((org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase) m.mapView.getTileProvider().getTileSource())
                        .getTileURLString(new MapTile(9, 309, 159)));
        fix(m, 0, 55.2, 37.3, 0, 0, 300);
        fix(m, 1, 55.2, 37.3, 0, 0, 300);
        int[] t = tile(55.2, 37.3, 9);
        // Allows 12 per channel here. The .mbtiles and offline checks below require exact colours.
        int c = colourAt(m, inTile(9, t[0], t[1], 40, 40), standIn(9, t[0], t[1]), 12);
        assertTrue(Integer.toHexString(c), near(c, standIn(9, t[0], t[1]), 12));
        MapRun.pictureAfterTiles(m, "m9a_map_skyvector");
    }

    /** An .mbtiles file of one colour per zoom, tiles 6..10 around the point. */
    static File mbtiles(String path, double lat, double lon, int color) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        // Has only the tiles table that the provider reads, with no metadata table.
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One PNG is encoded once, and the same bytes are stored for every tile.
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int z = 6; z <= 10; z++) {
            int[] t = tile(lat, lon, z);
            // 5 × 5 tiles around the point for each of zooms 6..10, 125 rows in all.
            for (int dx = -2; dx <= 2; dx++)
                for (int dy = -2; dy <= 2; dy++)
                    db.execSQL("INSERT INTO tiles VALUES (?,?,?,?)",
                            new Object[]{z, t[0] + dx, (1 << z) - 1 - (t[1] + dy), png.toByteArray()});
        }
        db.close();
        return f;
    }

    @Test
    public void offlineMapFromAnMbtilesFile() throws Exception {
        MapRun.startWeb("GPS_Map_Zoom", 9);
        mbtiles(IxsaVio.pathIxsaVio + "GPSMap/Maps/area.mbtiles", 55.2, 37.3, 0xFF3060A0);
        gps_Map m = MapRun.openLocked();
        // The last group of the map list opens the file picker at the maps folder.
        m.exe_Command(27);
        ExpandableListView elv = (ExpandableListView) Shadows.shadowOf(MapRun.dialog(m, "frag_Dialog_Set_Map")).getView();
        // With every group collapsed, flat position 4 is the fifth group's header row.
        elv.performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        AlertDialog picker = MapRun.dialog(m, "frag_Dialog_Pick_File");
        android.widget.ListView lv = picker.findViewById(R.id.lv_PickFolder);
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if ("area.mbtiles".equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(p)).get("text")))
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
        ShadowLooper.idleMainLooper();
        // Picking the file swaps the map's provider for a DBTileProvider, and gps_Map.nameMap then
        // holds the file's full path.
        assertTrue(m.mapView.getTileProvider() instanceof DBTileProvider);
        assertEquals(IxsaVio.pathIxsaVio + "GPSMap/Maps/area.mbtiles", gps_Map.nameMap);
        fix(m, 0, 55.2, 37.3, 0, 0, 300);
        fix(m, 1, 55.2, 37.3, 0, 0, 300);
        // PNG is lossless, so the colour must match exactly.
        int c = colourAt(m, new GeoPoint(55.2, 37.3), 0xFF3060A0, 0);
        assertEquals(Integer.toHexString(0xFF3060A0), Integer.toHexString(c));
        MapRun.pictureAfterTiles(m, "m9a_map_mbtiles");
    }

    @Test
    public void offlineSwitchStopsTileDownloadsUntilSwitchedBack() throws Exception {
        // Command 68 has no menu item: here it is bound to a double tap on the scale label.
        MapRun.startWeb("GPS_Map_Zoom", 9, "control_double16", 68);
        gps_Map m = MapRun.openLocked();
        MapRun.doubleTap(m.tv_Scale);
        assertTrue(IxsaVio.Options.getBoolean("cbp_GPS_Offline", false));
        assertEquals(m.getString(R.string.cbp_GPS_Offline_On), MapRun.toast());
        assertFalse(m.mapView.useDataConnection());
        fix(m, 0, 55.2, 37.3, 0, 0, 300);
        fix(m, 1, 55.2, 37.3, 0, 0, 300);
        int[] t = tile(55.2, 37.3, 9);
        GeoPoint in = inTile(9, t[0], t[1], 40, 40);
        // While offline, polling runs all 40 rounds and must never reach the tile colour.
        int c = colourAt(m, in, standIn(9, t[0], t[1]), 0);
        assertFalse(near(c, standIn(9, t[0], t[1]), 0));
        // No tile z9 of this position may be held by the provider either.
        assertNull(m.mapView.getTileProvider().getMapTile(new MapTile(9, t[0], t[1])));
        MapRun.doubleTap(m.tv_Scale);
        assertTrue(m.mapView.useDataConnection());
        // After switching back, the same pixel must reach the exact colour.
        assertEquals(standIn(9, t[0], t[1]), colourAt(m, in, standIn(9, t[0], t[1]), 0));
    }

    /** Fills in the cache dialog: the area, zooms 6 to 8, and the outputs. */
    static void createCache(gps_Map m, boolean folder, boolean rmap, boolean mbtiles) {
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_create_cache);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Create_Cache");
        ((android.widget.EditText) d.findViewById(R.id.et_min_Lat)).setText("55.0");
        ((android.widget.EditText) d.findViewById(R.id.et_max_Lat)).setText("56.0");
        ((android.widget.EditText) d.findViewById(R.id.et_min_Lon)).setText("37.0");
        ((android.widget.EditText) d.findViewById(R.id.et_max_Lon)).setText("38.0");
        ((Spinner) d.findViewById(R.id.sp_Z_1)).setSelection(8);
        ((Spinner) d.findViewById(R.id.sp_Z_2)).setSelection(6);
        ((Switch) d.findViewById(R.id.sw_Cache)).setChecked(folder);
        ((Switch) d.findViewById(R.id.sw_RMap)).setChecked(rmap);
        ((Switch) d.findViewById(R.id.sw_MBTiles)).setChecked(mbtiles);
        // Clicking the positive button starts the cache job, and idling runs what it posted to the
        // main looper.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void waitLoad(gps_Map m) throws InterruptedException {
        MapRun.waitWhile(() -> {
            android.app.DialogFragment f = (android.app.DialogFragment) m.getFragmentManager().findFragmentByTag("frag_Dialog_Load_DB");
            // Keeps waiting only while the loading dialog exists and is showing. It returns at
            // once if the dialog is absent.
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
    }

    @Test
    public void cacheOfAnAreaGoesToTheTileFolderAnMbtilesAndAnRMapFile() throws Exception {
        MapRun.startWeb();
        gps_Map m = MapRun.openLocked();
        createCache(m, true, true, true);
        waitLoad(m);
        assertEquals(m.getString(R.string.st_Ok), MapRun.toast());
        // Zooms 6..8 of 55–56 N, 37–38 E: tiles by the Web Mercator grid.
        Set<String> want = new HashSet<>();
        for (int z = 6; z <= 8; z++) {
            // Tile y grows southward, so the north-west corner (56 N, 37 E) gives the smallest x
            // and y and the south-east corner (55 N, 38 E) the largest. Example, z 6: x runs from
            // floor(217/360·64) = 38 to floor(218/360·64) = 38, a single column.
            int[] nw = tile(56.0, 37.0, z), se = tile(55.0, 38.0, z);
            for (int x = nw[0]; x <= se[0]; x++)
                for (int y = nw[1]; y <= se[1]; y++) {
                    want.add(z + "/" + x + "/" + y);
                    assertTrue(z + "/" + x + "/" + y, new File(IxsaVio.pathIxsaVio + "GPSMap/Tiles/Mapnik/"
                            + z + "/" + x + "/" + y + ".png.tile").length() > 0);
                }
        }
        String maps = IxsaVio.pathIxsaVio + "GPSMap/Maps/";
        // MBTiles rows count from the south.
        Set<String> got = new HashSet<>();
        SQLiteDatabase mb = SQLiteDatabase.openDatabase(maps + "Mapnik.mbtiles", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = mb.rawQuery("SELECT zoom_level, tile_column, tile_row FROM tiles", null)) {
            while (c.moveToNext()) got.add(c.getInt(0) + "/" + c.getInt(1) + "/" + ((1 << c.getInt(0)) - 1 - c.getInt(2)));
        }
        mb.close();
        assertEquals(want, got);
        // The RMap file counts zoom down from 17 (zoom 8 is 9), its info row the same.
        got.clear();
        SQLiteDatabase rm = SQLiteDatabase.openDatabase(maps + "Mapnik.sqlitedb", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = rm.rawQuery("SELECT z, x, y FROM tiles", null)) {
            while (c.moveToNext()) got.add((17 - c.getInt(0)) + "/" + c.getInt(1) + "/" + c.getInt(2));
        }
        try (Cursor c = rm.rawQuery("SELECT minzoom, maxzoom FROM info", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(17 - 8, c.getInt(0));
            assertEquals(17 - 6, c.getInt(1));
        }
        rm.close();
        assertEquals(want, got);
    }

    @Test
    public void deleteCacheRemovesTheMapsTileFolder() throws Exception {
        MapRun.startWeb();
        // One tile is written under the default Mapnik folder and an empty one under another
        // source's folder.
        File tiles = new File(IxsaVio.pathIxsaVio + "GPSMap/Tiles/Mapnik/8/154/80.png.tile");
        tiles.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(tiles)) {
            w.write("tile");
        }
        File other = new File(IxsaVio.pathIxsaVio + "GPSMap/Tiles/OpenTopoMap/8/154/80.png.tile");
        other.getParentFile().mkdirs();
        other.createNewFile();
        gps_Map m = MapRun.openLocked();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_del_cache);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Cache_Map_Del");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitLoad(m);
        assertFalse(new File(IxsaVio.pathIxsaVio + "GPSMap/Tiles/Mapnik").exists());
        // Only the current map's folder is removed, and the other source's file stays.
        assertTrue(other.exists());
        assertEquals(m.getString(R.string.st_Ok), MapRun.toast());
    }

    /** Yandex tile of a point (Mercator of the WGS84 ellipsoid): {x, y}. */
    static int[] yandexTile(double lat, double lon, int z) {
        double e = 0.0818191908426215, r = Math.toRadians(lat), es = e * Math.sin(r);
        // The spherical ln(tan(π/4 + φ/2)) is multiplied by ((1 − e·sinφ)/(1 + e·sinφ))^(e/2). The
        // result is then used like the spherical y in tile().
        double y = Math.log(Math.tan(Math.PI / 4 + r / 2) * Math.pow((1 - es) / (1 + es), e / 2));
        double n = 1 << z;
        // Longitude maps to x just as in the spherical grid. Only rows differ.
        return new int[]{(int) Math.floor((lon + 180) / 360 * n), (int) Math.floor((1 - y / Math.PI) / 2 * n)};
    }

    /** The point at the north-west corner of Yandex tile z/x/y. */
    static GeoPoint yandexCorner(int z, int x, int y) {
        // t undoes the row mapping, and the latitude starts from the spherical inverse.
        double e = 0.0818191908426215, n = 1 << z, t = Math.exp(-Math.PI * (1 - 2.0 * y / n)), lat = Math.PI / 2 - 2 * Math.atan(t);
        // Fixed-point iteration. Each round recomputes the correction factor from the latest
        // latitude. Twenty rounds are a fixed count, with no convergence test.
        for (int i = 0; i < 20; i++) {
            double es = e * Math.sin(lat);
            lat = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - es) / (1 + es), e / 2));
        }
        return new GeoPoint(Math.toDegrees(lat), x / n * 360 - 180);
    }

    @Test
    public void yandexMapIsDrawnOnTheEllipsoid() throws Exception {
        MapRun.startWeb("GPS_Map_Zoom", 12);
        gps_Map m = MapRun.openLocked();
        chooseMap(m, 2, "YandexMap");
        assertEquals("YandexMap", gps_Map.nameMap);
        fix(m, 0, 55.2, 37.3, 0, 0, 300);
        fix(m, 1, 55.2, 37.3, 0, 0, 300);
        int[] t = yandexTile(55.2, 37.3, 12);
        // Inside the tile under the aircraft: its colour; on its corner: the tile border.
        GeoPoint nw = yandexCorner(12, t[0], t[1]), se = yandexCorner(12, t[0] + 1, t[1] + 1);
        // A point 15 % into the tile from its north-west corner lies inside the tile but away from
        // the border lines.
        GeoPoint inside = new GeoPoint(nw.getLatitude() + (se.getLatitude() - nw.getLatitude()) * 0.15,
                nw.getLongitude() + (se.getLongitude() - nw.getLongitude()) * 0.15);
        int c = colourAt(m, inside, standIn(12, t[0], t[1]), 0);
        assertEquals(Integer.toHexString(standIn(12, t[0], t[1])), Integer.toHexString(c));
        Point p = MapRun.onScreen(m, nw);
        Bitmap b = shot(m);
        // The corner pixel must be exactly 0xFF404040, the border colour. This holds only when the
        // app places tiles on the same ellipsoidal grid that yandexCorner uses.
        assertEquals(Integer.toHexString(0xFF404040), Integer.toHexString(b.getPixel(p.x, p.y)));
        MapRun.pictureAfterTiles(m, "m9a_map_yandex");
    }
}
