package webstandin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Part of the web stand-in (see WebStandIn): the weather sites. Hosts and answers:
 * <ul>
 * <li>metartaf.ru/ICAO.xml: the station's METAR and TAF in a small XML page; "ICAO Sorry, ..."
 * for a station with no reports.</li>
 * <li>aviationweather.gov/metar/data?ids=..&amp;hours=N&amp;taf=on|off: the last METAR (hours=0)
 * or every half-hourly METAR of the last N hours, newest first, then the TAF; one
 * {@code <code>} line each, TAF change groups after {@code <br/>&nbsp;&nbsp;}.</li>
 * <li>pilotweb.nas.faa.gov/PilotWeb/...?retrieveLocId=..: the aerodrome's NOTAMs in force, ICAO
 * format, one {@code <PRE>} each.</li>
 * <li>meteocenter.asia/?m=gcc&amp;Lat=..&amp;Lon=.. (or &amp;p=ICAO): the GFS point forecast,
 * windows-1251: the run in the title, a text table in {@code <PRE>}, and one
 * {@code <tr height="30">} row of 24 cells (one per line) every 3 hours for 48 hours.
 * m=jsn: the same forecast as JSON slots (Day_p, Hour_p, surface and flight-level wind and
 * temperature) for the route weather.</li>
 * <li>meteociel.fr/modeles/sondage2.php?lat&amp;lon&amp;ech: a page linking the sounding picture
 * modeles/sondagegfs/sondagegfs_LAT_LON_ECH.png; meteociel.fr/modeles/gfse_cartes.php: a page
 * linking the map modeles/gfse/gfse_RUN_STEP.png (2 m temperature and isobars).</li>
 * <li>meteopt.com/modelos/meteogramas/gfs.php?lat&amp;lon: the meteogram picture.</li>
 * <li>ogimet.com/display_gramet.php (icao=A_B_C, or name1/lat1/lon1/name2/lat2/lon2; tref, hini;
 * fl or hl): a page linking the cross-section picture tmp/gramet_....png.</li>
 * <li>orm.mipt.ru(:8000)/portN: the Moscow time of the latest satellite frame;
 * orm.mipt.ru/archive/portN/borders.png, placenames.png and Y_M_D_H_MI.png: its layers.</li>
 * <li>oiswww.eumetsat.org/.../*.jpg: a satellite picture of the forecast cloud field.</li>
 * </ul>
 * Data, in stubs/web/data/weather: stations.csv (stations and their observation), notams.csv,
 * gfs.csv (the forecast grid), ports.csv (satellite picture areas). Times follow the request: a
 * METAR at the last half hour, a TAF issued at the last 05, 11, 17 or 23 UTC, the model run at the
 * last 00, 06, 12 or 18 UTC that is at least four hours old. Pictures are drawn from the grid.
 */
class Weather {

    private static final String CP = "windows-1251";
    private static final long MIN = 60_000L, HOUR = 60 * MIN;
    /** The flight levels of the forecasts, in metres (FL020 ... FL390). */
    private static final int[] LEVELS = {600, 900, 1500, 3050, 5500, 7300, 9450, 10650, 11900};

    /** The answer for a request to a weather host, or null when the host is not a weather host. */
    static WebStandIn.Reply serve(String host, String path, Map<String, String> query) {
        String h = host.toLowerCase(Locale.ROOT);
        if (h.startsWith("www.")) h = h.substring(4);
        long now = System.currentTimeMillis();
        try {
            switch (h) {
                case "metartaf.ru":
                    return metartaf(path, now);
                case "aviationweather.gov":
                    return aviationWeather(path, query, now);
                case "pilotweb.nas.faa.gov":
                    return pilotWeb(path, query, now);
                case "meteocenter.asia":
                    return meteocenter(query, now);
                case "meteociel.fr":
                    return meteociel(path, query, now);
                case "meteopt.com":
                    if (!path.startsWith("/modelos/meteogramas/")) return notFound(path);
                    return image(meteogram(new Grid(), num(query, "lat"), num(query, "lon"), run(now)), "png");
                case "ogimet.com":
                    return ogimet(path, query);
                case "orm.mipt.ru":
                    return orm(path, now);
                case "oiswww.eumetsat.org":
                    if (!path.endsWith(".jpg")) return notFound(path);
                    return image(satellite(new Grid(), area(1), run(now), (now - run(now)) / (double) HOUR), "jpg");
                default:
                    return null;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- METAR, TAF, NOTAM

    /** A station of stations.csv with its current observation. */
    static final class Station {
        final String icao, name, fir, unit, wx, clouds, tempo;
        final double lat, lon, tMean, tHalf, dew, qnh;
        final int dir, wind, gust, vis;
        final boolean reports;

        Station(String[] f) {
            icao = f[0];
            name = f[1];
            lat = d(f[2]);
            lon = d(f[3]);
            fir = f[5];
            reports = !f[6].isEmpty();
            dir = (int) d(f[6]);
            wind = (int) d(f[7]);
            gust = (int) d(f[8]);
            unit = f[9];
            vis = (int) d(f[10]);
            wx = f[11];
            clouds = f[12];
            tMean = d(f[13]);
            tHalf = d(f[14]);
            dew = d(f[15]);
            qnh = d(f[16]);
            tempo = f[17];
        }

        /**
         * Only a K prefix counts as US here, whereas real reports from Alaska and Hawaii (PA, PH)
         * also use statute miles and inches of mercury.
         */
        boolean us() {
            return icao.startsWith("K");
        }

        double solarHour(long t) {
            return ((t % (24 * HOUR)) / (double) HOUR + lon / 15 + 48) % 24;
        }

        /** The temperature at time t: warmest at 15 h, coldest at 03 h local solar time. */
        int temp(long t) {
            return (int) Math.round(tMean + tHalf * Math.cos(2 * Math.PI * (solarHour(t) - 15) / 24));
        }

        /** The first whole hour from 'from' on at which the local solar time is 'hour'. */
        long at(long from, int hour) {
            long t = from;
            for (int i = 0; i < 24 && Math.floorMod(Math.round(solarHour(t)), 24) != hour; i++) t += HOUR;
            return t;
        }
    }

    static Station station(String icao) throws IOException {
        for (String[] f : rows("stations.csv")) if (f[0].equalsIgnoreCase(icao.trim())) return new Station(f);
        return null;
    }

    static String metar(Station s, long t) {
        StringBuilder b = new StringBuilder(s.icao).append(' ').append(utc("ddHHmm", t)).append("Z ")
                .append(windGroup(s)).append(' ').append(visGroup(s));
        if (!s.wx.isEmpty()) b.append(' ').append(s.wx);
        // NSC is written for every empty cloud field here, at US stations too, where real reports
        // use CLR or SKC instead.
        b.append(' ').append(s.clouds.isEmpty() ? "NSC" : s.clouds);
        int temp = s.temp(t);
        b.append(' ').append(tGroup(temp)).append('/').append(tGroup(Math.min(temp, (int) Math.round(s.dew))));
        // Every US report here ends with RMK AO2 and every other report with NOSIG, whereas real
        // METARs carry these only when they fit the station and the situation.
        if (s.us()) b.append(String.format(Locale.ROOT, " A%04d RMK AO2", Math.round(s.qnh * 2.953)));
        else b.append(String.format(Locale.ROOT, " Q%04d NOSIG", Math.round(s.qnh)));
        return b.toString();
    }

    /** The TAF issued last before now (at 05, 11, 17 or 23 UTC) for 24 hours; brk goes before change groups. */
    static String taf(Station s, long now, String brk) {
        long issue = now / HOUR * HOUR;
        while ((issue / HOUR) % 6 != 5) issue -= HOUR;
        long from = issue + HOUR, to = from + 24 * HOUR;
        StringBuilder b = new StringBuilder("TAF ").append(s.icao).append(' ').append(utc("ddHHmm", issue)).append("Z ")
                .append(utc("ddHH", from)).append('/').append(utc("ddHH", to)).append(' ')
                .append(windGroup(s)).append(' ').append(visGroup(s));
        if (!s.wx.isEmpty()) b.append(' ').append(s.wx);
        b.append(' ').append(s.clouds.isEmpty() ? "NSC" : s.clouds);
        b.append(" TX").append(tGroup((int) Math.round(s.tMean + s.tHalf))).append('/').append(utc("ddHH", s.at(from, 15))).append('Z');
        b.append(" TN").append(tGroup((int) Math.round(s.tMean - s.tHalf))).append('/').append(utc("ddHH", s.at(from, 3))).append('Z');
        if (!s.tempo.isEmpty())
            b.append(brk).append("TEMPO ").append(utc("ddHH", from + 3 * HOUR)).append('/')
                    .append(utc("ddHH", from + 9 * HOUR)).append(' ').append(s.tempo);
        return b.toString();
    }

    static String windGroup(Station s) {
        double k = s.unit.equals("KT") ? 1.943844 : 1;
        long speed = Math.round(s.wind * k), gust = Math.round(s.gust * k);
        // No VRB direction is ever produced, unlike real reports of light, variable wind.
        return (speed == 0 ? "000" : String.format(Locale.ROOT, "%03d", s.dir)) + String.format(Locale.ROOT, "%02d", speed)
                + (gust > speed ? String.format(Locale.ROOT, "G%02d", gust) : "") + s.unit;
    }

    static String visGroup(Station s) {
        // Statute miles are rounded and clamped to 1..10 here, so visibilities below one mile
        // never appear as the fractions that real US reports use.
        if (s.us()) return Math.min(10, Math.max(1, Math.round(s.vis / 1609.344))) + "SM";
        return s.vis >= 9999 ? "9999" : String.format(Locale.ROOT, "%04d", s.vis);
    }

    static String tGroup(int t) {
        return (t < 0 ? "M" : "") + String.format(Locale.ROOT, "%02d", Math.abs(t));
    }

    static long lastReport(long now) {
        return now / (30 * MIN) * (30 * MIN);
    }

    static WebStandIn.Reply metartaf(String path, long now) throws IOException {
        String icao = path.replaceAll("^/|\\.xml$", "").toUpperCase(Locale.ROOT);
        Station s = station(icao);
        if (s == null || !s.reports)
            return WebStandIn.Reply.text("<html><body>\n<p>" + icao + " Sorry, there are no reports for this station.</p>\n</body></html>\n", CP);
        return WebStandIn.Reply.text("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<metartaf>\n<station>" + s.icao
                + "</station>\n<name>" + s.name + "</name>\n<metar>" + metar(s, lastReport(now)) + "</metar>\n<taf>"
                + taf(s, now, "\n     ") + "</taf>\n</metartaf>\n", CP);
    }

    static WebStandIn.Reply aviationWeather(String path, Map<String, String> q, long now) throws IOException {
        if (!path.startsWith("/metar/data")) return notFound(path);
        int hours = Integer.parseInt(q.getOrDefault("hours", "0"));
        StringBuilder b = new StringBuilder("<html><head><title>Aviation Weather Center: METAR data</title></head><body>\n"
                + "<div id=\"awc_main_content_wrap\">\n<!-- Data starts here -->\n");
        for (String id : q.getOrDefault("ids", "").split("[\\s,+]+")) {
            Station s = station(id);
            if (s == null || !s.reports) continue;
            long last = lastReport(now);
            for (long t = last; t == last || t > now - hours * HOUR; t -= 30 * MIN)
                b.append("<code>").append(metar(s, t)).append("</code><br/>\n");
            if ("on".equals(q.get("taf")))
                b.append("<code>").append(taf(s, now, "<br/>&nbsp;&nbsp;")).append("</code><br/>\n");
        }
        return WebStandIn.Reply.text(b.append("<!-- Data ends here -->\n</div>\n</body></html>\n").toString(), "UTF-8");
    }

    static WebStandIn.Reply pilotWeb(String path, Map<String, String> q, long now) throws IOException {
        if (!path.startsWith("/PilotWeb/")) return notFound(path);
        StringBuilder b = new StringBuilder("<html><head><title>PilotWeb: NOTAM retrieval</title></head><body>\n");
        int n = 0;
        for (String id : q.getOrDefault("retrieveLocId", "").split("[\\s,+]+")) {
            Station s = station(id);
            if (s == null) continue;
            for (String[] f : rows("notams.csv")) {
                if (!f[0].equals(s.icao)) continue;
                long from = now / HOUR * HOUR + Math.round(d(f[6])) * HOUR;
                boolean perm = f[7].isEmpty();
                long to = perm ? Long.MAX_VALUE : from + Math.round(d(f[7])) * HOUR;
                if (to <= now) continue;
                b.append("<PRE>").append(f[1]).append('/').append(utc("yy", from)).append(" NOTAMN\n")
                        .append("Q) ").append(s.fir).append('/').append(f[2]).append('/').append(f[3]).append('/')
                        .append(f[4]).append('/').append(f[5]).append('/').append(dm(s.lat, 2, "NS")).append(dm(s.lon, 3, "EW")).append("005\n")
                        .append("A) ").append(s.icao).append(" B) ").append(utc("yyMMddHHmm", from))
                        .append(" C) ").append(perm ? "PERM" : utc("yyMMddHHmm", to)).append('\n')
                        .append("E) ").append(f[8]).append("</PRE>\n");
                n++;
            }
        }
        b.append("<p>Number of NOTAMs: ").append(n).append("</p>\n</body></html>\n");
        return WebStandIn.Reply.text(b.toString(), "UTF-8");
    }

    /** Degrees and minutes as in a NOTAM Q) line: 5558N, 03725E. */
    static String dm(double deg, int width, String sides) {
        long m = Math.round(Math.abs(deg) * 60);
        return String.format(Locale.ROOT, "%0" + width + "d%02d%c", m / 60, m % 60, sides.charAt(deg < 0 ? 1 : 0));
    }

    // ---------------------------------------------------------------- the GFS grid and its forecasts

    /** gfs.csv: values at grid nodes and steps (hours after the run). Winds are kept as u/v. */
    static final class Grid {
        static final int N = 13;
        final double[] lats, lons, steps;
        final double[][][][] v;
        final String[][][] front;

        Grid() throws IOException {
            List<String[]> r = rows("gfs.csv");
            lats = axis(r, 0);
            lons = axis(r, 1);
            steps = axis(r, 2);
            v = new double[lats.length][lons.length][steps.length][];
            front = new String[lats.length][lons.length][steps.length];
            for (String[] f : r) {
                int a = Arrays.binarySearch(lats, d(f[0])), o = Arrays.binarySearch(lons, d(f[1])), s = Arrays.binarySearch(steps, d(f[2]));
                double[] x = new double[N];
                for (int k = 0; k < N; k++) x[k] = d(f[3 + k]);
                toUV(x, 3);
                toUV(x, 11);
                v[a][o][s] = x;
                front[a][o][s] = f.length > 16 ? f[16] : "";
            }
        }

        static double[] axis(List<String[]> r, int col) {
            return r.stream().mapToDouble(f -> d(f[col])).distinct().sorted().toArray();
        }

        /** The forecast at a point, 'step' hours after the run: bilinear in space (the nearest edge outside the grid), linear in time. */
        Fc at(double lat, double lon, double step, long run) {
            double[] a = locate(lats, lat), o = locate(lons, lon), s = locate(steps, step);
            double[] x = new double[N];
            for (int i = 0; i < 8; i++) {
                int da = i & 1, dO = (i >> 1) & 1, ds = (i >> 2) & 1;
                double w = (da == 0 ? 1 - a[1] : a[1]) * (dO == 0 ? 1 - o[1] : o[1]) * (ds == 0 ? 1 - s[1] : s[1]);
                if (w == 0) continue;
                double[] c = v[index(a, da, lats)][index(o, dO, lons)][index(s, ds, steps)];
                for (int k = 0; k < N; k++) x[k] += w * c[k];
            }
            String fr = front[index(a, a[1] < 0.5 ? 0 : 1, lats)][index(o, o[1] < 0.5 ? 0 : 1, lons)][index(s, s[1] < 0.5 ? 0 : 1, steps)];
            fromUV(x, 3);
            fromUV(x, 11);
            return new Fc(run + Math.round(Math.max(0, step) * HOUR), x, fr);
        }

        /** {index of the lower node, weight of the upper node} for x on an axis, clamped to its ends. */
        static double[] locate(double[] ax, double x) {
            if (ax.length == 1) return new double[]{0, 0};
            x = Math.max(ax[0], Math.min(ax[ax.length - 1], x));
            int i = 0;
            while (i < ax.length - 2 && x > ax[i + 1]) i++;
            return new double[]{i, (x - ax[i]) / (ax[i + 1] - ax[i])};
        }

        static int index(double[] loc, int up, double[] ax) {
            return Math.min((int) loc[0] + up, ax.length - 1);
        }

        /** Wind direction (from, °) and speed at x[k], x[k+1] into u, v components, and back. */
        static void toUV(double[] x, int k) {
            double r = Math.toRadians(x[k]), ff = x[k + 1];
            x[k] = -ff * Math.sin(r);
            x[k + 1] = -ff * Math.cos(r);
        }

        static void fromUV(double[] x, int k) {
            double u = x[k], w = x[k + 1];
            x[k] = (Math.toDegrees(Math.atan2(-u, -w)) + 360) % 360;
            x[k + 1] = Math.hypot(u, w);
        }
    }

    /** The model run used for a request at 'now': the last 00/06/12/18 UTC at least four hours old. */
    static long run(long now) {
        return (now - 4 * HOUR) / (6 * HOUR) * (6 * HOUR);
    }

    /** A point forecast with what the pages derive from it: the vertical profile, indices, weather. */
    static final class Fc {
        final long time;
        final double t, dew, qnh, dir, ff, gust, cloud, base, top, rain, t500, dir500, ff500;
        final String front;

        Fc(long time, double[] x, String front) {
            this.time = time;
            t = x[0];
            dew = Math.min(x[1], x[0]);
            qnh = x[2];
            dir = x[3];
            ff = x[4];
            gust = x[5];
            cloud = x[6];
            base = x[7];
            top = x[8];
            rain = x[9];
            t500 = x[10];
            dir500 = x[11];
            ff500 = x[12];
            this.front = front;
        }

        /** Temperature at height h (m): linear to 500 hPa (5500 m), on with that lapse rate up to 11 km. */
        double tAt(double h) {
            return t + (t500 - t) / 5500 * Math.min(h, 11000);
        }

        /** Dew point at height h: the surface spread, growing 2 °C/km, and near saturation in the cloud. */
        double dewAt(double h) {
            boolean inCloud = cloud >= 50 && h >= base && h <= top;
            return tAt(h) - (inCloud ? 0.5 : t - dew + 2 * h / 1000);
        }

        /** {direction °, speed m/s} at height h: turning from the surface wind to the 500 hPa wind, stronger above. */
        double[] windAt(double h) {
            if (h >= 5500) return new double[]{dir500, ff500 * (1 + 0.5 * Math.min(1, (h - 5500) / 4000))};
            double[] x = {dir, ff, 0, 0};
            Grid.toUV(x, 0);
            double[] y = {dir500, ff500};
            Grid.toUV(y, 0);
            double w = h / 5500;
            x[0] += w * (y[0] - x[0]);
            x[1] += w * (y[1] - x[1]);
            Grid.fromUV(x, 0);
            return new double[]{x[0], x[1]};
        }

        double rh() {
            return 100 * Math.exp(17.27 * dew / (dew + 237.3) - 17.27 * t / (t + 237.3));
        }

        /** The temperature at 5500 m of a parcel lifted from h0: dry to its condensation level, then 6 °C/km. */
        static double parcel(double h0, double t0, double d0) {
            double lcl = Math.min(5500, h0 + 125 * (t0 - d0));
            return t0 - 9.8 * (lcl - h0) / 1000 - 6.0 * (5500 - lcl) / 1000;
        }

        long lifted() {
            return Math.round(t500 - parcel(0, t, dew));
        }

        long showalter() {
            return Math.round(t500 - parcel(1500, tAt(1500), dewAt(1500)));
        }

        /** Whiting's K index: (T850 - T500) + Td850 - (T700 - Td700). */
        long kIndex() {
            return Math.round(tAt(1500) - t500 + dewAt(1500) - (tAt(3050) - dewAt(3050)));
        }

        long thunder() {
            long li = lifted();
            return Math.max(0, Math.min(100, (kIndex() - 20) * 5 + (li < 0 ? -li * 10 : 0)));
        }

        boolean showers() {
            return rain >= 0.1 && lifted() < 0;
        }

        boolean fog() {
            return t - dew <= 1 && ff < 3;
        }

        int vis() {
            int v = fog() ? 500 : t - dew <= 2.5 ? 5000 : 9999;
            if (rain >= 0.1) v = Math.min(v, t > 1 ? (rain < 0.5 ? 8000 : rain < 2 ? 4000 : 2000) : (rain < 0.5 ? 3000 : rain < 2 ? 1500 : 800));
            return v;
        }

        String weather() {
            List<String> w = new ArrayList<>();
            if (rain >= 0.1)
                w.add((rain < 0.5 ? "слабый " : rain < 2 ? "" : "сильный ") + (showers() ? "ливневый " : "") + (t > 1 ? "дождь" : "снег"));
            if (fog()) w.add("туман");
            else if (t - dew <= 2.5) w.add("дымка");
            if (thunder() >= 50) w.add("гроза");
            return String.join(", ", w);
        }

        /** The cloud layer as meteocenter writes it: amount, genus, top/base in metres. */
        String clouds() {
            if (cloud < 10) return "ЯСНО";
            String amount, genus;
            if (showers()) {
                amount = cloud < 40 ? "ИЗОЛ" : cloud < 70 ? "РЕДК" : "ЧАСТ";
                genus = "КД";
            } else {
                amount = cloud < 50 ? "РЗБ" : cloud < 90 ? "ЗНЧ" : "СПЛ";
                genus = rain >= 0.1 ? (top - base > 2000 ? "СД" : "СЛ") : base >= 2000 ? "ВК" : "СК";
            }
            return amount + " " + genus + " " + Math.round(top / 10) * 10 + "/" + Math.round(base / 10) * 10;
        }
    }

    static WebStandIn.Reply meteocenter(Map<String, String> q, long now) throws IOException {
        String m = q.getOrDefault("m", "");
        double lat, lon;
        String place;
        if (q.containsKey("p")) {
            Station s = station(q.get("p"));
            if (s == null)
                return WebStandIn.Reply.text("<html><head><title>Meteocenter</title></head><body>\n<p>Пункт " + q.get("p")
                        + " не найден.</p>\n</body></html>\n", CP);
            lat = s.lat;
            lon = s.lon;
            place = s.icao + " " + s.name;
        } else {
            lat = num(q, "Lat");
            lon = num(q, "Lon");
            place = latLon(lat, lon);
        }
        if (m.equals("gcc")) return WebStandIn.Reply.text(gccPage(new Grid(), lat, lon, place, run(now)), CP);
        if (m.equals("jsn"))
            return new WebStandIn.Reply(200, "application/json; charset=utf-8", jsn(new Grid(), lat, lon, run(now)).getBytes(StandardCharsets.UTF_8));
        return notFound("/?m=" + m);
    }

    /** The point forecast page: every 3 hours for 48 hours from the run. */
    static String gccPage(Grid g, double lat, double lon, String place, long run) {
        StringBuilder b = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1251\">\n")
                .append("<title>Прогноз GFS: ").append(place).append(", расчет от ").append(utc("dd.MM.yyyy HH:mm", run)).append(" UTC</title>\n")
                .append("</head><body>\n<h3>").append(place).append(place.equals(latLon(lat, lon)) ? "" : " (" + latLon(lat, lon) + ")").append("</h3>\n")
                .append("<PRE>Прогноз по модели GFS для ").append(place).append(", расчет от ").append(utc("dd.MM.yyyy HH", run)).append(" UTC\n")
                .append("Дата   Срок  Ветер     Видим. Облачность            T    Td  QNH   Осадки\n");
        for (int h = 0; h <= 48; h += 3) {
            Fc f = g.at(lat, lon, h, run);
            b.append(String.format(Locale.ROOT, "%s %sZ  %s/%02d%s  %5d  %-20s %4d %4d  %4d  %.1f мм/3ч\n", utc("dd.MM", f.time), utc("HH", f.time),
                    dir3(f.dir), Math.round(f.ff), gust(f) > 0 ? String.format(Locale.ROOT, "G%02d", gust(f)) : "   ", f.vis(), f.clouds(),
                    Math.round(f.t), Math.round(f.dew), Math.round(f.qnh), f.rain));
        }
        b.append("</PRE>\n<table border=\"1\">\n<tr><th>Час UTC</th><th>Дата</th><th></th><th>Ветер</th><th>м/с</th><th>Порывы</th>")
                .append("<th>Видимость</th><th>Мин. видимость</th><th>Явления</th><th>Облачность</th><th>T</th><th>Td</th><th>RH</th>")
                .append("<th>P мм<br>QNH</th><th>Вер. осадков</th><th>Осадки</th><th>Конв.</th><th>Индексы</th><th>Гроза</th><th>Град</th>")
                .append("<th></th><th></th><th>Уровни</th><th>Фронт</th></tr>\n");
        for (int h = 0; h <= 48; h += 3) {
            b.append("<tr height=\"30\">\n");
            for (String cell : gccRow(g.at(lat, lon, h, run))) b.append("<td align=\"center\">").append(cell).append("</td>\n");
            b.append("</tr>\n");
        }
        return b.append("</table>\n</body></html>\n").toString();
    }

    /** The 24 cells of a forecast row, as frag_Dialog_GFS reads them. */
    static String[] gccRow(Fc f) {
        String[] c = new String[24];
        Arrays.fill(c, "");
        c[0] = utc("HH", f.time);
        c[1] = utc("dd.MM.yyyy", f.time);
        c[3] = f.ff < 2 ? "НСТ" : dir3(f.dir);
        c[4] = String.valueOf(Math.round(f.ff));
        c[5] = gust(f) > 0 ? String.valueOf(gust(f)) : "";
        c[6] = String.format(Locale.ROOT, "%05d", f.vis());
        c[7] = f.showers() ? String.format(Locale.ROOT, "%05d", Math.min(f.vis(), 2000)) : "";
        c[8] = f.weather();
        c[9] = f.clouds();
        c[10] = String.valueOf(Math.round(f.t));
        c[11] = String.valueOf(Math.round(f.dew));
        c[12] = String.valueOf(Math.round(f.rh()));
        c[13] = Math.round(f.qnh * 0.750062) + "<br>" + Math.round(f.qnh);
        c[14] = String.valueOf(f.rain >= 0.1 ? Math.min(100, Math.round(50 + f.rain * 20)) : f.cloud >= 60 ? 20 : 0);
        c[15] = f.rain >= 0.1 ? String.format(Locale.ROOT, "%.1f", f.rain) : "0";
        c[16] = f.showers() ? String.format(Locale.ROOT, "%.1f", 2 * f.rain) : "";
        c[17] = "NAN<br>" + f.kIndex() + "<br>" + f.showalter() + "<br>" + f.lifted();
        c[18] = String.valueOf(f.thunder());
        c[19] = String.valueOf(f.lifted() <= -4 ? -f.lifted() / 2 : 0);
        StringBuilder lv = new StringBuilder();
        for (int i = LEVELS.length - 1; i >= 0; i--) {
            double[] w = f.windAt(LEVELS[i]);
            lv.append(String.format(Locale.ROOT, "FL%03d(%dгПа) %s/%d %d", fl(i), Math.round(isaPressure(LEVELS[i]) / 5) * 5,
                    dir3(w[0]), Math.round(w[1] * 3.6), Math.round(f.tAt(LEVELS[i])))).append(i > 0 ? "<br>" : "");
        }
        c[22] = lv.toString();
        c[23] = f.front;
        return c;
    }

    /** The forecast as JSON slots: surface wind in m/s, flight-level winds in km/h, temperatures in °C. */
    static String jsn(Grid g, double lat, double lon, long run) {
        StringBuilder b = new StringBuilder("{\"Lat\":\"").append(f2(lat)).append("\",\"Lon\":\"").append(f2(lon))
                .append("\",\"run\":\"").append(utc("dd.MM.yyyy HH", run)).append("\",\"forecast\":[\n");
        for (int h = 0; h <= 48; h += 3) {
            Fc f = g.at(lat, lon, h, run);
            b.append("{\"Day_p\":\"").append(utc("dd.MM.yyyy", f.time)).append("\",\"Hour_p\":\"").append(utc("HH", f.time))
                    .append("\",\"ddd\":\"").append(dir3(f.dir)).append("\",\"ff\":\"").append(Math.round(f.ff))
                    .append("\",\"TMP2m\":\"").append(Math.round(f.t)).append("\",\"PRMSL\":\"").append(Math.round(f.qnh)).append('"');
            for (int i = 0; i < LEVELS.length; i++) {
                double[] w = f.windAt(LEVELS[i]);
                b.append(",\"ddd_FL").append(fl(i)).append("\":\"").append(dir3(w[0]))
                        .append("\",\"ff_FL").append(fl(i)).append("\":\"").append(Math.round(w[1] * 3.6))
                        .append("\",\"TMP_FL").append(fl(i)).append("\":\"").append(Math.round(f.tAt(LEVELS[i]))).append('"');
            }
            b.append(h < 48 ? "},\n" : "}\n");
        }
        return b.append("]}\n").toString();
    }

    static long gust(Fc f) {
        return f.gust >= f.ff + 3 ? Math.round(f.gust) : 0;
    }

    static int fl(int level) {
        return (int) Math.round(LEVELS[level] / 304.8) * 10;
    }

    static double isaPressure(double h) {
        return 1013.25 * Math.pow(1 - 2.25577e-5 * h, 5.25588);
    }

    static String dir3(double dir) {
        long d = Math.round(dir / 10) * 10 % 360;
        return String.format(Locale.ROOT, "%03d", d == 0 ? 360 : d);
    }

    // ---------------------------------------------------------------- picture pages

    static WebStandIn.Reply meteociel(String path, Map<String, String> q, long now) throws IOException {
        if (path.equals("/modeles/sondage2.php")) {
            String name = "sondagegfs_" + f4(num(q, "lat")) + "_" + f4(num(q, "lon")) + "_" + (int) num(q, "ech") + ".png";
            return imagePage("Meteociel - Sondages GFS", "modeles/sondagegfs/" + name);
        }
        if (path.startsWith("/modeles/sondagegfs/sondagegfs_") && path.endsWith(".png")) {
            String[] p = path.substring(path.lastIndexOf('/') + 12, path.length() - 4).split("_");
            return image(sounding(new Grid(), d(p[0]), d(p[1]), d(p[2]), run(now)), "png");
        }
        if (path.equals("/modeles/gfse_cartes.php")) {
            long run = run(now);
            long step = q.containsKey("ech") ? (long) num(q, "ech") : Math.round((now - run) / (6.0 * HOUR)) * 6;
            return imagePage("Meteociel - Cartes GFS", "modeles/gfse/gfse_" + utc("yyyyMMddHH", run) + "_" + step + ".png");
        }
        if (path.startsWith("/modeles/gfse/gfse_") && path.endsWith(".png")) {
            String[] p = path.substring(19, path.length() - 4).split("_");
            return image(weatherMap(new Grid(), area(1), parseUtc("yyyyMMddHH", p[0]), d(p[1])), "png");
        }
        return notFound(path);
    }

    static WebStandIn.Reply ogimet(String path, Map<String, String> q) throws IOException {
        if (path.equals("/display_gramet.php")) {
            List<String> pts = new ArrayList<>();
            if (q.containsKey("icao")) {
                for (String id : q.get("icao").split("_")) {
                    Station s = station(id);
                    if (s != null) pts.add(s.icao + "," + f4(s.lat) + "," + f4(s.lon));
                }
            } else {
                for (int i = 1; q.containsKey("lat" + i); i++)
                    pts.add(q.getOrDefault("name" + i, "P" + i).replaceAll("[^A-Za-z0-9]", "") + "," + f4(num(q, "lat" + i)) + "," + f4(num(q, "lon" + i)));
            }
            if (pts.size() < 2)
                return WebStandIn.Reply.text("<html><body>\n<p>Sorry, the route needs two known points.</p>\n</body></html>\n", "UTF-8");
            long valid = Long.parseLong(q.getOrDefault("tref", "0")) + Long.parseLong(q.getOrDefault("hini", "0")) * 3600;
            long h = q.containsKey("fl") ? Math.round(num(q, "fl") * 30.48) : Math.round(num(q, "hl"));
            return imagePage("Ogimet GRAMET", "../tmp/gramet_t" + valid + "_h" + h + "_" + String.join("_", pts) + ".png");
        }
        if (path.startsWith("/tmp/gramet_") && path.endsWith(".png")) {
            String[] p = path.substring(12, path.length() - 4).split("_");
            List<String[]> pts = new ArrayList<>();
            for (int i = 2; i < p.length; i++) pts.add(p[i].split(","));
            return image(gramet(new Grid(), pts, Long.parseLong(p[0].substring(1)) * 1000, d(p[1].substring(1))), "png");
        }
        return notFound(path);
    }

    static WebStandIn.Reply orm(String path, long now) throws IOException {
        TimeZone msk = TimeZone.getTimeZone("Europe/Moscow");
        if (path.matches("/port\\d+")) {
            Calendar c = Calendar.getInstance(msk);
            c.setTimeInMillis((now - 10 * MIN) / (15 * MIN) * (15 * MIN));
            return WebStandIn.Reply.text("<html><head><title>Satellite frames</title>\n<script>\nvar lastFrame = {\n 'year': " + c.get(Calendar.YEAR)
                    + ",\n 'month': " + (c.get(Calendar.MONTH) + 1) + ",\n 'day': " + c.get(Calendar.DAY_OF_MONTH) + ",\n 'hour': "
                    + c.get(Calendar.HOUR_OF_DAY) + ",\n 'minute': " + c.get(Calendar.MINUTE) + "\n};\n</script></head><body></body></html>\n", "UTF-8");
        }
        Matcher m = Pattern.compile("/archive/port(\\d+)/(\\w+)\\.png").matcher(path);
        if (!m.matches()) return notFound(path);
        Area a = area(Integer.parseInt(m.group(1)));
        if (a == null) return notFound(path);
        if (m.group(2).equals("borders")) return image(borders(a), "png");
        if (m.group(2).equals("placenames")) return image(placeNames(a), "png");
        String[] t = m.group(2).split("_");
        if (t.length != 5) return notFound(path);
        Calendar c = Calendar.getInstance(msk);
        c.clear();
        c.set(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]));
        BufferedImage clouds = new BufferedImage(a.w, a.h, BufferedImage.TYPE_INT_ARGB);
        drawClouds(clouds, new Grid(), a, run(now), (c.getTimeInMillis() - run(now)) / (double) HOUR, true);
        return image(clouds, "png");
    }

    static WebStandIn.Reply imagePage(String title, String src) {
        return WebStandIn.Reply.text("<html><head><title>" + title + "</title></head><body>\n<center>\n<img src=\"" + src
                + "\" alt=\"\">\n</center>\n</body></html>\n", "UTF-8");
    }

    // ---------------------------------------------------------------- pictures

    /** An area of a map picture (ports.csv), in plain latitude/longitude. */
    static final class Area {
        final double latMin, latMax, lonMin, lonMax;
        final int w, h;

        Area(String[] f) {
            latMin = d(f[1]);
            latMax = d(f[2]);
            lonMin = d(f[3]);
            lonMax = d(f[4]);
            w = (int) d(f[5]);
            h = (int) d(f[6]);
        }

        double x(double lon) {
            return (lon - lonMin) / (lonMax - lonMin) * w;
        }

        double y(double lat) {
            return (latMax - lat) / (latMax - latMin) * h;
        }

        double lon(double x) {
            return lonMin + x / w * (lonMax - lonMin);
        }

        double lat(double y) {
            return latMax - y / h * (latMax - latMin);
        }
    }

    static Area area(int port) throws IOException {
        for (String[] f : rows("ports.csv")) if ((int) d(f[0]) == port) return new Area(f);
        return null;
    }

    /** Sounding: temperature, dew point and a surface parcel against height, with the winds by level. */
    static BufferedImage sounding(Grid g, double lat, double lon, double ech, long run) {
        Fc f = g.at(lat, lon, ech, run);
        BufferedImage img = new BufferedImage(560, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D p = pen(img, Color.WHITE);
        int x0 = 100, x1 = 400, y0 = 590, y1 = 50;
        double tMin = -70, tMax = 40, hMax = 12000;
        p.setColor(new Color(0xDDDDDD));
        for (int t = -70; t <= 40; t += 10) p.drawLine(x0 + (int) ((t - tMin) / (tMax - tMin) * (x1 - x0)), y0, x0 + (int) ((t - tMin) / (tMax - tMin) * (x1 - x0)), y1);
        for (int h = 0; h <= hMax; h += 1000) p.drawLine(x0, y0 - (int) (h / hMax * (y0 - y1)), x1, y0 - (int) (h / hMax * (y0 - y1)));
        p.setColor(Color.BLACK);
        p.drawRect(x0, y1, x1 - x0, y0 - y1);
        for (int t = -60; t <= 40; t += 20) p.drawString(String.valueOf(t), x0 - 8 + (int) ((t - tMin) / (tMax - tMin) * (x1 - x0)), y0 + 16);
        for (int h = 0; h <= hMax; h += 2000)
            p.drawString(h / 1000 + " km " + Math.round(isaPressure(h)) + " hPa", 4, y0 + 4 - (int) (h / hMax * (y0 - y1)));
        if (f.cloud >= 10) {
            p.setColor(new Color(160, 160, 160, (int) (40 + f.cloud)));
            p.fillRect(x0 + 1, y0 - (int) (f.top / hMax * (y0 - y1)), x1 - x0 - 1, (int) ((f.top - f.base) / hMax * (y0 - y1)));
        }
        double lcl = 125 * (f.t - f.dew);
        for (int c = 0; c < 3; c++) {
            int n = (int) (hMax / 250) + 1;
            int[] xs = new int[n], ys = new int[n];
            for (int i = 0; i < n; i++) {
                double h = i * 250.0;
                double t = c == 0 ? f.tAt(h) : c == 1 ? f.dewAt(h) : h <= lcl ? f.t - 9.8 * h / 1000 : f.t - 9.8 * lcl / 1000 - 6.0 * (h - lcl) / 1000;
                xs[i] = x0 + (int) ((Math.max(tMin, t) - tMin) / (tMax - tMin) * (x1 - x0));
                ys[i] = y0 - (int) (h / hMax * (y0 - y1));
            }
            p.setColor(c == 0 ? Color.RED : c == 1 ? new Color(0, 0, 200) : Color.GRAY);
            p.setStroke(c == 2 ? new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[]{4, 4}, 0) : new BasicStroke(2));
            p.drawPolyline(xs, ys, n);
        }
        p.setStroke(new BasicStroke(1));
        p.setColor(Color.BLACK);
        for (int i = 0; i < LEVELS.length; i++) {
            double[] w = f.windAt(LEVELS[i]);
            int y = y0 - (int) (LEVELS[i] / hMax * (y0 - y1));
            p.drawString(String.format(Locale.ROOT, "FL%03d %s°/%d km/h", fl(i), dir3(w[0]), Math.round(w[1] * 3.6)), x1 + 10, y + 4);
        }
        p.drawString(String.format(Locale.ROOT, "10 m %s°/%d m/s", dir3(f.dir), Math.round(f.ff)), x1 + 10, y0);
        p.drawString("GFS " + latLon(lat, lon) + "  +" + Math.round(ech) + "h, " + utc("dd.MM.yyyy HH", f.time) + " UTC", x0, 20);
        p.drawString("T " + Math.round(f.t) + "  Td " + Math.round(f.dew) + "  QNH " + Math.round(f.qnh) + "  LI " + f.lifted()
                + "  K " + f.kIndex() + "  SI " + f.showalter(), x0, 38);
        p.dispose();
        return img;
    }

    /** Meteogram: temperature and dew point, wind and gusts, QNH, and precipitation for 48 hours. */
    static BufferedImage meteogram(Grid g, double lat, double lon, long run) {
        int n = 17, x0 = 60, x1 = 700;
        Fc[] f = new Fc[n];
        for (int i = 0; i < n; i++) f[i] = g.at(lat, lon, i * 3, run);
        BufferedImage img = new BufferedImage(740, 560, BufferedImage.TYPE_INT_RGB);
        Graphics2D p = pen(img, Color.WHITE);
        p.setColor(Color.BLACK);
        p.drawString("GFS meteogram " + latLon(lat, lon) + ", run " + utc("dd.MM.yyyy HH", run) + " UTC", x0, 20);
        double[][] series = new double[6][n];
        for (int i = 0; i < n; i++) {
            series[0][i] = f[i].t;
            series[1][i] = f[i].dew;
            series[2][i] = f[i].ff;
            series[3][i] = gust(f[i]) > 0 ? gust(f[i]) : f[i].ff;
            series[4][i] = f[i].qnh;
            series[5][i] = f[i].rain;
        }
        panel(p, "T, Td (°C)", series, new int[]{0, 1}, new Color[]{Color.RED, new Color(0, 150, 0)}, x0, x1, 40, 180, false);
        panel(p, "wind, gusts (m/s)", series, new int[]{2, 3}, new Color[]{Color.BLUE, new Color(120, 120, 255)}, x0, x1, 210, 320, false);
        panel(p, "QNH (hPa)", series, new int[]{4}, new Color[]{Color.BLACK}, x0, x1, 350, 440, false);
        panel(p, "precipitation (mm/3h)", series, new int[]{5}, new Color[]{new Color(0, 160, 0)}, x0, x1, 470, 530, true);
        p.setColor(Color.DARK_GRAY);
        for (int i = 0; i < n; i += 2) p.drawString(utc("dd/HH", f[i].time), x0 + i * (x1 - x0) / (n - 1) - 14, 550);
        for (int i = 0; i < n; i += 2) {
            int x = x0 + i * (x1 - x0) / (n - 1);
            double r = Math.toRadians(f[i].dir);
            p.drawLine(x, 335, x - (int) (10 * Math.sin(r)), 335 + (int) (10 * Math.cos(r)));
        }
        p.dispose();
        return img;
    }

    /** One meteogram panel: the given series as lines (or bars) scaled to their own range. */
    static void panel(Graphics2D p, String title, double[][] s, int[] which, Color[] colours, int x0, int x1, int y0, int y1, boolean bars) {
        double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
        for (int k : which) for (double v : s[k]) {
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        lo = bars ? 0 : Math.floor(lo - 1);
        hi = Math.ceil(hi + (bars ? 0.5 : 1));
        int n = s[0].length;
        p.setColor(new Color(0xEEEEEE));
        p.fillRect(x0, y0, x1 - x0, y1 - y0);
        p.setColor(Color.BLACK);
        p.drawRect(x0, y0, x1 - x0, y1 - y0);
        p.drawString(title, x0 + 4, y0 + 12);
        p.drawString(String.valueOf(Math.round(hi)), 8, y0 + 10);
        p.drawString(String.valueOf(Math.round(lo)), 8, y1);
        for (int c = 0; c < which.length; c++) {
            p.setColor(colours[c]);
            p.setStroke(new BasicStroke(2));
            int px = -1, py = -1;
            for (int i = 0; i < n; i++) {
                int x = x0 + i * (x1 - x0) / (n - 1), y = y1 - (int) ((s[which[c]][i] - lo) / (hi - lo) * (y1 - y0));
                if (bars) p.fillRect(x - 6, y, 12, y1 - y);
                else if (px >= 0) p.drawLine(px, py, x, y);
                px = x;
                py = y;
            }
        }
        p.setStroke(new BasicStroke(1));
    }

    /** Vertical cross-section along the route: clouds, precipitation, isotherms and the flight level. */
    static BufferedImage gramet(Grid g, List<String[]> pts, long valid, double height) {
        int x0 = 60, x1 = 740, y0 = 420, y1 = 50, n = 120;
        double hMax = 10000;
        double[] cum = new double[pts.size()];
        for (int i = 1; i < pts.size(); i++)
            cum[i] = cum[i - 1] + km(d(pts.get(i - 1)[1]), d(pts.get(i - 1)[2]), d(pts.get(i)[1]), d(pts.get(i)[2]));
        double total = Math.max(1, cum[cum.length - 1]);
        long run = run(valid);
        double step = (valid - run) / (double) HOUR;
        BufferedImage img = new BufferedImage(780, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D p = pen(img, new Color(0xF4F8FF));
        int[][] iso = new int[3][n + 1];
        for (int i = 0; i <= n; i++) {
            double dist = total * i / n;
            int k = 1;
            while (k < cum.length - 1 && cum[k] < dist) k++;
            double w = cum[k] == cum[k - 1] ? 0 : (dist - cum[k - 1]) / (cum[k] - cum[k - 1]);
            double lat = d(pts.get(k - 1)[1]) + w * (d(pts.get(k)[1]) - d(pts.get(k - 1)[1]));
            double lon = d(pts.get(k - 1)[2]) + w * (d(pts.get(k)[2]) - d(pts.get(k - 1)[2]));
            Fc f = g.at(lat, lon, step, run);
            int x = x0 + i * (x1 - x0) / n, wCol = (x1 - x0) / n + 1;
            if (f.rain >= 0.1) {
                p.setColor(new Color(0, 170, 0, 120));
                p.fillRect(x, y0 - (int) (f.base / hMax * (y0 - y1)), wCol, (int) (f.base / hMax * (y0 - y1)));
            }
            if (f.cloud >= 10) {
                int grey = 230 - (int) (f.cloud * 1.3);
                p.setColor(new Color(grey, grey, grey));
                int top = y0 - (int) (Math.min(hMax, f.top) / hMax * (y0 - y1));
                p.fillRect(x, top, wCol, y0 - (int) (f.base / hMax * (y0 - y1)) - top);
            }
            for (int c = 0; c < 3; c++) {
                double lapse = (f.t500 - f.t) / 5500;
                double h = lapse < 0 ? (-10 * c - f.t) / lapse : 0;
                iso[c][i] = y0 - (int) (Math.max(0, Math.min(hMax, h)) / hMax * (y0 - y1));
            }
        }
        int[] xs = new int[n + 1];
        for (int i = 0; i <= n; i++) xs[i] = x0 + i * (x1 - x0) / n;
        p.setStroke(new BasicStroke(2));
        for (int c = 0; c < 3; c++) {
            p.setColor(c == 0 ? Color.BLUE : new Color(120, 120, 255));
            p.drawPolyline(xs, iso[c], n + 1);
            p.drawString((-10 * c) + "°C", x1 + 4, iso[c][n] + 4);
        }
        p.setColor(Color.RED);
        int yf = y0 - (int) (Math.min(hMax, height) / hMax * (y0 - y1));
        p.drawLine(x0, yf, x1, yf);
        p.setStroke(new BasicStroke(1));
        p.setColor(Color.BLACK);
        p.drawRect(x0, y1, x1 - x0, y0 - y1);
        for (int h = 0; h <= hMax; h += 2000) p.drawString(h / 1000 + " km", 10, y0 + 4 - (int) (h / hMax * (y0 - y1)));
        for (int i = 0; i < pts.size(); i++) {
            int x = x0 + (int) (cum[i] / total * (x1 - x0));
            p.drawLine(x, y0, x, y0 + 6);
            p.drawString(pts.get(i)[0] + " " + Math.round(cum[i]) + " km", Math.min(x - 10, x1 - 80), y0 + 22);
        }
        p.drawString("GRAMET (GFS) " + utc("dd.MM.yyyy HH:mm", valid) + " UTC, " + Math.round(height) + " m (FL"
                + Math.round(height / 30.48) + "), run " + utc("dd.MM HH", run) + " UTC", x0, 30);
        p.dispose();
        return img;
    }

    /** Weather map: 2 m temperature in colour, isobars every 2 hPa, the stations. */
    static BufferedImage weatherMap(Grid g, Area a, long run, double step) throws IOException {
        BufferedImage img = new BufferedImage(a.w, a.h, BufferedImage.TYPE_INT_RGB);
        int cell = 4, cw = a.w / cell + 1, ch = a.h / cell + 1;
        double[][] qnh = new double[cw][ch];
        for (int i = 0; i < cw; i++)
            for (int j = 0; j < ch; j++) {
                Fc f = g.at(a.lat(j * cell), a.lon(i * cell), step, run);
                qnh[i][j] = f.qnh;
                float hue = (float) (0.66 - 0.66 * Math.max(0, Math.min(1, (f.t + 10) / 40)));
                int rgb = Color.HSBtoRGB(hue, 0.55f, 0.95f);
                for (int x = i * cell; x < Math.min(a.w, i * cell + cell); x++)
                    for (int y = j * cell; y < Math.min(a.h, j * cell + cell); y++) img.setRGB(x, y, rgb);
            }
        for (int i = 0; i + 1 < cw; i++)
            for (int j = 0; j + 1 < ch; j++) {
                long q = Math.round(Math.floor(qnh[i][j] / 2));
                if (q != Math.round(Math.floor(qnh[i + 1][j] / 2)) || q != Math.round(Math.floor(qnh[i][j + 1] / 2)))
                    for (int k = 0; k < cell && i * cell + k < a.w; k++) img.setRGB(i * cell + k, Math.min(a.h - 1, j * cell + cell / 2), 0);
            }
        Graphics2D p = pen(img, null);
        grid(p, a, new Color(255, 255, 255, 120));
        p.setColor(Color.BLACK);
        for (Station s : stations(a)) {
            Fc f = g.at(s.lat, s.lon, step, run);
            int x = (int) a.x(s.lon), y = (int) a.y(s.lat);
            p.fillOval(x - 3, y - 3, 6, 6);
            p.drawString(s.icao + " " + Math.round(f.t) + "° " + Math.round(f.qnh), x + 5, y - 3);
        }
        p.drawString("GFS T2m, QNH  " + utc("dd.MM.yyyy HH", run + Math.round(step * HOUR)) + " UTC (+" + Math.round(step) + "h)", 8, 18);
        p.dispose();
        return img;
    }

    /** Satellite picture: the forecast cloud field (whiter for higher tops) over a dark ground. */
    static BufferedImage satellite(Grid g, Area a, long run, double step) throws IOException {
        BufferedImage img = new BufferedImage(a.w, a.h, BufferedImage.TYPE_INT_RGB);
        Graphics2D p = pen(img, new Color(30, 50, 35));
        grid(p, a, new Color(90, 110, 90));
        drawClouds(img, g, a, run, step, false);
        p.setColor(Color.YELLOW);
        p.drawString("METOP AVHRR RGB 1-2-4  " + utc("dd.MM.yyyy HH:mm", run + Math.round(step * HOUR)) + " UTC", 8, a.h - 8);
        p.dispose();
        return img;
    }

    /** Paints cloud pixels: a smooth noise below the cloud fraction; alpha by cover when 'alpha'. */
    static void drawClouds(BufferedImage img, Grid g, Area a, long run, double step, boolean alpha) {
        int cell = 8;
        for (int i = 0; i <= a.w / cell; i++)
            for (int j = 0; j <= a.h / cell; j++) {
                Fc f = g.at(a.lat(j * cell + cell / 2.0), a.lon(i * cell + cell / 2.0), step, run);
                int bright = 150 + (int) (105 * Math.min(1, f.top / 8000));
                for (int x = i * cell; x < Math.min(a.w, i * cell + cell); x++)
                    for (int y = j * cell; y < Math.min(a.h, j * cell + cell); y++) {
                        double nz = noise(x / 40.0, y / 40.0);
                        if (nz >= f.cloud / 100) continue;
                        int b = Math.min(255, bright + (int) (40 * (f.cloud / 100 - nz)));
                        img.setRGB(x, y, ((alpha ? Math.min(255, 120 + (int) (1.3 * f.cloud)) : 255) << 24) | (b << 16) | (b << 8) | b);
                    }
            }
    }

    static BufferedImage borders(Area a) throws IOException {
        BufferedImage img = new BufferedImage(a.w, a.h, BufferedImage.TYPE_INT_RGB);
        Graphics2D p = pen(img, new Color(25, 45, 70));
        grid(p, a, new Color(200, 200, 120));
        p.setColor(new Color(255, 220, 120));
        for (Station s : stations(a)) {
            int x = (int) a.x(s.lon), y = (int) a.y(s.lat);
            p.drawLine(x - 4, y, x + 4, y);
            p.drawLine(x, y - 4, x, y + 4);
        }
        p.dispose();
        return img;
    }

    static BufferedImage placeNames(Area a) throws IOException {
        BufferedImage img = new BufferedImage(a.w, a.h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D p = pen(img, null);
        p.setColor(Color.WHITE);
        for (Station s : stations(a)) p.drawString(s.icao + " " + s.name, (int) a.x(s.lon) + 6, (int) a.y(s.lat) - 4);
        p.dispose();
        return img;
    }

    static void grid(Graphics2D p, Area a, Color c) {
        p.setColor(c);
        for (double lat = Math.ceil(a.latMin); lat <= a.latMax; lat += 2) {
            p.drawLine(0, (int) a.y(lat), a.w, (int) a.y(lat));
            p.drawString(Math.round(lat) + "N", 2, (int) a.y(lat) - 2);
        }
        for (double lon = Math.ceil(a.lonMin); lon <= a.lonMax; lon += 3) {
            p.drawLine((int) a.x(lon), 0, (int) a.x(lon), a.h);
            p.drawString(Math.round(lon) + "E", (int) a.x(lon) + 2, 12);
        }
    }

    static List<Station> stations(Area a) throws IOException {
        List<Station> r = new ArrayList<>();
        for (String[] f : rows("stations.csv")) {
            Station s = new Station(f);
            if (s.lat >= a.latMin && s.lat <= a.latMax && s.lon >= a.lonMin && s.lon <= a.lonMax) r.add(s);
        }
        return r;
    }

    /** Smooth value noise in 0..1, two octaves. */
    static double noise(double x, double y) {
        return 0.65 * valueNoise(x, y) + 0.35 * valueNoise(x * 2.7 + 17, y * 2.7 + 5);
    }

    static double valueNoise(double x, double y) {
        int xi = (int) Math.floor(x), yi = (int) Math.floor(y);
        double fx = x - xi, fy = y - yi;
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        double top = hash(xi, yi) + fx * (hash(xi + 1, yi) - hash(xi, yi));
        double bottom = hash(xi, yi + 1) + fx * (hash(xi + 1, yi + 1) - hash(xi, yi + 1));
        return top + fy * (bottom - top);
    }

    static double hash(int x, int y) {
        int h = x * 374761393 + y * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xffff) / 65535.0;
    }

    static Graphics2D pen(BufferedImage img, Color background) {
        Graphics2D p = img.createGraphics();
        p.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        p.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        if (background != null) {
            p.setColor(background);
            p.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        return p;
    }

    static WebStandIn.Reply image(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new WebStandIn.Reply(200, format.equals("jpg") ? "image/jpeg" : "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- small helpers

    static List<String[]> rows(String file) throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String line : Files.readAllLines(new File(new File(WebStandIn.DATA, "weather"), file).toPath(), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) r.add(line.split(";", -1));
        return r;
    }

    static double d(String s) {
        return s.isBlank() ? 0 : Double.parseDouble(s.trim());
    }

    /** A number parameter; a missing or malformed one is a bad request (the stand-in answers 500). */
    static double num(Map<String, String> q, String key) {
        String v = q.containsKey(key) ? q.get(key) : q.get(key.toLowerCase(Locale.ROOT));
        if (v == null) throw new IllegalArgumentException("missing parameter " + key);
        return Double.parseDouble(v.trim());
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
        return 6371 * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(Math.toRadians(lon2 - lon1))));
    }

    static String utc(String pattern, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(t);
    }

    static long parseUtc(String pattern, String s) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(s);
        }
    }

    static String f2(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String f4(double v) {
        return String.format(Locale.ROOT, "%.4f", v);
    }

    static String latLon(double lat, double lon) {
        return (lat < 0 ? "S" : "N") + f2(Math.abs(lat)) + " " + (lon < 0 ? "W" : "E") + f2(Math.abs(lon));
    }

    static WebStandIn.Reply notFound(String path) {
        return new WebStandIn.Reply(404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }
}
