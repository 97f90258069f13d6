/*
 * Serves map tiles from a DBTileSource on background loader threads, taking its zoom limits from
 * that source and reporting no use of a data connection. Each TileLoader first asks the source for
 * the exact tile. If that tile is missing, it searches up to three zoom levels higher for an
 * ancestor tile and scales the sub-square covering the requested tile up to full size. Loaders
 * read the tileSource field each time they run, so setTileSource affects loads that start after
 * the change.
 */
package org.osmdroid.tileprovider.modules;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.tilesource.DBTileSource;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * This tile provider serves tiles from a {@link DBTileSource}
 */

public class DBTileModuleProvider extends MapTileFileStorageProviderBase {

    /**
     * Replaced by setTileSource, so it is not final.
     */
    private DBTileSource tileSource;

    public DBTileModuleProvider(final IRegisterReceiver pRegisterReceiver, final DBTileSource pTileSource) {
        super(pRegisterReceiver, 8, 40);
        this.tileSource = pTileSource;
    }

    @Override
    protected Runnable getTileLoader() {
        return new TileLoader();
    }

    @Override
    public int getMinimumZoomLevel() {
        return tileSource.getMinimumZoomLevel();
    }

    @Override
    public int getMaximumZoomLevel() {
        return tileSource.getMaximumZoomLevel();
    }

    @Override
    public boolean getUsesDataConnection() {
        // Tiles come only from the local database through the source, so no network is involved.
        return false;
    }

    @Override
    public void setTileSource(ITileSource tileSource) {
        // Sources of any other type are silently ignored, and the current source is kept.
        if (tileSource instanceof DBTileSource) {
            this.tileSource = (DBTileSource) tileSource;
        }
    }

    @Override
    protected String getName() {
        return "DBTiles File Archive Provider";
    }

    @Override
    protected String getThreadGroupName() {
        return "dbtilesarchive";
    }

    /**
     * Loads tiles from the tile source, falling back to an enlarged part of a parent tile
     */
    private class TileLoader extends MapTileModuleProviderBase.TileLoader {

        /**
         * These bitmaps and rects are reused across loadTile calls on the same loader instance
         * rather than being allocated for each tile.
         */
        Rect rectSrc = new Rect(), rectDst = new Rect();
        Bitmap bigTile;
        Canvas cTMP;
        Bitmap newTile;
        Paint paint = new Paint();

        @Override
        public Drawable loadTile(final MapTileRequestState pState) {

            // Without storage there is nothing to read, so the tile is reported as unavailable.
            if (!isSdCardAvailable()) {
                return null;
            }

            InputStream inputStream = null;
            final MapTile mapTile = pState.getMapTile();

            Drawable resultDrawable = null;

            try {

                inputStream = tileSource.getInputStream(mapTile);


                //direct load
                if (inputStream != null) {
                    // The stream is closed by the finally block even on this early return.
                    resultDrawable = tileSource.getDrawable(inputStream);
                    return resultDrawable;
                }


                //tile not present in the db: enlarge the matching part of a parent tile, up to three levels above
                for (int overzoomLevel = 1; overzoomLevel <= 3; overzoomLevel++) {
                    // Each level up halves the tile grid, so the ancestor's coordinates are the
                    // child's divided by 2^level.
                    int factor = 1 << overzoomLevel;
                    final MapTile mapTileOverzoom = new MapTile(mapTile.getZoomLevel() - overzoomLevel, mapTile.getX() / factor, mapTile.getY() / factor);
                    inputStream = tileSource.getInputStream(mapTileOverzoom);
                    if (inputStream != null) {
                        bigTile = ((BitmapDrawable) tileSource.getDrawable(inputStream)).getBitmap();
                        int width = bigTile.getWidth();
                        rectDst.set(0, 0, width, width);
                        newTile = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                        cTMP = new Canvas(newTile);
                        // Worked example: zoom 10, x=5, y=6 at level 1 gives factor 2 and parent
                        // (9, 2, 3). With width 256, tileX is 128, modX is 1 and modY is 0. The
                        // source rect is then (128,0,256,128), which is stretched to 256x256.
                        int tileX = width / factor;
                        int megaTileX = mapTile.getX();
                        int megaTileY = mapTile.getY();
                        // When the factor is 2, the bit mask gives the same result as the modulo
                        // for non-negative x.
                        int modX = factor == 2 ? (megaTileX & 1) : megaTileX % factor;
                        int modY = factor == 2 ? (megaTileY & 1) : megaTileY % factor;
                        int subX = modX * tileX;
                        int subY = modY * tileX;
                        rectSrc.set(subX, subY, subX + tileX, subY + tileX);
                        // The ancestor's width is used for both destination dimensions, so the new
                        // tile is always square.
                        cTMP.drawBitmap(bigTile, rectSrc, rectDst, paint);
                        return new BitmapDrawable(Resources.getSystem(), newTile);
                    }
                }


                // Reached when neither the tile nor any of its three nearest ancestors is in the
                // database.
                return null;
            } catch (final Throwable e) {
                // tile could not be loaded
            } finally {
                // This closes the last stream opened; earlier lookups that returned null left
                // nothing open.
                if (inputStream != null) try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

            // Reached only after a Throwable was caught, so every failure yields null instead of
            // an exception.
            return null;
        }

    }

}
