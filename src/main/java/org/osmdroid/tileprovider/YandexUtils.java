package org.osmdroid.tileprovider;

/**
 * Conversions for Yandex tiles, which use the Mercator projection of the WGS84 ellipsoid rather
 * than the spherical one of OSM/Google tiles. Pixel coordinates are counted from the north-west
 * corner of the world at the deepest zoom {@link #MAX_ZOOM}, so they fit in a long at any zoom the
 * map can reach.
 */
public class YandexUtils {
    // WGS84 semi-major axis (m) and first eccentricity
    private static final double A = 6378137.0;
    private static final double E = 0.0818191908426215;
    // Deepest zoom of the pixel coordinates; a tile at zoom z spans 2^(MAX_ZOOM - z) * 256 of them
    private static final int MAX_ZOOM = 23;
    // Half the length of the equator, the extent of the Mercator plane on each side of 0
    private static final double HALF = Math.PI * A;
    // Pixels at MAX_ZOOM per metre of the Mercator plane
    private static final double PIX_PER_M = (256.0 * (1L << MAX_ZOOM)) / (2 * HALF);

    /**
     * {lon, lat} in degrees to Mercator metres {x, y}, y growing to the north.
     */
    public static double[] geoToMercator(double[] geo) {
        double lon = Math.toRadians(geo[0]);
        double lat = Math.toRadians(geo[1]);
        double es = E * Math.sin(lat);
        // This is spherical Mercator times the ellipsoid factor ((1 − e·sinφ)/(1 + e·sinφ))^(e/2).
        // At the equator y = 0, and the factor keeps other latitudes closer to it than on the
        // sphere.
        double y = A * Math.log(Math.tan(Math.PI / 4 + lat / 2) * Math.pow((1 - es) / (1 + es), E / 2));
        return new double[]{A * lon, y};
    }

    /**
     * Mercator metres to pixel coordinates at the deepest zoom, y growing to the south.
     */
    public static long[] mercatorToTiles(double[] merc) {
        // The world is 256·2^23 = 2^31 pixels wide, past int range, hence long. Example: lon 0
        // gives x = 2^30 = 1073741824. floor keeps points west or north of the edge negative
        // instead of rounding them toward 0.
        return new long[]{(long) Math.floor((merc[0] + HALF) * PIX_PER_M),
                (long) Math.floor((HALF - merc[1]) * PIX_PER_M)};
    }

    /**
     * Tile {x, y} at the given zoom that holds the deepest-zoom pixel.
     */
    public static long[] getTile(long[] tilesXY, int zoom) {
        // The extra 8 bits cover the 256-pixel tile. At zoom 0 the shift is 31 and every pixel
        // falls in tile 0. zoom must not exceed MAX_ZOOM + 8.
        int shift = MAX_ZOOM - zoom + 8;
        return new long[]{tilesXY[0] >> shift, tilesXY[1] >> shift};
    }

    /**
     * Deepest-zoom pixel coordinates of the north-west corner of tile {x, y} at the given zoom.
     */
    public static double[] ReGetTile(long[] tile, int zoom) {
        int shift = MAX_ZOOM - zoom + 8;
        // This reverses getTile: the low shift bits become zero, giving the tile corner.
        return new double[]{tile[0] << shift, tile[1] << shift};
    }

    /**
     * Deepest-zoom pixel coordinates back to Mercator metres.
     */
    public static double[] tileToMercator(long[] xy) {
        // This reverses mercatorToTiles without the floor, so a whole pixel maps to its north-west
        // corner.
        return new double[]{xy[0] / PIX_PER_M - HALF, HALF - xy[1] / PIX_PER_M};
    }

    /**
     * Mercator metres to {lon, lat} in degrees; the latitude is found by iteration, as the
     * ellipsoidal formula has no closed inverse.
     */
    public static double[] mercatorToGeo(double[] merc) {
        // Start from the spherical latitude. Each round corrects it with the ellipsoid factor at
        // the latest estimate.
        double t = Math.exp(-merc[1] / A);
        double lat = Math.PI / 2 - 2 * Math.atan(t);
        // The loop runs at most 15 rounds. It stops early once a round changes lat by under 1e-12
        // rad; otherwise the 15th estimate is returned.
        for (int i = 0; i < 15; i++) {
            double es = E * Math.sin(lat);
            double next = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - es) / (1 + es), E / 2));
            if (Math.abs(next - lat) < 1e-12) {
                lat = next;
                break;
            }
            lat = next;
        }
        return new double[]{Math.toDegrees(merc[0] / A), Math.toDegrees(lat)};
    }
}
