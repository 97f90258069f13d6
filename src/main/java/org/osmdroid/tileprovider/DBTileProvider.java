package org.osmdroid.tileprovider;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

import org.osmdroid.tileprovider.modules.DBTileModuleProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.DBTileSource;

/**
 * Tile provider for a MapView that serves the tiles of one .mbtiles or .sqlitedb file.
 * The constructor throws when the file cannot be opened as a tile database.
 */
public class DBTileProvider extends MapTileProviderArray {

    public DBTileProvider(final File file) {
        // The same receiver object goes to both the array and its only module.
        this(DBTileSource.createFromFile(file), new NoRegisterReceiver());
    }

    private DBTileProvider(final DBTileSource source, final IRegisterReceiver receiver) {
        // There is one module and no download or cache stage, so only tiles stored in the file are
        // shown.
        super(source, receiver, new MapTileModuleProviderBase[]{new DBTileModuleProvider(receiver, source)});
    }

    /**
     * The file provider only registers for media mount/unmount broadcasts to refresh its
     * "storage available" flag, which is read once at creation; no Context is at hand here, so
     * those broadcasts are not listened to.
     */
    private static class NoRegisterReceiver implements IRegisterReceiver {
        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            // Nothing is registered. null is what registerReceiver returns when no sticky
            // broadcast matches.
            return null;
        }

        @Override
        public void unregisterReceiver(BroadcastReceiver receiver) {
        }

        @Override
        public void destroy() {
        }
    }
}
