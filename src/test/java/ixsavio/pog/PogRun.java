package ixsavio.pog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.gps.gps_Map;
import webstandin.WebRedirect;

/**
 * Opens the weather screen as the program does (grid command 4 of IxsaVio) over a navigation
 * database with three aerodromes, with every request answered by the web stand-in.
 */
class PogRun {

    static IxsaVio main;
    /** Pog's controller, to pause and resume it as leaving the screen and coming back does. */
    static org.robolectric.android.controller.ActivityController<Pog> controller;

    /** Starts IxsaVio with the navigation database and returns the Pog its command 4 opens. */
    static Pog open() throws Exception {
        // Installed before IxsaVio is built, so requests made during its setup already go through
        // WebRedirect.
        WebRedirect.install();
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        // A fresh list rather than an add, since nav_dbs is static and a database left from an
        // earlier test would otherwise still be searched.
        gps_Map.nav_dbs = new ArrayList<>();
        gps_Map.nav_dbs.add(navDB());
        // Under Robolectric the activity that command 4 starts is only recorded. The next line
        // fetches that Intent and checks that it names Pog.
        main.exe_Command(4);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Pog.class.getName(), i.getComponent().getClassName());
        // Built from the recorded Intent so Pog gets whatever extras command 4 put in it. The
        // controller is kept for pausing and resuming.
        controller = Robolectric.buildActivity(Pog.class, i).setup();
        return controller.get();
    }

    /** The tables load_Objects makes, with UUEE, ULLI and UMMS (whose name is its town). */
    static SQLiteDatabase navDB() {
        // A null path gives an in-memory database, gone once it is closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table airports (_id INTEGER PRIMARY KEY AUTOINCREMENT, iD TEXT, Name TEXT, Town TEXT, Lat REAL, Lon REAL, H INTEGER,"
                + " Type TEXT, Usage TEXT, Info TEXT, Com TEXT, UTC TEXT, show INTEGER, lat_max REAL, lat_min REAL, lon_max REAL, lon_min REAL)");
        db.execSQL("create table wps (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Sign TEXT, Freq TEXT, Type TEXT, Usage TEXT,"
                + " Lat REAL, Lon REAL, H INTEGER, Info TEXT, show INTEGER)");
        db.execSQL("create table areas (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Type TEXT, Info TEXT, Lat REAL, Lon REAL,"
                + " width INTEGER, color INTEGER, show INTEGER, lat_max REAL, lat_min REAL, lon_max REAL, lon_min REAL)");
        airport(db, "UUEE", "Sheremetyevo", "Moscow", 55.9728, 37.4147, 192, "3");
        airport(db, "ULLI", "Pulkovo", "Saint Petersburg", 59.8003, 30.2625, 24, "3");
        airport(db, "UMMS", "Minsk", "Minsk", 53.8825, 28.0325, 204, "3");
        return db;
    }

    /**
     * Usage, Info, Com, show and the lat/lon bounds stay null. utc goes in as text to match the
     * UTC TEXT column.
     */
    static void airport(SQLiteDatabase db, String id, String name, String town, double lat, double lon, int h, String utc) {
        ContentValues ap = new ContentValues();
        ap.put("iD", id);
        ap.put("Name", name);
        ap.put("Town", town);
        ap.put("Lat", lat);
        ap.put("Lon", lon);
        ap.put("H", h);
        ap.put("Type", "");
        ap.put("UTC", utc);
        db.insert("airports", null, ap);
    }

    /** Presses the button that shows this text. */
    static void press(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view shows the text. When several do, the first
        // one found is pressed.
        found.get(0).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Idles the main looper while loaders work on their threads, until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 s. Running out does not fail here; the caller's
        // assertions do.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle so that work posted in the round that met the condition also runs.
        ShadowLooper.idleMainLooper();
    }

    /** The text the Rez started last by the activity shows (waits for the loader). */
    static String rez(Activity a, String title, String picture) throws Exception {
        // waitForStart throws AssertionError after about 10 s if no activity was started.
        Intent i = PogTest.waitForStart(a);
        assertEquals(title, i.getStringExtra("Title"));
        return PogTest.rezText(i, picture);
    }
}
