/*
 * Checks the decoding of each report the weather screen fetches for UUEE. Each test clicks a menu
 * item or button, PogRun.rez waits for the started Rez and returns its text, and the text is
 * compared with values recomputed here. Expected report times come from System.currentTimeMillis
 * rounded to the report intervals, so the assertions hold at any hour. Most tests also check that
 * the shown text equals the file kept under Weather/.
 */
package ixsavio.pog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * The reports of an aerodrome on the weather screen: each is fetched from the stand-in's page for
 * UUEE (stubs/web/data/weather/stations.csv: 270° 5 m/s, 9999, BKN020 SCT060CB, dew point 5 °C,
 * Q1015, mean 12 ± 4 °C, TEMPO 3000 -SHRA BKN012CB; notams.csv), decoded and shown in Rez.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PogReportsTest {

    /**
     * One minute and one hour in milliseconds, the units the expected report times are built from.
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN;
    Pog pog;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh Pog with UUEE in the field; the no-data test overwrites
        // it.
        pog = PogRun.open();
        PogRun.type(pog, R.id.actvAP, "UUEE");
    }

    /**
     * Locale.ROOT keeps the digits ASCII and the UTC zone matches the report times, whatever the
     * machine's settings.
     */
    static String utc(String pattern, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(t);
    }

    /** Minutes after 00 UTC of the sunrise today (NOAA's approximate solar equations, refraction 0.833°). */
    static double sunrise(double lat, double lon) {
        // g is the fractional year in radians. Day 1 gives 0, so a full year runs up to nearly 2π.
        double g = 2 * Math.PI / 365 * (Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_YEAR) - 1);
        // Equation of time in minutes, the offset of solar noon from 12:00 UTC at longitude 0.
        double eq = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g) - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        // Solar declination in radians.
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double f = Math.toRadians(lat);
        // Hour angle of sunrise in degrees. Where the sun does not rise or set that day, the acos
        // argument leaves [-1, 1] and the result is NaN.
        double ha = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833)) / (Math.cos(f) * Math.cos(decl)) - Math.tan(f) * Math.tan(decl)));
        // Solar noon is 720 minutes less 4 minutes per degree east. At Sheremetyevo, 4 × 37.4147 ≈
        // 150 minutes earlier, and the hour angle moves it back further to sunrise.
        return 720 - 4 * (lon + ha) - eq;
    }

    /** METAR from metartaf.ru (the default server): every group decoded, QFE and sunrise computed. */
    @Test
    public void metarIsDecoded() throws Exception {
        // The latest report time is the current time floored to the half hour: 10:47 gives 10:30.
        long last = System.currentTimeMillis() / (30 * MIN) * (30 * MIN);
        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_metar);
        String text = PogRun.rez(pog, "METAR - UUEE Sheremetyevo", "pog_metar");

        assertTrue(text, text.startsWith("METAR UUEE " + utc("ddHHmm", last) + "Z 27005MPS 9999 BKN020 SCT060CB "));
        assertTrue(text, text.contains("Ветер: 270° - 5м/с(18км/ч, 10knots)."));
        assertTrue(text, text.contains("Облачность: 5-7 октантов (7-9 баллов) на 600м. 3-4 октанта (4-6 балла) на 1800м, кучево-дождевая."));
        assertTrue(text, text.contains("В ближайшие 2 часа значительных изменений погоды не ожидается."));
        Matcher tt = Pattern.compile(" (\\d\\d)/(\\d\\d) Q1015").matcher(text);
        assertTrue(text, tt.find());
        double t = Integer.parseInt(tt.group(1)), td = Integer.parseInt(tt.group(2));
        // Relative humidity by Magnus (17.27, 237.3 °C).
        long rh = Math.round(100 * Math.exp(17.27 * td / (td + 237.3) - 17.27 * t / (t + 237.3)));
        assertTrue(text, text.contains("Температура: +" + (int) t + "°C, точка росы +" + (int) td + "°C. Относительная влажность: " + rh + "%"));
        // QFE at 192 m: the barometric formula in an air column at the reported temperature.
        double qfe = 1015 * Math.exp(-9.80665 * 0.0289644 * 192 / (8.31446 * (273.15 + t)));
        Matcher p = Pattern.compile("Расчетное Раэр \\(по Наэр=192м\\): ([\\d.]+)гПа").matcher(text);
        assertTrue(text, p.find());
        assertEquals(qfe, Double.parseDouble(p.group(1)), 0.4);
        // Sunrise in UTC, and at the aerodrome (UTC+3, the UTC column of the database).
        Matcher sun = Pattern.compile("Восход \\([\\d.]+\\) - (\\d+):(\\d\\d):\\d\\d\\(UTC\\), .*?, (\\d+):(\\d\\d):\\d\\d\\(аэродром\\)").matcher(text);
        assertTrue(text, sun.find());
        int rise = Integer.parseInt(sun.group(1)) * 60 + Integer.parseInt(sun.group(2));
        // A 3-minute tolerance allows for the approximations and for the seconds the regex drops.
        assertEquals(sunrise(55.9728, 37.4147), rise, 3);
        // The database UTC column "3" adds 180 minutes. The sum is not wrapped at 24 h, so this
        // holds only while local sunrise falls on the same UTC day.
        assertEquals(rise + 180, Integer.parseInt(sun.group(3)) * 60 + Integer.parseInt(sun.group(4)));
        assertEquals(text.trim(), Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/METAR-UUEE.txt")).trim());
    }

    /** TAF from aviationweather.gov (the other server setting): the period, TX/TN and the TEMPO group. */
    @Test
    public void tafIsDecoded() throws Exception {
        // Committed before the menu click so the request reads the other server setting.
        IxsaVio.Options.edit().putString("lp_Server_METAR", "1").commit();
        // Floored to the hour, then stepped back to the last hour whose epoch-hour count is 5 mod
        // 6, i.e. 05, 11, 17 or 23 UTC. At 14:20 it goes 14:00, 13, 12, 11.
        long issue = System.currentTimeMillis() / HOUR * HOUR;
        while ((issue / HOUR) % 6 != 5) issue -= HOUR;
        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_taf);
        String text = PogRun.rez(pog, "TAF - UUEE Sheremetyevo", "pog_taf");

        // The TAF is valid from one hour after issue for 24 hours, so from issue+1 to issue+25.
        assertTrue(text, text.startsWith("TAF UUEE " + utc("ddHHmm", issue) + "Z " + utc("ddHH", issue + HOUR) + "/" + utc("ddHH", issue + 25 * HOUR)));
        // The TEMPO group runs from 4 to 10 hours after issue.
        assertTrue(text, text.contains("\n     TEMPO " + utc("ddHH", issue + 4 * HOUR) + "/" + utc("ddHH", issue + 10 * HOUR) + " 3000 -SHRA BKN012CB\n"));
        assertTrue(text, text.contains("Ожидается с " + utc("dd", issue + HOUR) + "-го числа, " + utc("HH", issue + HOUR) + ":00(UTC)"));
        assertTrue(text, text.contains("Min температура +8°C"));
        assertTrue(text, text.contains("Ожидается временами с " + utc("dd", issue + 4 * HOUR) + "-го числа, " + utc("HH", issue + 4 * HOUR) + ":00(UTC)"));
        assertTrue(text, text.contains("Явления: Слабый ливневой дождь."));
        assertTrue(text, text.contains("Облачность: 5-7 октантов (7-9 баллов) на 360м, кучево-дождевая."));
        assertEquals(text.trim(), Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/TAF-UUEE.txt")).trim());
    }

    /** The METARs of the last 36 hours: one every half hour, newest first. */
    @Test
    public void metarsOf36Hours() throws Exception {
        long last = System.currentTimeMillis() / (30 * MIN) * (30 * MIN);
        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_metar_36h);
        String text = PogRun.rez(pog, pog.getString(R.string.st_Pog_36) + " - UUEE Sheremetyevo", "pog_m36");

        // Reports are separated by blank lines.
        String[] reports = text.split("\n\n");
        // 36 hours at two reports an hour gives 72, newest first. The last one, at index 71, is
        // 35.5 hours before the first.
        assertEquals(72, reports.length);
        assertTrue(reports[0], reports[0].startsWith("UUEE " + utc("ddHHmm", last) + "Z 27005MPS"));
        assertTrue(reports[71], reports[71].startsWith("UUEE " + utc("ddHHmm", last - 71 * 30 * MIN) + "Z "));
        assertEquals(text, Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/M36-UUEE.txt")).trim());
    }

    /** The 48-hour forecast text of meteocenter: the run, then a row every 3 hours. */
    @Test
    public void forecastFor48Hours() throws Exception {
        // The latest 6-hourly run at least 4 hours old. At 09:00 the time becomes 05:00 and the
        // run 00:00; at 10:00 it becomes 06:00 and the run 06:00.
        long run = (System.currentTimeMillis() - 4 * HOUR) / (6 * HOUR) * (6 * HOUR);
        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_taf_48h);
        String text = PogRun.rez(pog, pog.getString(R.string.st_Pog_48) + " - UUEE Sheremetyevo", "pog_taf48");

        String[] lines = text.trim().split("\n");
        assertEquals("Прогноз по модели GFS для UUEE Sheremetyevo, расчет от " + utc("dd.MM.yyyy HH", run) + " UTC", lines[0]);
        // A heading, a line not checked, then 17 rows 3 hours apart: 16 steps of 3 h cover the 48
        // hours from lines[2] to lines[18].
        assertEquals(2 + 17, lines.length);
        assertTrue(lines[2], lines[2].startsWith(utc("dd.MM HH", run) + "Z "));
        assertTrue(lines[18], lines[18].startsWith(utc("dd.MM HH", run + 48 * HOUR) + "Z "));
    }

    /** NOTAMs in force and to come; the one that has ended (A1302) is not served. */
    @Test
    public void notamsInForce() throws Exception {
        PogRun.press(pog, R.string.st_btn_NOTAM);
        String text = PogRun.rez(pog, "NOTAM - UUEE Sheremetyevo", "pog_notam");

        // NOTAMs are split on blank lines.
        String[] notams = text.split("\n\n");
        assertEquals(3, notams.length);
        assertTrue(notams[0], notams[0].startsWith("A1520/"));
        assertTrue(notams[0], notams[0].contains("Q) UUWV/QMRLC/IV/NBO/A/000/999/5558N03725E005\n"));
        assertTrue(notams[0], notams[0].endsWith("E) RWY 06R/24L CLSD DUE TO WIP."));
        assertTrue(notams[1], notams[1].contains(" C) PERM"));
        assertTrue(notams[2], notams[2].startsWith("A1561/"));
        assertFalse(text, text.contains("A1302"));
        assertEquals(text, Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/NOTAM-UUEE.txt")).trim());
    }

    /** A station with no reports: metartaf.ru says "Sorry", and the program says the aerodrome has none. */
    @Test
    public void aStationWithNoReportsSaysSo() throws Exception {
        // UUBW is not in PogRun's database, so the title carries the code and an empty name,
        // ending in a space.
        PogRun.type(pog, R.id.actvAP, "UUBW");
        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_metar);
        String text = PogRun.rez(pog, "METAR - UUBW ", "pog_nodata");
        assertEquals(pog.getString(R.string.st_Pog_No_Data_Airport) + " UUBW " + pog.getString(R.string.st_Pog_No_Find_AP), text);
    }
}
