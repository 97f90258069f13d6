package webstandin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Part of the web stand-in (see WebStandIn): the map tile servers of the program's online maps
 * (osmdroid's MAPNIK, MapSources, the SkyVector links of maps_IxsaVio.txt). Each tile is drawn
 * for the z/x/y it is asked for: 256x256, filled with the colour that tiles/zoom_colours.txt gives
 * its zoom (one colour for x+y even, another for odd, so neighbours differ), a dark border, and
 * "z/x/y" written in the middle. A tile outside the zoom's grid is not found, as on the real
 * servers. JPEG for requests that end in .jpg/.jpeg, PNG otherwise.
 */
class Tiles {

    /**
     * The tile URL forms, as host pattern and request pattern (path, then "?" and the query in the
     * program's order). Named groups: z, x, y; ty (row counted from the south, TMS) instead of y;
     * or q (Bing quadkey) instead of all three.
     */
    private static final String[][] FORMS = {
            // osmdroid TileSourceFactory.MAPNIK, MapSources.OpenTopoMap
            {"[abc]\\.tile\\.openstreetmap\\.org", "/(?<z>\\d+)/(?<x>\\d+)/(?<y>\\d+)\\.png"},
            {"[abc]\\.tile\\.opentopomap\\.org", "/(?<z>\\d+)/(?<x>\\d+)/(?<y>\\d+)\\.png"},
            // CartoDB_Light, CartoDB_Dark
            {"[abcd]\\.basemaps\\.cartocdn\\.com", "/(light|dark)_all/(?<z>\\d+)/(?<x>\\d+)/(?<y>\\d+)\\.png"},
            // MapBox styles; the token is checked in serve
            {"api\\.mapbox\\.com", "/styles/v1/mapbox/[\\w.-]+/tiles/256/(?<z>\\d+)/(?<x>\\d+)/(?<y>\\d+)\\?access_token=.*"},
            // Google layers p, s, m, y: the parameters are in the path
            {"mt[0-3]\\.google\\.com", "/vt/lyrs=[psmy](&hl=\\w+)?&x=(?<x>\\d+)&y=(?<y>\\d+)&z=(?<z>\\d+)"},
            // Bing aerial (a) and road (r) by quadkey
            {"ecn\\.t[0-3]\\.tiles\\.virtualearth\\.net", "/tiles/[ar](?<q>[0-3]+)\\.(jpeg|png)\\?g=\\d+(&mkt=[\\w-]+)?"},
            // General Staff maps
            {"maps\\.marshruty\\.ru", "/ml\\.ashx\\?al=\\d+&i=\\d+&x=(?<x>\\d+)&y=(?<y>\\d+)&z=(?<z>\\d+)"},
            {"[abc]\\.tiles\\.nakarte\\.me", "/\\w+/(?<z>\\d+)/(?<x>\\d+)/(?<ty>\\d+)"},
            // The program's own chart tiles (tiles.example/download/... are files, see Downloads)
            {"tiles\\.example", "/(?!download/)\\w+/(?<z>\\d+)/(?<x>\\d+)/(?<y>\\d+)\\.jpg"},
            // ArcGIS: row before column
            {"(services|server)\\.arcgisonline\\.com", "/ArcGIS/rest/services/[\\w/]+/MapServer/tile/(?<z>\\d+)/(?<y>\\d+)/(?<x>\\d+)"},
            // Yandex satellite and map
            {"core-sat\\.maps\\.yandex\\.net", "/tiles\\?l=sat&x=(?<x>\\d+)&y=(?<y>\\d+)&z=(?<z>\\d+)(&.*)?"},
            {"core-renderer-tiles\\.maps\\.yandex\\.net", "/tiles\\?l=map&x=(?<x>\\d+)&y=(?<y>\\d+)&z=(?<z>\\d+)(&.*)?"},
            // SkyVector charts: the links of maps_IxsaVio.txt, <link>z/x/y.jpg
            {"t\\.skyvector\\.com", "/\\w+/\\w+/\\d+/(?<z>\\d+)/(?<x>\\d+)/(?<y>\\d+)\\.jpg"},
    };

    private static final Pattern[][] PATTERNS = new Pattern[FORMS.length][];

    static {
        for (int i = 0; i < FORMS.length; i++)
            PATTERNS[i] = new Pattern[]{Pattern.compile(FORMS[i][0]), Pattern.compile(FORMS[i][1])};
    }

    /** The answer for a request to this part's hosts, or null when the request is not for it. */
    static WebStandIn.Reply serve(String host, String path, Map<String, String> query) {
        StringBuilder req = new StringBuilder(path);
        char sep = '?';
        for (Map.Entry<String, String> e : query.entrySet()) {
            req.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = '&';
        }
        for (Pattern[] form : PATTERNS) {
            if (!form[0].matcher(host).matches()) continue;
            Matcher m = form[1].matcher(req);
            if (!m.matches()) continue;
            // Any non-empty token passes here, while Mapbox also answers 401 to a token it does
            // not know.
            if (host.equals("api.mapbox.com") && query.getOrDefault("access_token", "").isEmpty())
                return new WebStandIn.Reply(401, "application/json",
                        "{\"message\":\"Not Authorized - No Token\"}".getBytes(StandardCharsets.UTF_8));
            long[] zxy = zxy(m);
            if (zxy == null) return notFound();
            boolean jpeg = path.endsWith(".jpg") || path.endsWith(".jpeg");
            return new WebStandIn.Reply(200, jpeg ? "image/jpeg" : "image/png",
                    draw((int) zxy[0], zxy[1], zxy[2], jpeg));
        }
        return null;
    }

    /** z, x, y of the matched request, or null when the tile is outside its zoom's grid. */
    private static long[] zxy(Matcher m) {
        long z, x, y;
        String q = group(m, "q");
        if (q != null) {
            z = q.length();
            x = 0;
            y = 0;
            for (char c : q.toCharArray()) {
                x = 2 * x + ((c - '0') & 1);
                y = 2 * y + ((c - '0') >> 1);
            }
        } else {
            z = Long.parseLong(m.group("z"));
            x = Long.parseLong(m.group("x"));
            String ty = group(m, "ty");
            if (z > 30) return null;
            y = ty != null ? (1L << z) - 1 - Long.parseLong(ty) : Long.parseLong(m.group("y"));
        }
        // Every server is drawn up to zoom 30 here, while the OpenStreetMap standard layer serves
        // only zooms 0 to 19.
        if (z > 30 || x >= 1L << z || y < 0 || y >= 1L << z) return null;
        return new long[]{z, x, y};
    }

    private static String group(Matcher m, String name) {
        try {
            return m.group(name);
        } catch (IllegalArgumentException e) {
            return null; // no such group in this form
        }
    }

    private static WebStandIn.Reply notFound() {
        return new WebStandIn.Reply(404, "text/plain", "Tile not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The colours of each zoom from tiles/zoom_colours.txt: {even, odd} as RGB. */
    private static Map<Integer, int[]> colours() {
        Map<Integer, int[]> c = new HashMap<>();
        try {
            for (String line : Files.readAllLines(new File(WebStandIn.DATA, "tiles/zoom_colours.txt").toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\s+");
                c.put(Integer.parseInt(f[0]), new int[]{Integer.parseInt(f[1], 16), Integer.parseInt(f[2], 16)});
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return c;
    }

    /** The tile z/x/y as a 256x256 PNG or JPEG. */
    static byte[] draw(int z, long x, long y, boolean jpeg) {
        int[] c = colours().getOrDefault(z, new int[]{0xE0E0E0, 0xC8C8C8});
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(c[(int) ((x + y) & 1)]));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(0x404040));
        g.fillRect(0, 0, 256, 2);
        g.fillRect(0, 254, 256, 2);
        g.fillRect(0, 0, 2, 256);
        g.fillRect(254, 0, 2, 256);
        String text = z + "/" + x + "/" + y;
        int scale = 3, w = text.length() * 4 * scale - scale;
        g.setColor(new Color(0x202020));
        drawText(g, text, (256 - w) / 2, (256 - 5 * scale) / 2, scale);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, jpeg ? "jpg" : "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Digits and '/' in a 3x5 pixel font, rows top to bottom, 3 bits each (no system fonts needed). */
    private static final String GLYPHS = "0:7,5,5,5,7 1:2,6,2,2,7 2:7,1,7,4,7 3:7,1,3,1,7 4:5,5,7,1,1 "
            + "5:7,4,7,1,7 6:7,4,7,5,7 7:7,1,1,2,2 8:7,5,7,5,7 9:7,5,7,1,7 /:1,1,2,4,4";

    private static void drawText(Graphics2D g, String text, int left, int top, int scale) {
        for (int i = 0; i < text.length(); i++) {
            int at = GLYPHS.indexOf(text.charAt(i) + ":");
            if (at < 0) continue;
            String[] rows = GLYPHS.substring(at + 2, at + 11).split(",");
            for (int r = 0; r < 5; r++)
                for (int b = 0; b < 3; b++)
                    if ((Integer.parseInt(rows[r]) & (4 >> b)) != 0)
                        g.fillRect(left + (i * 4 + b) * scale, top + r * scale, scale, scale);
        }
    }
}
