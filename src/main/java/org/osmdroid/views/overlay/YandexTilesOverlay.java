/*
 * Draws the map tiles covering the visible area, working out which tiles to show with YandexUtils.
 * The view's corners are converted to a rectangle of tile indices, the screen position of its
 * first tile is found, and tiles are then drawn row by row as 256-pixel squares.
 */
package org.osmdroid.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.YandexUtils;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

public class YandexTilesOverlay extends TilesOverlay {
    /**
     * Reused on every draw so no Rect or Point is allocated per tile; mTilePos is overwritten by
     * toPixels at the start of each draw.
     */
    private final Rect mTileRect = new Rect();
    private final Point mTilePos = new Point();

    public YandexTilesOverlay(MapTileProviderBase tileProvider, Context context) {
        super(tileProvider, context);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        double[] geo;
        int verticalStart;
        MapTile tile;
        Drawable image;
        int zoomLevel = mapView.getZoomLevel();
        Projection projection = mapView.getProjection();
        BoundingBox boundingBox = mapView.getBoundingBox();
        long[] t_bl = YandexUtils.mercatorToTiles(YandexUtils.geoToMercator(new double[]{boundingBox.getLonWest(), boundingBox.getLatNorth()}));
        long[] tileBL = YandexUtils.getTile(t_bl, zoomLevel);
        t_bl = YandexUtils.mercatorToTiles(YandexUtils.geoToMercator(new double[]{boundingBox.getLonEast(), boundingBox.getLatSouth()}));
        long[] tileTR = YandexUtils.getTile(t_bl, zoomLevel);
        // Requests room for every tile in the rectangle; x 10..12 and y 20..21 give 3 * 2 = 6.
        this.mTileProvider.ensureCapacity((int) ((tileTR[1] - tileBL[1] + 1) * (tileTR[0] - tileBL[0] + 1)));
        double[] dGoogle = YandexUtils.ReGetTile(new long[]{tileBL[0], tileBL[1]}, zoomLevel);
        double[] t_g = YandexUtils.tileToMercator(new long[]{(long) dGoogle[0], (long) dGoogle[1]});
        geo = YandexUtils.mercatorToGeo(t_g);
        // GeoPoint takes latitude first, so geo[1] is passed before geo[0].
        projection.toPixels(new GeoPoint(geo[1], geo[0]), this.mTilePos);
        int y = (int) tileBL[1];
        while (y <= tileTR[1]) {
            verticalStart = (int) tileBL[0];
            int drawn = 0;
            while (verticalStart <= tileTR[0]) {
                tile = new MapTile(zoomLevel, verticalStart, y);
                image = this.mTileProvider.getMapTile(tile);
                // Tiles the provider cannot return are skipped, but their slot still advances,
                // keeping later tiles aligned.
                if (image != null) {
                    this.mTileRect.set(this.mTilePos.x, this.mTilePos.y, this.mTilePos.x + 256, this.mTilePos.y + 256);
                    image.setBounds(this.mTileRect);
                    image.draw(canvas);
                }
                drawn++;
                this.mTilePos.x += 256;
                verticalStart++;
            }
            // back to the start of the row
            this.mTilePos.x -= 256 * drawn;
            this.mTilePos.y += 256;
            y++;
        }
    }
}
