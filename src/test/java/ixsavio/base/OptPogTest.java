/*
 * Robolectric tests of the Weather settings screen, checked through the Pog screen that reads
 * those settings. setUp builds the main activity, empties the static navigation database list and
 * opens the Weather header. tearDown sets that static list back to null, because it outlives the
 * test. Pog is built anew after each settings change so it reads the current preferences. metarTaf
 * waits for the background request by polling for the activity Pog starts.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;
import ixsavio.pog.Pog;
import webstandin.WebRedirect;

/** Settings → Weather, and the weather screen (Pog) that reads what it sets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptPogTest {

    /**
     * The main activity and the Weather settings screen, both rebuilt before each test by setUp.
     */
    IxsaVio main;
    Options weather;

    @Before
    public void setUp() throws Exception {
        WebRedirect.install();
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        gps_Map.nav_dbs = new ArrayList<>(); // no navigation databases: Pog takes the typed code as it is
        weather = SettingsRun.header(SettingsRun.open(main), R.string.tl_ps_Pog);
    }

    @After
    public void tearDown() {
        // nav_dbs is static, so it is reset here; otherwise the empty list would carry into other
        // tests.
        gps_Map.nav_dbs = null;
    }

    private static Pog pog() {
        // Each call builds a new Pog, so it reads the preferences as they are now.
        return Robolectric.buildActivity(Pog.class).setup().get();
    }

    /** Types the aerodrome into Pog, presses METAR+TAF and returns the Rez it starts. */
    private static Intent metarTaf(Pog p, String icao) throws InterruptedException {
        ((TextView) p.findViewById(R.id.actvAP)).setText(icao);
        ArrayList<View> b = new ArrayList<>();
        // The METAR+TAF button is found by its label text.
        p.getWindow().getDecorView().findViewsWithText(b, p.getString(R.string.st_btn_MT), View.FIND_VIEWS_WITH_TEXT);
        b.get(0).performClick();
        // The request does not finish on the main thread. The loop runs up to 200 rounds of 50 ms,
        // about 10 s, of idling the looper and checking for a started activity before the test
        // fails.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(p).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("no result");
    }

    private static String chapters(Pog p) {
        Spinner sp = p.findViewById(R.id.spZagSput);
        StringBuilder s = new StringBuilder();
        // Every chapter is followed by ";", so two chapters give "A;B;".
        for (int i = 0; i < sp.getAdapter().getCount(); i++) s.append(sp.getAdapter().getItem(i)).append(';');
        return s.toString();
    }

    @Test
    public void theChosenMetarServerIsAsked() throws Exception {
        assertEquals("metartaf.ru", SettingsRun.summary(weather, "lp_Server_METAR"));
        SettingsRun.tap(weather, "lp_Server_METAR");
        // Entry 1 is aviationweather.gov, as the summary then shows.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("aviationweather.gov", SettingsRun.summary(weather, "lp_Server_METAR"));
        // metartaf.ru answers "ZZZZ Sorry, there are no reports ..."; aviationweather.gov gives nothing.
        Intent rez = metarTaf(pog(), "ZZZZ");
        // Both servers' answers end up as the same "no data" text.
        assertEquals("Airport ZZZZ — no data", rez.getStringExtra("Rez"));
    }

    @Test
    public void theMeteoMapsListIsDownloadedAndShown() throws Exception {
        String list = IxsaVio.pathIxsaVio + "MeteoMaps.txt";
        // An old list with the single chapter "Old" is written first, so the download can be seen
        // replacing it.
        Files.write(new File(list).toPath(), "<root><chapter name=\"Old\"><map name=\"m\"><url>u</url></map></chapter></root>".getBytes());
        assertEquals("Old;", chapters(pog()));
        SettingsRun.tap(weather, "load_MeteoMaps");
        // Polls the file for up to about 10 s, until it contains a chapter name of the new list.
        for (int i = 0; i < 200 && !new String(Files.readAllBytes(new File(list).toPath())).contains("Карты погоды"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("OK", MapRun.toast());
        // The download leaves the settings screen open.
        assertFalse(weather.isFinishing());
        assertEquals("Спутниковые снимки;Карты погоды;", chapters(pog()));
    }

    @Test
    public void theLastAirportsAndRoutesAreCleared() {
        IxsaVio.Options.edit().putString("last_AP0", "UUEE").putString("last_Route0", "UUEE,UUDD").commit();
        // The saved last airport fills the field, followed by a trailing space.
        assertEquals("UUEE ", ((TextView) pog().findViewById(R.id.actvAP)).getText().toString());
        SettingsRun.tap(weather, "delLast");
        assertEquals("List cleared", MapRun.toast());
        Pog p = pog();
        assertEquals("", ((TextView) p.findViewById(R.id.actvAP)).getText().toString());
        // After clearing, both the airport field and the route field are empty.
        assertEquals("", ((TextView) p.findViewById(R.id.mactvRaz)).getText().toString());
    }

    @Test
    public void theWeatherCacheIsDeleted() throws Exception {
        File cached = new File(IxsaVio.pathIxsaVio + "Weather/MT-UUEE.txt");
        Files.write(cached.toPath(), "METAR UUEE 121200Z 27005MPS 9999 BKN020 12/08 Q1015".getBytes());
        SettingsRun.tap(weather, "delCash");
        AlertDialog d = (AlertDialog) SettingsRun.dialog(weather, "frag_Dialog_Del_Cache");
        assertEquals("Delete all downloaded weather data?", Shadows.shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Weather cache cleared", MapRun.toast());
        assertFalse(cached.exists());
        // Only the files are removed; the Weather folder itself stays.
        assertTrue(cached.getParentFile().isDirectory());

        Pog p = pog();
        ((CheckBox) p.findViewById(R.id.cb_Pog_OffLine)).setChecked(true);
        Intent rez = metarTaf(p, "UUEE");
        assertTrue(rez.getStringExtra("Rez"), rez.getStringExtra("Rez").endsWith("Airport UUEE — no cached data"));
    }
}
