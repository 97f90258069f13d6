package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.tileprovider.MapTile;

/**
 * The online maps of the app that osmdroid's TileSourceFactory does not have. The fields are not
 * final: the SkyVector charts are replaced when their links are loaded or set by the user.
 * The source name is also the name of the tile cache folder.
 */
public class MapSources {
    // MapBox access token of the app's account (the project holds none; the MapBox maps need it)
    private static final String MB_TOKEN = "";

    public static OnlineTileSourceBase OpenTopoMap = src("OpenTopoMap", 0, 17, ".png",
            "https://{s}.tile.opentopomap.org/{z}/{x}/{y}.png", "a", "b", "c");

    /**
     * The token is joined into each MapBox URL when the class loads.
     */
    public static OnlineTileSourceBase MB_Street = src("MapBoxStreet", 0, 20, ".png",
            "https://api.mapbox.com/styles/v1/mapbox/streets-v12/tiles/256/{z}/{x}/{y}?access_token=" + MB_TOKEN);
    public static OnlineTileSourceBase MB_Outdoor = src("MapBoxOutdoor", 0, 20, ".png",
            "https://api.mapbox.com/styles/v1/mapbox/outdoors-v12/tiles/256/{z}/{x}/{y}?access_token=" + MB_TOKEN);
    public static OnlineTileSourceBase MB_Sat = src("MapBoxSat", 0, 20, ".jpg",
            "https://api.mapbox.com/styles/v1/mapbox/satellite-v9/tiles/256/{z}/{x}/{y}?access_token=" + MB_TOKEN);

    // Google layers: p - terrain, s - satellite, m - map, y - satellite with labels
    public static OnlineTileSourceBase GoogleTopo = src("GoogleTopo", 0, 20, ".png",
            "https://mt{s}.google.com/vt/lyrs=p&hl=ru&x={x}&y={y}&z={z}", "0", "1", "2", "3");
    public static OnlineTileSourceBase GoogleSat = src("GoogleSat", 0, 20, ".jpg",
            "https://mt{s}.google.com/vt/lyrs=s&x={x}&y={y}&z={z}", "0", "1", "2", "3");
    public static OnlineTileSourceBase GoogleMap = src("GoogleMap", 0, 20, ".png",
            "https://mt{s}.google.com/vt/lyrs=m&hl=ru&x={x}&y={y}&z={z}", "0", "1", "2", "3");
    public static OnlineTileSourceBase GoogleHybrid = src("GoogleHybrid", 0, 20, ".jpg",
            "https://mt{s}.google.com/vt/lyrs=y&hl=ru&x={x}&y={y}&z={z}", "0", "1", "2", "3");

    // Bing addresses tiles by quadkey
    public static OnlineTileSourceBase BingSat = src("BingSat", 1, 19, ".jpg",
            "https://ecn.t{s}.tiles.virtualearth.net/tiles/a{q}.jpeg?g=1", "0", "1", "2", "3");
    /**
     * Bing sources start at zoom 1, because at zoom 0 the quadkey loop appends no digit.
     */
    public static OnlineTileSourceBase BingMap = src("BingMap", 1, 19, ".png",
            "https://ecn.t{s}.tiles.virtualearth.net/tiles/r{q}.png?g=1&mkt=ru-RU", "0", "1", "2", "3");

    // General Staff topographic maps
    public static OnlineTileSourceBase GenSHtab_Multi = src("GenSHtab_Multi", 1, 15, ".png",
            "https://maps.marshruty.ru/ml.ashx?al=1&i=1&x={x}&y={y}&z={z}");
    public static OnlineTileSourceBase GenSHtab_20km = src("GenSHtab_20km", 1, 9, ".jpg",
            "https://tiles.example/GenSHtab_20km/{z}/{x}/{y}.jpg");
    /**
     * {-y} counts rows from the south, so at z = 9 row 0 becomes 511.
     */
    public static OnlineTileSourceBase GenSHtab_10km = src("GenSHtab_10km", 1, 9, ".png",
            "https://{s}.tiles.nakarte.me/topo001m/{z}/{x}/{-y}", "a", "b", "c");
    public static OnlineTileSourceBase GenSHtab_5km = src("GenSHtab_5km", 1, 11, ".jpg",
            "https://tiles.example/GenSHtab_5km/{z}/{x}/{y}.jpg");
    public static OnlineTileSourceBase GenSHtab_1km = src("GenSHtab_1km", 1, 13, ".png",
            "https://{s}.tiles.nakarte.me/topo1000/{z}/{x}/{-y}", "a", "b", "c");
    public static OnlineTileSourceBase GSH_TopoMapper = src("GSH_TopoMapper", 1, 13, ".jpg",
            "https://tiles.example/GSH_TopoMapper/{z}/{x}/{y}.jpg");

    // GosGisCentr topographic maps
    public static OnlineTileSourceBase GGC_2km = src("GosGisCentr_2km", 1, 12, ".png",
            "https://{s}.tiles.nakarte.me/ggc2000/{z}/{x}/{-y}", "a", "b", "c");
    public static OnlineTileSourceBase GGC_1km = src("GosGisCentr_1km", 1, 13, ".png",
            "https://{s}.tiles.nakarte.me/ggc1000/{z}/{x}/{-y}", "a", "b", "c");
    public static OnlineTileSourceBase GGC_500m = src("GosGisCentr_500m", 1, 14, ".png",
            "https://{s}.tiles.nakarte.me/ggc500/{z}/{x}/{-y}", "a", "b", "c");

    // ArcGIS services give the row before the column
    public static OnlineTileSourceBase ARCGIS_Nav = src("ARCGIS_Nav", 0, 10, ".png",
            "https://services.arcgisonline.com/ArcGIS/rest/services/Specialty/World_Navigation_Charts/MapServer/tile/{z}/{y}/{x}");
    /**
     * The {y}-before-{x} order is handled by the plain replace in src.
     */
    public static OnlineTileSourceBase ARCGIS_Sat = src("ARCGIS_Sat", 0, 19, ".jpg",
            "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/{z}/{y}/{x}");

    public static OnlineTileSourceBase CartoDB_Light = src("CartoDB_Light", 0, 20, ".png",
            "https://{s}.basemaps.cartocdn.com/light_all/{z}/{x}/{y}.png", "a", "b", "c", "d");
    public static OnlineTileSourceBase CartoDB_Dark = src("CartoDB_Dark", 0, 20, ".png",
            "https://{s}.basemaps.cartocdn.com/dark_all/{z}/{x}/{y}.png", "a", "b", "c", "d");

    // Yandex tiles are in the ellipsoidal Mercator projection and are drawn by YandexTilesOverlay
    public static OnlineTileSourceBase YandexSat = src("YandexSat", 0, 19, ".jpg",
            "https://core-sat.maps.yandex.net/tiles?l=sat&x={x}&y={y}&z={z}");
    public static OnlineTileSourceBase YandexMap = src("YandexMap", 0, 19, ".png",
            "https://core-renderer-tiles.maps.yandex.net/tiles?l=map&x={x}&y={y}&z={z}&scale=1&lang=ru_RU");

    // The chart links come from the links file or from the settings (load_URL_Tile, frag_Dialog_Link_Maps)
    public static OnlineTileSourceBase SkyVector_Hi = new XYTileSourceSkyVector("SkyVector_Hi", 1, 11, 256, ".jpg", "");
    /**
     * The SkyVector charts are not built by src, so src's placeholder filling and server list do
     * not apply to them.
     */
    public static OnlineTileSourceBase SkyVector_Lo = new XYTileSourceSkyVector("SkyVector_Lo", 1, 12, 256, ".jpg", "");
    public static OnlineTileSourceBase SkyVector_VFR = new XYTileSourceSkyVector("SkyVector_VFR", 1, 12, 256, ".jpg", "");

    // Aeronautical charts
    public static OnlineTileSourceBase MVL = src("MVL_Russia", 1, 12, ".jpg",
            "https://tiles.example/MVL/{z}/{x}/{y}.jpg");
    public static OnlineTileSourceBase BAI = src("BAI_Online", 1, 12, ".jpg",
            "https://tiles.example/BAI/{z}/{x}/{y}.jpg");
    public static OnlineTileSourceBase PHK_2016 = src("PHK_2016", 1, 12, ".jpg",
            "https://tiles.example/PHK_2016/{z}/{x}/{y}.jpg");
    public static OnlineTileSourceBase PHK = src("PHK_2019", 1, 12, ".jpg",
            "https://tiles.example/PHK_2019/{z}/{x}/{y}.jpg");

    /**
     * A 256-pixel tile source from a URL pattern: {z}, {x}, {y}, {-y} (row counted from the south,
     * TMS) and {q} (Bing quadkey) are filled per tile; {s} takes each of the servers in turn,
     * one of which is picked at random for every tile.
     */
    private static OnlineTileSourceBase src(String name, int minZoom, int maxZoom, String ext, String url, String... servers) {
        // Without servers the pattern is kept as one URL, and any {s} in it stays unreplaced.
        String[] urls = {url};
        if (servers.length > 0) {
            urls = new String[servers.length];
            // This gives one full URL per server, with {s} already filled in.
            for (int i = 0; i < servers.length; i++) urls[i] = url.replace("{s}", servers[i]);
        }
        // Tile size is always 256 pixels for these sources.
        return new OnlineTileSourceBase(name, minZoom, maxZoom, 256, ext, urls) {
            @Override
            public String getTileURLString(MapTile tile) {
                int z = tile.getZoomLevel(), x = tile.getX(), y = tile.getY();
                String s = getBaseUrl();
                // A quadkey has one digit per zoom level, highest bit first. A set x bit adds 1
                // and a set y bit adds 2.
                if (s.contains("{q}")) {
                    StringBuilder q = new StringBuilder();
                    for (int i = z; i > 0; i--) {
                        int mask = 1 << (i - 1);
                        // Example: z = 3, x = 3, y = 5 gives digits 2, 1, 3, so {q} is 213.
                        q.append((char) ('0' + ((x & mask) != 0 ? 1 : 0) + ((y & mask) != 0 ? 2 : 0)));
                    }
                    s = s.replace("{q}", q);
                }
                // {-y} and {y} do not overlap as text, so the replace order does not matter. 1 <<
                // z stays in int range for z up to 30.
                return s.replace("{z}", String.valueOf(z)).replace("{x}", String.valueOf(x))
                        .replace("{-y}", String.valueOf((1 << z) - 1 - y)).replace("{y}", String.valueOf(y));
            }
        };
    }
}
