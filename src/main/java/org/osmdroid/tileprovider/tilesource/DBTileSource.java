/*
 * Opens an SQLite tile file read-only, works out its column names, zoom range and tile size, and
 * serves stored tile image bytes for a map tile. createFromFile sets the static column-name fields
 * from the file extension, queries the database with them, and only then constructs the instance,
 * whose final fields copy those statics at that moment. getInputStream later converts a map tile
 * into the file's own x, y and zoom convention and returns the matching blob.
 */
package org.osmdroid.tileprovider.tilesource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;

/**
 * Tile source that reads tile images from an SQLite file, choosing column names by file extension.
 * Each instance keeps the column names and type that were set when it was created.
 */
public class DBTileSource extends BitmapTileSourceBase {
    private static final int maxZoom = 22;
    private static final int minZoom = 2;
    private static final int tileSizePixels = 256;
    /**
     * These statics are mutable: createFromFile overwrites them on each call, so a file with
     * neither extension reuses whatever the previous call or these defaults left.
     */
    private static String TABLE_TILES = "tiles";
    private static String TILES_ZOOM_LEVEL = "zoom_level";
    private static String TILES_X = "tile_column";
    private static String TILES_Y = "tile_row";
    private static String TILES_TILE_DATA = "tile_data";
    private static String FILE_TYPE = "mbtiles";
    protected SQLiteDatabase database;
    /**
     * Copied from the statics when the constructor runs, which is why createFromFile must set the
     * statics before calling new.
     */
    private final String tableTiles = TABLE_TILES;
    private final String tilesZoomLevel = TILES_ZOOM_LEVEL;
    private final String tilesX = TILES_X;
    private final String tilesY = TILES_Y;
    private final String tilesTileData = TILES_TILE_DATA;
    private final String fileType = FILE_TYPE;

    private DBTileSource(int minZoomLevel, int maxZoomLevel, int tileSize, SQLiteDatabase database) {
        super("DBTiles", minZoomLevel, maxZoomLevel, tileSize, ".png");
        this.database = database;
    }

    public static DBTileSource createFromFile(File sqliteFile) {
        if (sqliteFile.getName().endsWith(".mbtiles")) {
            TABLE_TILES = "tiles";
            TILES_ZOOM_LEVEL = "zoom_level";
            TILES_X = "tile_column";
            TILES_Y = "tile_row";
            TILES_TILE_DATA = "tile_data";
            FILE_TYPE = ".mbtiles";
        }
        if (sqliteFile.getName().endsWith(".sqlitedb")) {
            TABLE_TILES = "tiles";
            TILES_ZOOM_LEVEL = "z";
            TILES_X = "x";
            TILES_Y = "y";
            TILES_TILE_DATA = "image";
            FILE_TYPE = ".sqlitedb";
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(sqliteFile.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        int minZoomLevel;
        int maxZoomLevel;
        // getInt returns -1 when the query yields no row, and the branches below compare against
        // it.
        int curZoom = getInt(db, "SELECT MIN(" + TILES_ZOOM_LEVEL + ") FROM " + TABLE_TILES);
        if (FILE_TYPE.contains("mbtiles")) {
            minZoomLevel = minZoom;
            if (curZoom > -1) {
                minZoomLevel = curZoom;
            }
            maxZoomLevel = maxZoom;
        } else {
            // sqlitedb files store the zoom level inverted
            minZoomLevel = minZoom;
            // For sqlitedb the stored z counts down as map zoom rises (getInputStream uses z = 17
            // - zoom). Example: stored z from 0 to 10 gives maxZoomLevel 20 - 0 = 20 here and
            // minZoomLevel 17 - 10 = 7 below.
            if (curZoom > -6) {
                maxZoomLevel = (20 - curZoom);
            } else {
                maxZoomLevel = maxZoom;
            }
        }
        int topZoom = getInt(db, "SELECT MAX(" + TILES_ZOOM_LEVEL + ") FROM " + TABLE_TILES);
        // For mbtiles the range runs from the smallest stored zoom to three above the largest, so
        // stored zooms 5 to 14 give 5..17; with no result the defaults 2 and 22 stay.
        if (FILE_TYPE.contains("mbtiles")) {
            if (topZoom > -1) {
                maxZoomLevel = topZoom + 3;
            }
        } else if (topZoom > -1) {
            minZoomLevel = 17 - topZoom;
        }
        Cursor cursor = db.rawQuery("SELECT " + TILES_TILE_DATA + " FROM " + TABLE_TILES + " LIMIT 0,1", null);
        int tileSize = tileSizePixels;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Tile size is taken from the height of the first stored image; a blob that fails to
            // decode keeps the default size.
            Bitmap first = BitmapFactory.decodeStream(new ByteArrayInputStream(cursor.getBlob(0)));
            if (first != null) {
                tileSize = first.getHeight();
            }
        }
        cursor.close();
        return new DBTileSource(minZoomLevel, maxZoomLevel, tileSize, db);
    }

    /**
     * Runs a single-value query and returns the first column of the first row as an int, or -1
     * when there is no row; the cursor is closed before returning.
     */
    protected static int getInt(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        int result = -1;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    @Nullable
    public InputStream getInputStream(MapTile aTile) {
        try {
            String xType = "";
            String yType = "";
            String zType = "";

            // Example for mbtiles: zoom 3, y 2 gives row 2^3 - 2 - 1 = 5. For sqlitedb, zoom 12
            // becomes z 5. If fileType matches neither, all three arguments stay empty strings.
            if (fileType.contains("mbtiles")) {
                // mbtiles rows are counted from the bottom (TMS scheme)
                xType = Integer.toString(aTile.getX());
                yType = Integer.toString((int)Math.pow(2, aTile.getZoomLevel()) - aTile.getY() - 1);
                zType = Integer.toString(aTile.getZoomLevel());
            }
            if (fileType.contains("sqlitedb")) {
                xType = Integer.toString(aTile.getX());
                yType = Integer.toString(aTile.getY());
                zType = Integer.toString(17 - aTile.getZoomLevel());
            }

            String[] columns = { tilesTileData };
            String UN  = tilesX + "=? and " + tilesY +"=? and " + tilesZoomLevel + "=?";
            String[] UA = {xType,yType,zType};
            // The x, y and zoom values are bound through the ? placeholders; only the table and
            // column names are built into the selection string.
            Cursor cursor = database.query(tableTiles, columns, UN, UA, null, null, null);

            ByteArrayInputStream bais = null;

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                bais = new ByteArrayInputStream(cursor.getBlob(0));
            }
            cursor.close();

            if (bais != null) {
                return bais;
            }
        } catch (Throwable aError) {
            // Do nothing
            return null;
        }
        return null;
    }
}
