package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Switch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import webstandin.WebRedirect;

/**
 * Weather for the route, from the route forecast of meteocenter.asia (the web stand-in):
 * wind and temperature of the chosen forecast time written into each point at its height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_RouteMeteoTest {

    /** The value of that key in the first forecast slot the site serves for the point. */
    static int first(String lat, String lon, String key) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://meteocenter.asia/?m=jsn&Lat=" + lat + "&Lon=" + lon).openConnection();
        String json;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            json = r.lines().collect(Collectors.joining("\n"));
        }
        Matcher m = Pattern.compile("\"" + key + "\":\"(-?\\d+)\"").matcher(json.substring(json.indexOf("\"Day_p\"")));
        assertTrue(key, m.find());
        return Integer.parseInt(m.group(1));
    }

    /** The given-data line of wind and temperature the row shows for a wind from dir (°, meteorological) at ff km/h and t °C, in °F. */
    static String weather(int dir, int ff, int t) {
        long u = Math.round(ff / 3.6);
        String temp = "t " + Math.round(t * 1.8 + 32) + "°F";
        return ff > 0 ? "\nWind " + (dir + 180) % 360 + "° nav " + u + " m/s  " + temp : "\n" + temp;
    }

    /** Route menu, weather: waits for the forecast times, writes wind, speed and temperature of the first into the points. */
    static void loadFirstTime(gps_Route r) throws Exception {
        MapRun.menu(r, R.id.menu_load_meteo);
        AlertDialog d = MapRun.dialog(r, "frag_Dialog_Load_Meteo");
        ListView times = d.findViewById(R.id.lv);
        for (int t = 0; t < 1200 && times.getAdapter().getCount() < 1; t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(times.getAdapter().getCount() > 0);
        ((Switch) d.findViewById(R.id.sw_Vet)).setChecked(true);
        ((Switch) d.findViewById(R.id.sw_U)).setChecked(true);
        ((Switch) d.findViewById(R.id.sw_T)).setChecked(true);
        times.performItemClick(times.getAdapter().getView(0, null, times), 0, 0);
        MapRun.waitLoad(r, "frag_Dialog_Load_Meteo");
        MapRun.waitLoad(r, "frag_Dialog_Load_Files");   // a route with a file is saved at once
    }

    @Test
    public void routeWeatherWritesWindAndTemperatureAtEachPointsHeightAndIsCleared() throws Exception {
        WebRedirect.install();
        MapRun.startWith("T", "1");   // temperatures in °F
        // P at 1500 m (FL50) and Q at 600 m (FL20): each exactly on a level of the forecast.
        MapRun.write("Routes/pq.gpx", MapRun.gpx("P 55.75 37.62 200 1500 60", "Q 56.65 37.62 200 600 60"));
        gps_Route r = MapRun.openRoute("pq.gpx");
        loadFirstTime(r);
        IxsaVioTest.screenshot(r, "route_meteo");

        String p = weather(first("55.75", "37.62", "ddd_FL50"), first("55.75", "37.62", "ff_FL50"), first("55.75", "37.62", "TMP_FL50"));
        String q = weather(first("56.65", "37.62", "ddd_FL20"), first("56.65", "37.62", "ff_FL20"), first("56.65", "37.62", "TMP_FL20"));
        assertEquals("1. P\nH 1500 m  V 200 km/h  Gt 60 kg/h" + p + "\nTT 0°  S 100.2 km", MapRun.row(r, 0));
        assertEquals("2. Q\nH 600 m  V 200 km/h  Gt 60 kg/h" + q + "\n", MapRun.row(r, 1));
        assertTrue(new java.io.File(IxsaVio.pathIxsaVio + "Routes/pq.gpx").length() > 0);

        MapRun.menu(r, R.id.menu_clear_meteo);
        assertEquals("1. P\nH 1500 m  V 200 km/h  Gt 60 kg/h\nTT 0°  S 100.2 km", MapRun.row(r, 0));
    }

    /** A point above the highest level takes that level's weather; one below sea level takes the surface's. */
    @Test
    public void pointsAboveTheHighestLevelAndBelowSeaLevelGetWeather() throws Exception {
        WebRedirect.install();
        MapRun.startWith("T", "1");
        MapRun.write("Routes/hl.gpx", MapRun.gpx("H 55.75 37.62 200 12500 60", "L 56.65 37.62 200 -20 60"));
        gps_Route r = MapRun.openRoute("hl.gpx");
        loadFirstTime(r);

        String h = weather(first("55.75", "37.62", "ddd_FL390"), first("55.75", "37.62", "ff_FL390"), first("55.75", "37.62", "TMP_FL390"));
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).startsWith("1. H\nH 12500 m  V 200 km/h  Gt 60 kg/h" + h + "\n"));
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).contains("°F"));
    }
}
