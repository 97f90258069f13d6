/*
 * Tests the flight log. gps_Map turns simulated GPS fixes, or the simulator, into take-off,
 * landing and waypoint records in the xron table of Tracks/xron_time.db, which it holds in
 * gps_Map.xron_time, and gps_Xron lists, filters, edits, deletes and shares those records. Before
 * each test the default zone is set to Moscow and the static gps_Map state is reset; after each
 * test the zone is restored and the database is closed. The helpers follow the pilot's path: start
 * writes the settings and builds IxsaVio, map and log open the map and the log through grid
 * commands, fix feeds a location, and flightLog writes a ready-made log straight into the
 * database. Call start first; where it is used, flightLog must run before log so that the screen
 * reads its records. In the records, type 0 is take-off, 1 landing, 2 waypoint passed and 3 a
 * mark.
 */
package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.frag_Opt_GPS;
import ixsavio.base.R;
import ixsavio.base.SettingsRun;

/** The flight log: the map records take-offs, landings and route points; gps_Xron shows and edits them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_XronTest {

    /** 2023-11-14 22:13:20 UTC, 15.11.2023 01:13:20 in Moscow (UTC+3 all year). */
    static final long T0 = 1700000000000L;
    /**
     * The default zone found before each test, put back after it.
     */
    static TimeZone zone;
    /**
     * The IxsaVio built by the latest start call; map and log both send their grid commands
     * through it.
     */
    static IxsaVio main;

    @Before
    public void moscow() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        // These statics outlive any single activity, so without this reset a test could see
        // routes, an open log, simulator state or a map position left by an earlier test.
        gps_Map.xron_time = null;
        gps_Map.routes.clear();
        gps_Map.N_rou_Active = -1;
        gps_Map.N_ppm_Active = 0;
        gps_Map.ils_Route = gps_Map.dp_Route = gps_Map.hp_Route = null;
        gps_Map.nav_dbs = null;
        gps_Map.cur_W = gps_Map.cur_K = gps_Map.cur_H = 0;
        gps_Map.cur_T_mc = 0;
        gps_Map.bo_simTimer = false;
        overlayRoute.D_last = 0;
    }

    @After
    public void back() {
        TimeZone.setDefault(zone);
        // Closing the handle releases the database file before the next test opens or writes it.
        if (gps_Map.xron_time != null) gps_Map.xron_time.close();
        gps_Map.xron_time = null;
    }

    @Test
    public void flightLeavesTakeOffPassageAndLandingInTheLog() throws Exception {
        // The map was left on the airfield, where the first fix comes from.
        start("xron_GPS", true, "GPS_Map_Lat", 55.75f, "GPS_Map_Lon", 37.62f);
        MapRun.write("Routes/ab.gpx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx><rte><name>ab</name>\n"
                + "<rtept lat=\"55.80\" lon=\"37.62\"><name>A</name></rtept>\n"
                + "<rtept lat=\"55.90\" lon=\"37.62\"><name>B</name></rtept>\n</rte></gpx>\n");
        gps_Map m = map();
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_load_route);
        MapRun.pick(MapRun.dialog(m, "frag_Dialog_Pick_File"), "ab.gpx");
        // Take-off run northbound on 37.62°E: 35 -> 45 m/s crosses 40 m/s at s=35, logged 20 s back.
        fix(m, 0, 55.7500, 0);
        fix(m, 10, 55.7502, 5);
        fix(m, 20, 55.7515, 20);
        fix(m, 30, 55.7540, 35);
        fix(m, 35, 55.7560, 45);
        // Past A (55.80): 557 m, 56 m, then 334 m away at s=115, where the distance grows again.
        fix(m, 100, 55.7950, 60);
        fix(m, 108, 55.7995, 60);
        fix(m, 115, 55.8030, 60);
        // Landing: 45 -> 35 m/s at s=320, logged 20 s on.
        fix(m, 300, 55.8500, 60);
        fix(m, 310, 55.8520, 45);
        fix(m, 320, 55.8535, 35);
        fix(m, 330, 55.8540, 10);

        main.exe_Command(6);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        gps_Xron x = Robolectric.buildActivity(gps_Xron.class, i).setup().get();
        IxsaVioTest.screenshot(x, "x13_xron");
        // Newest first. The flight time 0:05:25 is 340 − 15 = 325 s from take-off to landing.
        assertEquals("15.11.2023 01:19:00  Landing", row(x, 0));
        assertEquals("15.11.2023 01:15:15  Waypoint passed A", row(x, 1));
        assertEquals("15.11.2023 01:13:35  Take-off", row(x, 2));
        // Placed where the speed crossed 40 m/s: 45 m/s is 162 km/h.
        assertEquals("N55.756000° E37.620000°  K 0°  W 162 km/h  H 1000 m", info(x, 2));
        assertEquals(3, x.lv.getAdapter().getCount());
        assertEquals("Flight time: 0:05:25, flights: 1", text(x, R.id.tv_Total));
    }

    @Test
    public void withoutLogTheScreenSaysSo() throws Exception {
        start();
        gps_Xron x = log();
        // Without a log file, tv_Empty shows No_Xron.
        assertEquals(x.getString(R.string.No_Xron), text(x, R.id.tv_Empty));
        assertEquals(View.VISIBLE, x.findViewById(R.id.tv_Empty).getVisibility());
        Shadows.shadowOf(x).clickMenuItem(R.id.menu_add);
        // With no log, the add menu shows a toast instead of its dialog.
        assertEquals(x.getString(R.string.No_Xron), MapRun.toast());
        assertNull(x.getFragmentManager().findFragmentByTag("frag_Dialog_Add_Rec"));
    }

    @Test
    public void recordAddedByHandTakesTheGpsTime() throws Exception {
        start("xron_GPS", true, "GPS_Map_Lat", 55.75f, "GPS_Map_Lon", 37.62f);
        gps_Map m = map();
        fix(m, 0, 55.7500, 0);
        // The last fix, 50 m/s at T0 + 60 s, is what the add dialog fills in for speed and for
        // "now".
        fix(m, 60, 55.7600, 50);
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_xron);
        gps_Xron x = Robolectric.buildActivity(gps_Xron.class, Shadows.shadowOf(m).getNextStartedActivity()).setup().get();
        Shadows.shadowOf(x).clickMenuItem(R.id.menu_add);
        AlertDialog d = MapRun.dialog(x, "frag_Dialog_Add_Rec");
        // 50 m/s is 180 km/h.
        assertEquals("180", text(d, R.id.et_W));
        ((Spinner) d.findViewById(R.id.sp_Type)).setSelection(3);
        d.findViewById(R.id.tv_Time).performClick();
        AlertDialog t = MapRun.dialog(x, "frag_Dialog_Date_Time");
        t.findViewById(R.id.bt_Ttek).performClick();
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // "Now" is the time of the last fix, T0 + 60 s: 01:14:20 in Moscow, 22:14:20 UTC.
        assertEquals("01:14:20(22:14:20)", text(d, R.id.tv_Time));
        ((EditText) d.findViewById(R.id.et_W)).setText("300");
        ((EditText) d.findViewById(R.id.et_Info)).setText("Gate 5");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("15.11.2023 01:14:20  Mark Gate 5", row(x, 0));
        assertEquals("N55.760000° E37.620000°  K 0°  W 300 km/h  H 0 m", info(x, 0));
        // The table holds exactly this record, with the time in epoch milliseconds and the speed
        // stored in m/s rather than km/h.
        Cursor c = gps_Map.xron_time.rawQuery("SELECT Type, Time, W FROM xron", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(T0 + 60000, c.getLong(1));
        assertEquals(300 / 3.6, c.getDouble(2), 1e-9);
        c.close();
    }

    @Test
    public void recordEditedFromItsContextMenu() throws Exception {
        start();
        flightLog();
        gps_Xron x = log();
        // Row 1 is the waypoint record from flightLog; 216 km/h is its 60 m/s.
        context(x, 1, R.id.menu_edit);
        AlertDialog d = MapRun.dialog(x, "frag_Dialog_Add_Rec");
        assertEquals("01:15:15(22:15:15)", text(d, R.id.tv_Time));
        assertEquals("216", text(d, R.id.et_W));
        assertEquals("A", text(d, R.id.et_Info));
        ((EditText) d.findViewById(R.id.et_H)).setText("1200");
        ((EditText) d.findViewById(R.id.et_Info)).setText("A overhead");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Still four rows: the edit replaces the record instead of adding one.
        assertEquals(4, x.lv.getAdapter().getCount());
        assertEquals("15.11.2023 01:15:15  Waypoint passed A overhead", row(x, 1));
        assertEquals("N55.803000° E37.620000°  K 0°  W 216 km/h  H 1200 m", info(x, 1));
    }

    @Test
    public void chosenPeriodNarrowsTheLog() throws Exception {
        start();
        flightLog();
        gps_Xron x = log();
        Shadows.shadowOf(x).clickMenuItem(R.id.menu_select);
        AlertDialog d = MapRun.dialog(x, "frag_Dialog_Xron_Sel");
        // The dialog opens on the span shown: the oldest and the newest record.
        assertEquals("14.11.2023 10:00:00(07:00:00)", text(d, R.id.tv_Date_Beg) + " " + text(d, R.id.tv_Time_Beg));
        assertEquals("15.11.2023 01:19:00(22:19:00)", text(d, R.id.tv_Date_End) + " " + text(d, R.id.tv_Time_End));
        d.findViewById(R.id.tv_Time_Beg).performClick();
        AlertDialog t = MapRun.dialog(x, "frag_Dialog_Date_Time");
        ((DatePicker) t.findViewById(R.id.dp_Date)).updateDate(2023, 10, 15);
        type((NumberPicker) t.findViewById(R.id.np_Hour), "1");
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("15.11.2023 01:00:00(22:00:00)", text(d, R.id.tv_Date_Beg) + " " + text(d, R.id.tv_Time_Beg));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The mark of the day before now falls outside the span. The total is unchanged because
        // the mark plays no part in the flight time.
        assertEquals(3, x.lv.getAdapter().getCount());
        assertEquals("15.11.2023 01:13:35  Take-off UUEE (Sheremetyevo)", row(x, 2));
        assertEquals("From 15.11.2023 01:00:00 to 15.11.2023 01:19:00", text(x, R.id.tv_Period));
        assertEquals("Flight time: 0:05:25, flights: 1", text(x, R.id.tv_Total));
        // Today has no records.
        Shadows.shadowOf(x).clickMenuItem(R.id.menu_day);
        assertEquals(0, x.lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, x.findViewById(R.id.tv_Empty).getVisibility());
        assertEquals(x.getString(R.string.xron_no_Recs), text(x, R.id.tv_Empty));
    }

    @Test
    public void recordsOfOneTypeDeletedInTheShownSpan() throws Exception {
        start();
        flightLog();
        gps_Xron x = log();
        Shadows.shadowOf(x).clickMenuItem(R.id.menu_del);
        AlertDialog d = MapRun.dialog(x, "frag_Dialog_Xron_Del");
        // Every record in the shown span counts before a type is chosen.
        assertEquals("Records to delete: 4", text(d, R.id.tv_Info));
        ((Spinner) d.findViewById(R.id.sp_Type)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("Records to delete: 1", text(d, R.id.tv_Info));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, x.lv.getAdapter().getCount());
        assertEquals("15.11.2023 01:15:15  Waypoint passed A", row(x, 0));
        // The record is gone from the table itself, not just from the list.
        assertEquals(3, DatabaseUtils.queryNumEntries(gps_Map.xron_time, "xron"));
    }

    @Test
    public void shownRecordsSharedAsCsv() throws Exception {
        start();
        flightLog();
        gps_Xron x = log();
        Shadows.shadowOf(x).clickMenuItem(R.id.menu_share_csv);
        Intent chooser = Shadows.shadowOf(x).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        File f = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The rows are newest first, with local date and time and speeds back in km/h (45 m/s is
        // 162, 35 m/s is 126). Info is quoted, with its inner quotes doubled as CSV requires.
        assertEquals("Type,Date,Time,Lat,Lon,K,W (km/h),H (m),Info\n"
                + "Landing,15.11.2023,01:19:00,55.8535,37.62,0,126,1000,\"UUEE (Sheremetyevo)\"\n"
                + "Waypoint passed,15.11.2023,01:15:15,55.803,37.62,0,216,1000,\"A\"\n"
                + "Take-off,15.11.2023,01:13:35,55.756,37.62,0,162,1000,\"UUEE (Sheremetyevo)\"\n"
                + "Mark,14.11.2023,10:00:00,55.75,37.62,90,0,150,\"Gate \"\"5\"\"\"",
                new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8").trim());
    }

    @Test
    public void utcAndTimeFormatFollowTheMapSettings() throws Exception {
        // cbp_GPS_UTC shows UTC times, so 01:19 in Moscow becomes 22:19 on the 14th; lpTime "0"
        // drops the seconds.
        start("cbp_GPS_UTC", true, "lpTime", "0");
        flightLog();
        gps_Xron x = log();
        assertEquals("14.11.2023 22:19  Landing UUEE (Sheremetyevo)", row(x, 0));
        assertEquals("14.11.2023 07:00  Mark Gate \"5\"", row(x, 3));
        assertEquals("Last 100 records, UTC", text(x, R.id.tv_Period));
    }

    @Test
    public void periodMenusShowTheirSpanOfDays() throws Exception {
        start();
        ZoneId msk = ZoneId.of("Europe/Moscow");
        LocalDate today = LocalDate.now(msk), month = today.withDayOfMonth(1), year = today.withDayOfYear(1);
        LocalDate[][] spans = {
                {today, today.plusDays(1)}, {today.minusDays(6), today.plusDays(1)},
                {month, month.plusMonths(1)}, {month.minusMonths(1), month},
                {year, year.plusYears(1)}, {year.minusYears(1), year}};
        int[] menus = {R.id.menu_day, R.id.menu_week, R.id.menu_cur_month, R.id.menu_last_month,
                R.id.menu_cur_year, R.id.menu_last_year};
        // A mark at the first second of each bound and one a second before it; 95 older marks.
        TreeSet<Long> times = new TreeSet<>();
        for (LocalDate[] sp : spans)
            for (LocalDate d : sp) {
                long t = d.atStartOfDay(msk).toInstant().toEpochMilli();
                times.add(t);
                times.add(t - 1000);
            }
        // Two years before this year's start, the old marks, one a minute apart, fall outside
        // every span and appear only in the last-100 list.
        long old = year.minusYears(2).atStartOfDay(msk).toInstant().toEpochMilli();
        for (int k = 0; k < 95; k++) times.add(old + k * 60000L);
        File f = new File(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "xron_time.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f.getPath(), null);
        db.execSQL("create table if not exists xron (_id INTEGER PRIMARY KEY AUTOINCREMENT,Type INTEGER, Time INTEGER, Lat REAL, Lon REAL, K REAL, W REAL, H REAL, Info TEXT);");
        // Each mark's note is its own local date and time, so marks can compare the list against
        // these strings.
        for (long t : times) rec(db, 3, t, 55.75, 0, 0, 0, Instant.ofEpochMilli(t).atZone(msk).toLocalDateTime().toString());
        db.close();
        gps_Xron x = log();
        // The last 100, newest first.
        List<String> want = new ArrayList<>();
        for (long t : times.descendingSet())
            if (want.size() < 100) want.add(Instant.ofEpochMilli(t).atZone(msk).toLocalDateTime().toString());
        assertEquals(want, marks(x));
        for (int k = 0; k < menus.length; k++) {
            Shadows.shadowOf(x).clickMenuItem(menus[k]);
            want.clear();
            for (long t : times.descendingSet()) {
                LocalDate d = Instant.ofEpochMilli(t).atZone(msk).toLocalDate();
                // Each span includes its first day and excludes its end, so the mark a second
                // before the start is left out and the mark a second before the end is kept.
                if (!d.isBefore(spans[k][0]) && d.isBefore(spans[k][1]))
                    want.add(Instant.ofEpochMilli(t).atZone(msk).toLocalDateTime().toString());
            }
            assertEquals("menu " + k, want, marks(x));
        }
    }

    @Test
    public void simulatorFlightIsLoggedWithTheSettingsOfTheDialog() throws Exception {
        start("GPS_Map_Lat", 55.75f, "GPS_Map_Lon", 37.62f);
        // Settings, GPS, timing: the simulator only, 200 km/h (55.6 m/s), 10 s.
        PreferenceFragment gps = SettingsRun.open(main, frag_Opt_GPS.class);
        SettingsRun.tap(gps, "p_Xron");
        AlertDialog s = MapRun.dialog(SettingsRun.settings, "frag_Dialog_Xron");
        ((Switch) s.findViewById(R.id.sw_GPS)).setChecked(false);
        ((Switch) s.findViewById(R.id.sw_Sim)).setChecked(true);
        // The default take-off speed is 144 km/h, which is 40 m/s, the speed crossed in the first
        // test.
        assertEquals("144.0", text(s, R.id.et_W_Vzl));
        ((EditText) s.findViewById(R.id.et_W_Vzl)).setText("200");
        ((EditText) s.findViewById(R.id.et_dt_Vzl)).setText("10");
        s.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        gps_Map m = map();
        // A GPS take-off run past 55.6 m/s is not logged: the GPS is off in the settings.
        fix(m, 0, 55.7500, 0);
        fix(m, 10, 55.7502, 30);
        fix(m, 20, 55.7520, 60);
        fix(m, 30, 55.7560, 10);
        // A GPS run up to 60 m/s, past the 55.6 m/s set above, leaves the table empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(gps_Map.xron_time, "xron"));
        // The simulator from 10:00:00 today at 180 km/h, then 210 km/h, then 180 km/h again; each
        // record is dated from the clock the map shows at that moment.
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_sim);
        AlertDialog sim = MapRun.dialog(m, "frag_Dialog_Sim");
        ((NumberPicker) sim.findViewById(R.id.np_Hour)).setValue(10);
        ((NumberPicker) sim.findViewById(R.id.np_Min)).setValue(0);
        ((NumberPicker) sim.findViewById(R.id.np_Sec)).setValue(0);
        ((Switch) sim.findViewById(R.id.sw_Sim)).setChecked(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (int k = 0; k < 3; k++) sim.findViewById(R.id.bt_W_p).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // substring(3) skips the first three characters of the map clock before parsing HH:mm:ss.
        LocalTime up = LocalTime.parse(m.tv_Time.getText().toString().substring(3));
        for (int k = 0; k < 3; k++) sim.findViewById(R.id.bt_W_m).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LocalTime down = LocalTime.parse(m.tv_Time.getText().toString().substring(3));
        ((Switch) sim.findViewById(R.id.sw_Sim)).setChecked(false);
        ShadowLooper.idleMainLooper();
        String day = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_xron);
        gps_Xron x = Robolectric.buildActivity(gps_Xron.class, Shadows.shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals(2, x.lv.getAdapter().getCount());
        DateTimeFormatter hms = DateTimeFormatter.ofPattern("HH:mm:ss");
        // With dt set to 10 s, the landing is stamped 10 s after the slowdown and the take-off 10
        // s before the speed-up. Their distance apart is therefore the time between them plus 20
        // s.
        assertEquals(day + " " + down.plusSeconds(10).format(hms) + "  Landing", row(x, 0));
        assertEquals(day + " " + up.minusSeconds(10).format(hms) + "  Take-off", row(x, 1));
        long flown = java.time.Duration.between(up, down).getSeconds() + 20;
        assertEquals(String.format("Flight time: 0:00:%02d, flights: 1", flown), text(x, R.id.tv_Total));
    }

    // ---- the program as the pilot reaches it ----

    /** Starts IxsaVio with the settings given as key/value pairs. */
    static IxsaVio start(Object... settings) {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission and an enabled GPS provider let the map receive the simulated fixes.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("GPS_Map_Zoom", 11);
        for (int k = 0; k < settings.length; k += 2) {
            Object v = settings[k + 1];
            if (v instanceof Boolean) e.putBoolean((String) settings[k], (Boolean) v);
            else if (v instanceof Integer) e.putInt((String) settings[k], (Integer) v);
            else if (v instanceof Float) e.putFloat((String) settings[k], (Float) v);
            else e.putString((String) settings[k], String.valueOf(v));
        }
        // Committed before IxsaVio is built, so its start-up reads these values.
        e.commit();
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        return main;
    }

    /** The map from grid command 0, following the aircraft (command 44). */
    static gps_Map map() {
        // The map is built from the intent that command 0 sent; command 44 is sent only after the
        // first idle.
        main.exe_Command(0);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        gps_Map m = Robolectric.buildActivity(gps_Map.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        m.exe_Command(44);
        ShadowLooper.idleMainLooper();
        return m;
    }

    /** A GPS fix at second s after T0 on 37.62°E, northbound at w m/s, 1000 m high; the map is drawn after it. */
    static void fix(gps_Map m, int s, double lat, double w) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(37.62);
        l.setSpeed((float) w);
        l.setBearing(0);
        l.setAltitude(1000);
        l.setAccuracy(5);
        l.setTime(T0 + s * 1000L);
        // The elapsed time counts from zero in step with setTime, so both clocks agree on the
        // seconds between fixes.
        l.setElapsedRealtimeNanos(s * 1000000000L);
        Shadows.shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
        // The bitmap takes the map view's own size, so the view must already be laid out: a zero
        // width or height makes createBitmap throw.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(m.mapView.getWidth(), m.mapView.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        m.mapView.draw(new android.graphics.Canvas(b));
        ShadowLooper.idleMainLooper();
    }

    /** The first line of row n of the log, trimmed. */
    static String row(gps_Xron x, int n) {
        // Reads "Zag" from the adapter's data, trimmed of surrounding blanks.
        return String.valueOf(((Map<?, ?>) x.lv.getAdapter().getItem(n)).get("Zag")).trim();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The log of a made flight, as the map keeps it: a mark the day before, take-off, A passed, landing. */
    static void flightLog() {
        File f = new File(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "xron_time.db");
        // Creates Tracks first, because SQLite can open a database file only in a directory that
        // already exists.
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f.getPath(), null);
        db.execSQL("create table if not exists xron (_id INTEGER PRIMARY KEY AUTOINCREMENT,Type INTEGER, Time INTEGER, Lat REAL, Lon REAL, K REAL, W REAL, H REAL, Info TEXT);");
        // 14.11.2023 10:00:00 Moscow is T0 - 15 h 13 min 20 s.
        rec(db, 3, T0 - 54800000L, 55.75, 90, 0, 150, "Gate \"5\"");
        // These times, T0 + 15 s, + 115 s and + 340 s, match what the flight in the first test
        // logs, so other tests get the same log without flying.
        rec(db, 0, T0 + 15000, 55.756, 0, 45, 1000, "UUEE (Sheremetyevo)");
        rec(db, 2, T0 + 115000, 55.803, 0, 60, 1000, "A");
        rec(db, 1, T0 + 340000, 55.8535, 0, 35, 1000, "UUEE (Sheremetyevo)");
        db.close();
    }

    static void rec(SQLiteDatabase db, int type, long t, double lat, double k, double w, double h, String info) {
        // Every record lies on 37.62°E, the longitude fix uses.
        ContentValues cv = new ContentValues();
        cv.put("Type", type);
        cv.put("Time", t);
        cv.put("Lat", lat);
        cv.put("Lon", 37.62);
        cv.put("K", k);
        cv.put("W", w);
        cv.put("H", h);
        cv.put("Info", info);
        db.insert("xron", null, cv);
    }

    /** The flight log from grid command 6 of IxsaVio. */
    static gps_Xron log() {
        // Grid command 6 sends the intent that starts the log; idling afterwards lets the list
        // load.
        main.exe_Command(6);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        gps_Xron x = Robolectric.buildActivity(gps_Xron.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return x;
    }

    /** Long-presses row n of the log and picks that item of its context menu. */
    static void context(gps_Xron x, int n, int item) {
        // getChildAt counts the children on screen, so it matches row n only while the list is not
        // scrolled.
        x.lv.showContextMenuForChild(x.lv.getChildAt(n));
        ShadowLooper.idleMainLooper();
        // Robolectric shows the context menu as an alert dialog listing the menu items, and the
        // item is found by its id.
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = menu.getListView();
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (((android.view.MenuItem) lv.getAdapter().getItem(p)).getItemId() == item) {
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
                ShadowLooper.idleMainLooper();
                return;
            }
        // Reached only when the menu has no item with that id.
        throw new AssertionError("no context item " + item);
    }

    /** Types a value into a number picker's field and leaves it, as with the keyboard. */
    static void type(NumberPicker np, String v) {
        EditText et = null;
        // Takes the picker's text field, the last EditText child. If there is none, requestFocus
        // throws.
        for (int k = 0; k < np.getChildCount(); k++)
            if (np.getChildAt(k) instanceof EditText) et = (EditText) np.getChildAt(k);
        et.requestFocus();
        et.setText(v);
        // Losing focus is what makes the picker take the typed value.
        et.clearFocus();
        ShadowLooper.idleMainLooper();
    }

    /** The notes of the marks shown, top down. */
    static List<String> marks(gps_Xron x) {
        List<String> got = new ArrayList<>();
        // The greedy pattern removes everything up to and including "  Mark ", leaving the note. A
        // row without that text stays as it is.
        for (int n = 0; n < x.lv.getAdapter().getCount(); n++) got.add(row(x, n).replaceAll(".*  Mark ", ""));
        return got;
    }

    /** The second line of row n of the log. */
    static String info(gps_Xron x, int n) {
        // "Inf" is the second line of the row: position, course, speed and height.
        return String.valueOf(((Map<?, ?>) x.lv.getAdapter().getItem(n)).get("Inf"));
    }
}
