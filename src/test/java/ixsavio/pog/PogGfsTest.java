/*
 * Drives the Pog screen and the map through Robolectric to check the GFS point forecast: a button
 * or menu item opens a dialog listing forecast times, and clicking an item yields a decoded text
 * that PogRun.rez hands back for matching. Helpers wait for that list dialog, count how many such
 * lists are showing by title prefix, read the first forecast row straight from the served page,
 * and build table rows for cached pages. Online tests derive the expected times from the current
 * clock, while offline tests write a page into Weather/ and tick cb_Pog_OffLine before asking, so
 * the cached copy is read.
 */
package ixsavio.pog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;
import webstandin.WebRedirect;

/**
 * The GFS point forecast (meteocenter.asia m=gcc, built by the stand-in from
 * stubs/web/data/weather/gfs.csv): the list of forecast times, and a chosen time decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PogGfsTest {

    /**
     * One hour in milliseconds, the unit for deriving run times and step offsets below.
     */
    private static final long HOUR = 3_600_000L;

    static AlertDialog list(Pog pog) throws InterruptedException {
        // The list is built only after the forecast arrives, so both the fragment and its dialog
        // must exist before the AlertDialog cast below.
        PogRun.waitFor(() -> pog.f_d_GFS != null && pog.f_d_GFS.getDialog() != null);
        return (AlertDialog) pog.f_d_GFS.getDialog();
    }

    /** The cells of the page's first forecast row, read here from the stand-in's page itself. */
    static List<String> firstRow(String url) throws Exception {
        List<String> cells = new ArrayList<>();
        // The page is read as windows-1251 so its Cyrillic cells compare equal with the decoded
        // text.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "windows-1251"))) {
            boolean row = false;
            // Stops at end of stream or at the first "</tr>" after the row has started; any
            // earlier "</tr>" is passed over because row is still false.
            for (String l; (l = r.readLine()) != null && !(row && l.equals("</tr>")); ) {
                // Only the exact opening line of a forecast row starts collecting; each later line
                // has its td tags stripped, so "<td align=\"center\">14</td>" becomes "14".
                if (l.equals("<tr height=\"30\">")) row = true;
                else if (row) cells.add(l.replaceAll("<td[^>]*>|</td>", ""));
            }
        }
        return cells;
    }

    /** How many lists of forecast times show. */
    static int lists(android.app.Activity a) {
        // A set, so a dialog reported more than once counts once; only showing AlertDialogs whose
        // title starts with the GFS title are kept.
        java.util.Set<Dialog> shown = new java.util.HashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog
                    && String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle()).startsWith(a.getString(R.string.Pog_GFS_Title))) shown.add(d);
        // The restart checks expect 1, so a duplicated list would give 2.
        return shown.size();
    }

    /** A forecast row of 24 cells, as the page gives it. */
    static String row(String... first) {
        String[] c = Arrays.copyOf(first, 24);
        StringBuilder b = new StringBuilder("<tr height=\"30\">\n");
        for (String s : c) b.append("<td align=\"center\">").append(s == null ? "" : s).append("</td>\n");
        return b.append("</tr>\n").toString();
    }

    /**
     * Cached page title naming the point and run; the two rows give 06 and 09 UTC on 15.12.2026,
     * with temperature in cell 10 (14 and 15) and pressure after "<br>" in cell 13.
     */
    static final String TITLE = "<title>Прогноз GFS: N57.00 E34.00, расчет от 15.12.2026 00:00 UTC</title>\n";
    static final String ROW_06 = row("06", "15.12.2026", "", "210", "5", "", "09999", "", "", "РЗБ СК 3000/1200", "14", "11", "82", "752<br>1003");
    static final String ROW_09 = row("09", "15.12.2026", "", "220", "6", "", "09999", "", "", "РЗБ СК 3000/1200", "15", "11", "77", "752<br>1003");

    /** For an aerodrome typed in: the list from the run on, with the aerodrome's time; a row decoded. */
    @Test
    public void forecastForAnAerodrome() throws Exception {
        // Expected run: the latest 6-hour UTC boundary at least 4 hours old. At 13:00 UTC, 13 − 4
        // = 9, floored to 06:00; at 09:59, 05:59 floors to 00:00.
        long run = (System.currentTimeMillis() - 4 * HOUR) / (6 * HOUR) * (6 * HOUR);
        Pog pog = PogRun.open();
        PogRun.type(pog, R.id.actvAP, "UUEE");
        pog.findViewById(R.id.btnGFS).performClick();
        AlertDialog list = list(pog);

        // Both formatters use UTC so the expected strings do not depend on the machine's time
        // zone.
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT), hour = new SimpleDateFormat("HH", Locale.ROOT);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        hour.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(pog.getString(R.string.Pog_GFS_Title) + " UUEE  от " + day.format(run) + ", " + hour.format(run) + ":00(UTC)",
                Shadows.shadowOf(list).getTitle().toString());
        assertEquals(17, list.getListView().getAdapter().getCount());
        String first = list.getListView().getAdapter().getItem(0).toString();
        assertTrue(first, first.startsWith(day.format(run) + ", "));
        assertTrue(first, first.contains("\n" + hour.format(run) + ":00(UTC), "));
        // The first item ends with the aerodrome's hour, here the run plus 3 hours: a 06 UTC run
        // gives 09:00(аэродром).
        assertTrue(first, first.endsWith(", " + hour.format(run + 3 * HOUR) + ":00(аэродром)"));

        // Same coordinates as the request made for UUEE; reading them before the click gives the
        // expected temperature (cell 10), dew point (cell 11) and pressure (the part after "<br>"
        // in cell 13).
        List<String> cells = firstRow("http://meteocenter.asia/?m=gcc&Lat=55.9728&Lon=37.4147");
        Shadows.shadowOf(list).clickOnItem(0);
        String text = PogRun.rez(pog, "GFS - UUEE Sheremetyevo", "pog_gfs_ap");
        assertTrue(text, text.startsWith("Прогноз на " + day.format(run) + ", " + hour.format(run) + ":00(UTC)"));
        assertTrue(text, text.contains("\nТемпература: +" + cells.get(10) + "°C. Точка росы: +" + cells.get(11) + "°C."));
        assertTrue(text, text.contains("\nДавление QNH = Pприв к УМ: " + cells.get(13).split("<br>")[1] + pog.getString(R.string.st_gPa)));
        // The downloaded page is also saved as Weather/GFS-UUEE.txt, in the same row format the
        // offline tests write.
        assertTrue(Files.readFile(new java.io.File(IxsaVio.pathIxsaVio + "Weather/GFS-UUEE.txt")).contains("<tr height=\"30\">"));
    }

    /** Map command 15 (menu "weather here"): the forecast at the aircraft, 57N 34E, a node of the grid; command 59 opens Pog. */
    @Test
    public void theMapAsksForTheAircraftsPosition() throws Exception {
        WebRedirect.install();
        MapRun.start();
        gps_Map m = MapRun.map();
        MapRun.fix(m, 57, 34, 50, 90, 1500);
        MapRun.fix(m, 57, 34, 50, 90, 1500);
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_ras_gfs);
        PogRun.waitFor(() -> m.f_d_GFS != null && m.f_d_GFS.getDialog() != null);
        AlertDialog list = (AlertDialog) m.f_d_GFS.getDialog();
        assertEquals(17, list.getListView().getAdapter().getCount());
        // Leaving the map and coming back keeps the list; after a row is shown, the list comes back.
        MapRun.controller.pause().stop().restart().start().resume();
        PogRun.waitFor(() -> true);
        assertEquals(1, lists(m));
        // The dialog is read again from m.f_d_GFS after the restart instead of reusing the earlier
        // reference.
        list = (AlertDialog) m.f_d_GFS.getDialog();
        Shadows.shadowOf(list).clickOnItem(0);
        // gfs.csv at 57;34, step 0: 9 °C, dew point 6 °C, 1003 hPa, 210° 5 m/s.
        String text = PogRun.rez(m, "GFS - N57.0 E34.0", "map_gfs");
        assertTrue(text, text.contains("\nТемпература: +9°C. Точка росы: +6°C."));
        assertTrue(text, text.contains("\nВетер: 210° - 5" + m.getString(R.string.st_ms)));
        // After a row has been shown, a second return must still bring back exactly one list.
        MapRun.controller.pause().stop().restart().start().resume();
        PogRun.waitFor(() -> true);
        assertEquals(1, lists(m));

        // Command 59 must start Pog, checked by the class name of the next started activity.
        m.exe_Command(59);
        Intent pog = Shadows.shadowOf(m).getNextStartedActivity();
        assertEquals(Pog.class.getName(), pog.getComponent().getClassName());
    }

    /** A row that is not a forecast time is not listed, and the first listed row is the one decoded. */
    @Test
    public void onlyForecastRowsAreListed() throws Exception {
        Pog pog = PogRun.open();
        // The "Среднее" summary row has no hour in its first cell, so of the three rows only the
        // 06 and 09 rows should be listed.
        Files.writeFile(IxsaVio.pathIxsaVio + "Weather/GFS-UUEE.txt", TITLE + row("Среднее", "", "", "", "5") + ROW_06 + ROW_09);
        ((CheckBox) pog.findViewById(R.id.cb_Pog_OffLine)).setChecked(true);
        PogRun.type(pog, R.id.actvAP, "UUEE");
        pog.findViewById(R.id.btnGFS).performClick();
        AlertDialog list = list(pog);
        assertEquals(2, list.getListView().getAdapter().getCount());
        Shadows.shadowOf(list).clickOnItem(0);
        String text = PogRun.rez(pog, "GFS - UUEE Sheremetyevo", "pog_gfs_rows");
        // A cached result begins with the cache notice, then the time of the first hour row,
        // 06:00.
        assertTrue(text, text.startsWith(pog.getString(R.string.st_Pog_Load_Cache) + "Прогноз на 15.12.2026, 06:00(UTC)"));
        assertTrue(text, text.contains("\nТемпература: +14°C."));
    }

    /** Offline, typed coordinates read their cached forecast; coming back to the screen shows that one list again. */
    @Test
    public void theCachedListForCoordinatesIsShownOnce() throws Exception {
        Pog pog = PogRun.open();
        // Typed coordinates 57 and 34 are looked up under the name "GFS-N57.0 E34.0.txt".
        Files.writeFile(IxsaVio.pathIxsaVio + "Weather/GFS-N57.0 E34.0.txt", TITLE + ROW_06 + ROW_09);
        ((CheckBox) pog.findViewById(R.id.cb_Pog_OffLine)).setChecked(true);
        pog.findViewById(R.id.btnGFS).performClick();
        // With no aerodrome typed, the GFS button first asks for coordinates in a dialog.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.etPog_AP_Lat)).setText("57");
        ((EditText) ask.findViewById(R.id.etPog_AP_Lon)).setText("34");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, list(pog).getListView().getAdapter().getCount());

        PogRun.controller.pause().stop().restart().start().resume();
        PogRun.waitFor(() -> true);
        // Coming back must show the one cached list, not open it a second time.
        assertEquals(1, lists(pog));
    }
}
