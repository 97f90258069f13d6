package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.tileprovider.MapTile;

/**
 * Online tile source for SkyVector-style chart tiles: the URL is the single base URL followed by
 * zoom/x/y and the file ending.
 */
public class XYTileSourceSkyVector extends OnlineTileSourceBase {

    public XYTileSourceSkyVector(final String name, final int minZoom, final int maxZoom,
                                 final int tileSize, final String ext, final String baseUrl) {
        // With a one-element array every tile request uses this same base URL.
        super(name, minZoom, maxZoom, tileSize, ext, new String[]{baseUrl});
    }

    @Override
    public String getTileURLString(final MapTile aTile) {
        // Nothing is inserted between the base URL and the zoom, so the base URL must end with a
        // slash. For example, zoom 5, x 17, y 10 and ending ".png" append "5/17/10.png".
        return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + mImageFilenameEnding;
    }
}
