/*
 * Covers two weather requests made straight from a bare Pog: METAR+TAF for an aerodrome typed into
 * the field, and a GFS forecast for typed coordinates. setUp redirects the web, starts IxsaVio and
 * replaces gps_Map.nav_dbs with an in-memory database holding only UUEE. Each test then builds Pog
 * without an intent, triggers the request, waits for the started Rez with waitForStart and reads
 * its text with rezText. The other weather tests share both helpers.
 */
package ixsavio.pog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.ras.Rez;
import webstandin.WebRedirect;

/**
 * The weather screen fetches from the web stand-in (stubs/web/data/weather) through its own
 * loaders and shows the decoded reports and the GFS forecast in Rez.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PogTest {

    @Before
    public void setUp() throws Exception {
        // The redirect is installed before any activity starts, so every request made afterwards
        // is answered by it.
        WebRedirect.install();
        // IxsaVio is started and not kept.
        Robolectric.buildActivity(IxsaVio.class).setup();
        // A navigation database holding the one aerodrome the test asks for (as load_Objects makes it).
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The table has the columns the navigation lookups use; only some are filled below.
        db.execSQL("create table airports (_id INTEGER PRIMARY KEY AUTOINCREMENT, iD TEXT, Name TEXT, Town TEXT, Lat REAL, Lon REAL, H INTEGER,"
                + " Type TEXT, Usage TEXT, Info TEXT, Com TEXT, UTC TEXT, show INTEGER, lat_max REAL, lat_min REAL, lon_max REAL, lon_min REAL)");
        ContentValues ap = new ContentValues();
        ap.put("iD", "UUEE");
        ap.put("Name", "Sheremetyevo");
        ap.put("Town", "Moscow");
        ap.put("Lat", 55.9728);
        ap.put("Lon", 37.4147);
        ap.put("H", 192);
        ap.put("UTC", "3");
        db.insert("airports", null, ap);
        // A fresh list replaces any database left in the static field by an earlier test, so only
        // this UUEE is found.
        gps_Map.nav_dbs = new ArrayList<>();
        gps_Map.nav_dbs.add(db);
    }

    /** METAR+TAF for UUEE: stations.csv gives 270° 5 m/s, 9999, BKN020, Q1015, mean 12 ± 4 °C, TEMPO 3000 -SHRA. */
    @Test
    public void metarAndTafAreDecoded() throws Exception {
        // Built with no intent, unlike PogRun.open, which starts Pog through IxsaVio's command 4.
        Pog pog = Robolectric.buildActivity(Pog.class).setup().get();
        ((TextView) pog.findViewById(R.id.actvAP)).setText("UUEE");
        ArrayList<View> buttons = new ArrayList<>();
        // The METAR+TAF button is found by its text, and the first view showing it is pressed.
        pog.getWindow().getDecorView().findViewsWithText(buttons, pog.getString(R.string.st_btn_MT), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();

        Intent rez = waitForStart(pog);
        String text = rezText(rez, "pog_metar_taf");
        assertEquals("METAR+TAF - UUEE Sheremetyevo", rez.getStringExtra("Title"));
        assertTrue(text, text.startsWith("METAR UUEE "));
        assertTrue(text, text.contains("Ветер: 270° - 5м/с"));
        assertTrue(text, text.contains("Видимость: во все стороны более 10км."));
        assertTrue(text, text.contains("Облачность: 5-7 октантов (7-9 баллов) на 600м."));
        assertTrue(text, text.contains("Давление QNH (Pприв к УМ): 1015гПа"));
        assertTrue(text, text.contains("\nTAF UUEE "));
        assertTrue(text, text.contains("Max температура +16°C"));
        assertTrue(text, text.contains("Ожидается временами"));
        assertTrue(text, text.contains("Видимость: 3000м."));
        // The shown text must equal the file kept under Weather/ for this request.
        assertEquals(text, Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/MT-UUEE.txt")).trim());
    }

    /** GFS for a position typed in: at the grid node 57N 34E the first row is gfs.csv's step 0. */
    @Test
    public void gfsForecastForAPosition() throws Exception {
        Pog pog = Robolectric.buildActivity(Pog.class).setup().get();
        pog.findViewById(R.id.btnGFS).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etPog_AP_Lat)).setText("57");
        ((EditText) ask.findViewById(R.id.etPog_AP_Lon)).setText("34");
        ((EditText) ask.findViewById(R.id.etPog_AP_H)).setText("200");
        // Confirming starts the GFS loader on its own thread; its list dialog appears only later
        // on the main looper.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls up to 200 times with 50 ms sleeps, about 10 s, until the GFS list dialog exists.
        for (int i = 0; i < 200 && (pog.f_d_GFS == null || pog.f_d_GFS.getDialog() == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        AlertDialog list = (AlertDialog) pog.f_d_GFS.getDialog();
        assertEquals(17, list.getListView().getAdapter().getCount());
        // Row 0 is the first forecast step.
        Shadows.shadowOf(list).clickOnItem(0);

        Intent rez = waitForStart(pog);
        String text = rezText(rez, "pog_gfs");
        // The title carries the position with one decimal: 57 and 34 become N57.0 E34.0.
        assertEquals("GFS - N57.0 E34.0", rez.getStringExtra("Title"));
        assertTrue(text, text.contains("Ветер: 210° - 5" + pog.getString(R.string.st_ms)));
        assertTrue(text, text.contains("Температура: +9°C. Точка росы: +6°C."));
        assertTrue(text, text.contains("Давление QNH = Pприв к УМ: 1003" + pog.getString(R.string.st_gPa)));
        assertTrue(text, text.contains("Ннго = 1200" + pog.getString(R.string.st_m) + ", Нвго = 3000"));
        assertTrue(text, text.contains("FL180(505гПа). Ветер: 240° - 54" + pog.getString(R.string.st_kmh)));
        assertTrue(text, text.contains("t = -20°C."));
    }

    /** Idles the main looper while the loader works on its own thread, until an activity is started. */
    static Intent waitForStart(Activity a) throws InterruptedException {
        // About 10 s at most. getNextStartedActivity removes the intent it returns, so each call
        // yields the next started activity.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        // Reached only when no activity was started within the wait.
        throw new AssertionError("nothing was started");
    }

    /**
     * Builds the Rez from the caller's intent, saves a screenshot under the given name and returns
     * what tvRez shows.
     */
    static String rezText(Intent intent, String picture) throws Exception {
        Rez r = Robolectric.buildActivity(Rez.class, intent).setup().get();
        IxsaVioTest.screenshot(r, picture);
        return ((TextView) r.findViewById(R.id.tvRez)).getText().toString();
    }
}
