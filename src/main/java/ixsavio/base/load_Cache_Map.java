/*
 * Downloads map tiles for a latitude/longitude box and a range of zooms into a disk cache, then
 * can copy those cached tiles into an MBTiles database and an RMap-style SQLite database. All
 * three stages are optional flags read from the bundle, and they run in a fixed order: download,
 * then MBTiles, then RMap, so an export in the same run can read tiles just fetched. Each stage
 * walks the same tile grid computed from the box and sends progress messages to the static handler
 * of frag_Dialog_Load_DB when one is set. The result string, "ok" or an error count, is returned
 * and also sent as a final message.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.dialogs.frag_Dialog_Create_Cache;
import ixsavio.gps.gps_Map;

/**
 * Loader that returns a status string; the caller gets progress only through handler messages, not
 * through the loader result.
 */
public class load_Cache_Map extends AsyncTaskLoader<String> {

    /**
     * Tile source of the map shown in the gps_Map context; it supplies both the download URL and
     * the relative cache file name for each tile.
     */
    private OnlineTileSourceBase ts_base;
    /**
     * Reassigned for every tile in all three stages; it only holds the file of the tile being
     * worked on.
     */
    File file;
    private int min_Z;
    private int max_Z;
    /**
     * Shared by all stages, so the final count sums failed downloads and failed reads of cached
     * files.
     */
    private int err_count;
    private double min_Lat;
    private double max_Lat;
    private double min_Lon;
    private double max_Lon;
    private boolean bo_cache;
    private boolean bo_RMap;
    private boolean bo_MBTiles;
    /**
     * Rebuilt for every tile; the initial 0/0/0 tile is never used for a request.
     */
    private MapTile mt = new MapTile(0, 0, 0);
    private String st_load_cach;
    private String st_mbtiles;
    private String st_rmap;
    private String st_err_load;

    /**
     * The context must be a gps_Map, or the cast fails. With a null bundle every bound stays 0 and
     * every flag false, so loadInBackground runs no loops and returns "ok".
     */
    public load_Cache_Map(Context context, Bundle bundle) {
        super(context);
        ts_base = (OnlineTileSourceBase)((gps_Map)context).mapView.getTileProvider().getTileSource();
        if (null != bundle) {
            min_Z = bundle.getInt("min_Z", 6);
            // Stored one past the chosen top zoom so the zoom loops can use a strict less-than;
            // the bundle's 8 default therefore means zooms up to 8 inclusive.
            max_Z = bundle.getInt("max_Z", 8) + 1;
            min_Lat = bundle.getDouble("min_Lat", -100);
            max_Lat = bundle.getDouble("max_Lat", 100);
            min_Lon = bundle.getDouble("min_Lon", -200);
            max_Lon = bundle.getDouble("max_Lon", 200);
            bo_cache = bundle.getBoolean("bo_cache", false);
            bo_RMap = bundle.getBoolean("bo_RMap", false);
            bo_MBTiles = bundle.getBoolean("bo_MBTiles", false);
        }
        // Strings are read from resources here, on the calling thread, and only concatenated in
        // the background.
        st_load_cach = context.getString(R.string.GPS_Load_Cache);
        st_mbtiles = context.getString(R.string.GPS_tl_Load_MBTiles);
        st_rmap = context.getString(R.string.GPS_tl_Load_RMap);
        st_err_load = context.getString(R.string.GPS_Count_Error_Tiles);
    }

    /**
     * Runs on the loader's background thread. Each stage recomputes the tile ranges per zoom, so
     * the stages do not depend on each other's loop state, only on the files left on disk.
     */
    @Override
    public String loadInBackground() {
        Message message;
        ContentValues contentValues;
        int Y_start;
        int Y_end;
        int X_start;
        int X_end;
        // Running total of bytes reported by the server, shown in megabytes in the progress text.
        int len_file = 0;
        // The error count is reset only in this branch.
        if (bo_cache) {
            err_count = 0;
            // For each zoom the box maps to an inclusive tile range; both ends get +1 so the loops
            // below can stop with a strict less-than.
            for (int z = min_Z; z < max_Z; z++) {
                // The top edge uses max_Lat because tile Y grows southward. Example at z = 1 with
                // max_Lat = 0: tan(0) + 1/cos(0) = 1, log(1) = 0, (1 - 0) / 2 * 2 = 1, so min_Y =
                // 1.
                int min_Y = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(max_Lat)) + 1 / Math.cos(Math.toRadians(max_Lat))) / Math.PI) / 2 * (1 << z));
                int max_Y = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(min_Lat)) + 1 / Math.cos(Math.toRadians(min_Lat))) / Math.PI) / 2 * (1 << z)) + 1;
                for (int y = min_Y; y < max_Y; y++) {
                    // Longitude maps linearly onto 2^z columns. Example at z = 1 with min_Lon = 0:
                    // (0 + 180) / 360 * 2 = 1, so min_X = 1; the X range does not change with Y,
                    // it is only recomputed per row.
                    int min_X = (int) Math.floor((min_Lon + 180) / 360 * (1 << z));
                    int max_X = (int) Math.floor((max_Lon + 180) / 360 * (1 << z)) + 1;
                    // Type 0 message starts a row: it carries the label text plus the X range in
                    // cur_1 and cur_2, and the receiver appends the X position from later
                    // messages.
                    if (frag_Dialog_Load_DB.handler != null) {
                        message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        // The text ends with "X = " so the dialog can complete it with the current
                        // column sent in type 1 messages.
                        bundle.putString("msg", st_load_cach + F.RoundToStr((double) len_file / (1024 * 1024), 10)
                                    + "Mb):\nZ = " + z + "/" + (max_Z - 1) + ",\nY = " + y + "/" + (max_Y - 1) + ",\nX = ");
                        bundle.putInt("cur_1", min_X);
                        bundle.putInt("cur_2", max_X);
                        message.setData(bundle);
                        frag_Dialog_Load_DB.handler.sendMessage(message);
                    }
                    for (int x = min_X; x < max_X; x++) {
                        mt = new MapTile(z, x, y);
                        try {
                            // Type 1 message reports only the current column and the end of the
                            // range for this row.
                            if (frag_Dialog_Load_DB.handler != null) {
                                message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                bundle.putInt("cur_1", x);
                                bundle.putInt("cur_2", max_X);
                                message.setData(bundle);
                                frag_Dialog_Load_DB.handler.sendMessage(message);
                            }
                            // The URL comes from the tile source, so the download follows
                            // whichever map is shown at construction time.
                            HttpURLConnection urlConnection = (HttpURLConnection) new URL(ts_base.getTileURLString(mt)).openConnection();
                            // Asking for the identity encoding keeps the stream as the raw tile
                            // bytes that get written to disk.
                            urlConnection.setRequestProperty("Accept-Encoding", "identity");
                            urlConnection.connect();
                            InputStream inputStream = urlConnection.getInputStream();
                            // Counted before the body is read, so a tile whose read fails later
                            // still adds to the size shown.
                            len_file += urlConnection.getContentLength();
                            String st = ts_base.getTileRelativeFilenameString(mt);
                            // For map names containing "Yandex", the "Mapnik" part of the relative
                            // path is swapped for the map name; the export stages apply the same
                            // swap so they look up the same files.
                            if (gps_Map.nameMap.contains("Yandex"))
                                st = st.replace("Mapnik", gps_Map.nameMap);
                            // Cache layout is pathIxsaVio/GPSMap/Tiles/<relative name>.tile; the
                            // export stages rebuild this exact path to find the downloaded files.
                            String path_Map_Tile = IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Tiles" + File.separator + st + ".tile";
                            file = new File(path_Map_Tile);
                            File parent = new File(file.getParent());
                            // A folder that cannot be created ends the whole load at once with
                            // "Error!", skipping the remaining tiles and both exports.
                            if (!parent.exists() && !parent.mkdirs()) {
                                endLoad("Error!");
                                return "Error!";
                            }
                            // Mode "rw" does not truncate, so an existing file is emptied before
                            // the new tile is written.
                            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                            randomAccessFile.setLength(0);
                            byte[] buffer = new byte[4096];
                            int len = 0;
                            // Copies in 4 KB chunks until read returns -1 at the end of the
                            // stream.
                            while ((len = inputStream.read(buffer)) > 0) {
                                randomAccessFile.write(buffer, 0, len);
                            }
                            inputStream.close();
                            randomAccessFile.close();
                            urlConnection.disconnect();
                        } catch (Exception e) {
                            err_count++;
                        }
                    }
                }
            }
        }
        // Export reads only what is already in the disk cache; tiles absent there are skipped
        // without counting as errors.
        if (bo_MBTiles) {
            // The path is taken from a static field of frag_Dialog_Create_Cache, which must be set
            // before this runs.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(frag_Dialog_Create_Cache.path_MBTiles, null);
            db.execSQL("CREATE TABLE if not exists metadata (name text, value text);");
            db.execSQL("CREATE TABLE if not exists tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob);");
            // Both tables are emptied, so each run replaces the previous contents of the file
            // instead of adding to it.
            db.execSQL("delete from metadata");
            db.execSQL("delete from tiles");
            contentValues = new ContentValues();
            contentValues.put("name", "version");
            contentValues.put("value", "1.2");
            db.insert("metadata", null, contentValues);
            contentValues = new ContentValues();
            contentValues.put("name", "name");
            contentValues.put("value", gps_Map.nameMap);
            db.insert("metadata", null, contentValues);
            contentValues = new ContentValues();
            contentValues.put("name", "type");
            contentValues.put("value", "baselayer");
            db.insert("metadata", null, contentValues);
            contentValues = new ContentValues();
            contentValues.put("name", "format");
            // The format is guessed once by asking the tile source for the name of an arbitrary
            // tile: "jpg" if that name contains ".jpg", otherwise "png".
            contentValues.put("value", ts_base.getTileRelativeFilenameString(new MapTile(5, 5, 5)).contains(".jpg") ? "jpg" : "png");
            db.insert("metadata", null, contentValues);
            contentValues = new ContentValues();
            contentValues.put("name", "description");
            contentValues.put("value", "Creator - " + IxsaVio.version);
            db.insert("metadata", null, contentValues);
            contentValues = new ContentValues();
            contentValues.put("name", "bounds");
            // Bounds are written as west, south, east, north in degrees.
            contentValues.put("value", min_Lon + "," + min_Lat + "," + max_Lon + "," + max_Lat);
            db.insert("metadata", null, contentValues);
            // All tile inserts share one transaction, committed after every zoom has been walked,
            // which avoids a commit per row.
            db.beginTransaction();
            for (int z = min_Z; z < max_Z; z++) {
                Y_start = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(max_Lat)) + 1 / Math.cos(Math.toRadians(max_Lat))) / Math.PI) / 2 * (1 << z));
                Y_end = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(min_Lat)) + 1 / Math.cos(Math.toRadians(min_Lat))) / Math.PI) / 2 * (1 << z)) + 1;
                for (int Y = Y_start; Y < Y_end; Y++) {
                    X_start = (int) Math.floor((min_Lon + 180) / 360 * (1 << z));
                    X_end = (int) Math.floor((max_Lon + 180) / 360 * (1 << z)) + 1;
                    if (frag_Dialog_Load_DB.handler != null) {
                        message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        bundle.putString("msg", st_mbtiles + "\nZ = " + z + "/" + (max_Z - 1) + ",\nY = " + Y + "/" + (Y_end - 1) + ",\nX = ");
                        bundle.putInt("cur_1", X_start);
                        bundle.putInt("cur_2", X_end);
                        message.setData(bundle);
                        frag_Dialog_Load_DB.handler.sendMessage(message);
                    }
                    for (int X = X_start; X < X_end; X++) {
                        mt = new MapTile(z, X, Y);
                        String st = ts_base.getTileRelativeFilenameString(mt);
                        if (gps_Map.nameMap.contains("Yandex"))
                            st = st.replace("Mapnik", gps_Map.nameMap);
                        try {
                            if (frag_Dialog_Load_DB.handler != null) {
                                message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                bundle.putInt("cur_1", X);
                                bundle.putInt("cur_2", X_end);
                                message.setData(bundle);
                                frag_Dialog_Load_DB.handler.sendMessage(message);
                            }
                            String path_Map_Tile = IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Tiles" + File.separator + st + ".tile";
                            file = new File(path_Map_Tile);
                            // A missing cache file is not an error; only a failure while opening
                            // or reading an existing file is counted.
                            if (file.exists()) {
                                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                                byte[] tile = new byte[(int) randomAccessFile.length()];
                                randomAccessFile.readFully(tile);
                                contentValues = new ContentValues();
                                contentValues.put("zoom_level", z);
                                contentValues.put("tile_column", X);
                                // MBTiles counts rows from the bottom of the grid, so the Y from
                                // the top is flipped. Example at z = 2 (4 rows): Y = 0 becomes 4 -
                                // 0 - 1 = 3.
                                contentValues.put("tile_row", (int) Math.pow(2, z) - Y - 1);
                                contentValues.put("tile_data", tile);
                                db.insert("tiles", null, contentValues);
                                randomAccessFile.close();
                            }
                        } catch (Exception e) {
                            // A failed read skips only this tile; the transaction still commits
                            // with the rest.
                            err_count++;
                        }
                    }
                }
            }
            // Marks the batch successful so endTransaction commits instead of rolling back.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        // Same grid walk as the MBTiles export, but with this store's own table layout and zoom
        // numbering.
        if (bo_RMap) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(frag_Dialog_Create_Cache.path_RMap, null);
            // The info table holds a single row with the zoom span of this export.
            db.execSQL("CREATE TABLE if not exists info (minzoom integer, maxzoom integer);");
            db.execSQL("CREATE TABLE if not exists tiles (x integer, y integer, z integer, s integer, image blob);");
            // As with MBTiles, old rows are deleted so the file holds only this run's tiles.
            db.execSQL("delete from info");
            db.execSQL("delete from tiles");
            contentValues = new ContentValues();
            // This store counts zoom downward from 17. max_Z is exclusive, so with zooms 6..8
            // (max_Z = 9) minzoom is 9 and maxzoom is 11, as the tiles below get z values 9..11.
            contentValues.put("minzoom", 17 - (max_Z - 1));
            contentValues.put("maxzoom", 17 - min_Z);
            db.insert("info", null, contentValues);
            db.beginTransaction();
            for (int z = min_Z; z < max_Z; z++) {
                Y_start = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(max_Lat)) + 1 / Math.cos(Math.toRadians(max_Lat))) / Math.PI) / 2 * (1 << z));
                Y_end = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(min_Lat)) + 1 / Math.cos(Math.toRadians(min_Lat))) / Math.PI) / 2 * (1 << z)) + 1;
                for (int Y = Y_start; Y < Y_end; Y++) {
                    X_start = (int) Math.floor((min_Lon + 180) / 360 * (1 << z));
                    X_end = (int) Math.floor((max_Lon + 180) / 360 * (1 << z)) + 1;
                    if (frag_Dialog_Load_DB.handler != null) {
                        message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        bundle.putString("msg", st_rmap + "\nZ = " + z + "/" + (max_Z - 1) + ",\nY = " + Y + "/" + (Y_end - 1) + ",\nX = ");
                        bundle.putInt("cur_1", X_start);
                        bundle.putInt("cur_2", X_end);
                        message.setData(bundle);
                        frag_Dialog_Load_DB.handler.sendMessage(message);
                    }
                    for (int X = X_start; X < X_end; X++) {
                        mt = new MapTile(z, X, Y);
                        String st = ts_base.getTileRelativeFilenameString(mt);
                        if (gps_Map.nameMap.contains("Yandex"))
                            st = st.replace("Mapnik", gps_Map.nameMap);
                        try {
                            if (frag_Dialog_Load_DB.handler != null) {
                                message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                bundle.putInt("cur_1", X);
                                bundle.putInt("cur_2", X_end);
                                message.setData(bundle);
                                frag_Dialog_Load_DB.handler.sendMessage(message);
                            }
                            String path_Map_Tile = IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Tiles" + File.separator + st + ".tile";
                            file = new File(path_Map_Tile);
                            if (file.exists()) {
                                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                                byte[] tile = new byte[(int) randomAccessFile.length()];
                                randomAccessFile.readFully(tile);
                                contentValues = new ContentValues();
                                contentValues.put("x", X);
                                // Unlike the MBTiles export, Y is stored as counted from the top,
                                // unflipped.
                                contentValues.put("y", Y);
                                // Each zoom is stored as 17 minus the grid zoom, matching the
                                // minzoom and maxzoom in info; the s column is always 0.
                                contentValues.put("z", 17 - z);
                                contentValues.put("s", 0);
                                contentValues.put("image", tile);
                                db.insert("tiles", null, contentValues);
                                randomAccessFile.close();
                            }
                        } catch (Exception e) {
                            err_count++;
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        // The message is the resource text followed by the number of failed tiles, or "ok" when
        // none failed.
        String st_Error = err_count != 0 ? st_err_load + err_count : "ok";
        endLoad(st_Error);
        return st_Error;
    }

    /**
     * Sends the final message with the "end" flag and the result text, so the dialog can close or
     * show the outcome; it does nothing when no handler is set.
     */
    private void endLoad(String st_Error) {
        Message message;
        if (frag_Dialog_Load_DB.handler != null) {
            message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("end", true);
            bundle.putString("end_data", st_Error);
            message.setData(bundle);
            frag_Dialog_Load_DB.handler.sendMessage(message);
        }
    }
}
