package ixsavio.gps;

import static ixsavio.gps.MapRun.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.R;

/** The flight log's take-off and landing records, made from the fixes' ground speed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class gps_MapTakeoffTest {

    /**
     * The map keeps its log and pins in statics (xron_time, zakrep), so they are cleared after
     * each test and none carries into the next.
     */
    @After
    public void clearStatics() {
        MapRun.reset();
    }


    /**
     * Every log record as "Type@Time", in the order written (by _id) and space separated; an empty
     * log gives an empty string.
     */
    static String log() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = gps_Map.xron_time.rawQuery("SELECT Type, Time FROM xron ORDER BY _id", null)) {
            while (c.moveToNext()) sb.append(c.getInt(0)).append('@').append(c.getLong(1)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void takeoffIsLoggedTheSetSecondsBeforeTheSpeedCrossedItsThreshold() throws Exception {
        // Log by GPS, take-off at 40 m/s, dated 20 s before the crossing (the log settings).
        MapRun.startWeb("xron_GPS", true, "xron_Vzl_W", 40f, "xron_Vzl_dt", 20);
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 25, 0, 150);
        fix(m, 1, 55.0003, 37.0, 30, 0, 150);
        fix(m, 2, 55.0007, 37.0, 45, 0, 150);
        // The speed first passes 40 m/s at fix 2 (45 m/s), T0 + 2000 ms; the take-off (type 0) is
        // dated 20 000 ms earlier.
        assertEquals("0@" + (MapRun.T0 + 2000 - 20000), log());
    }

    @Test
    public void aPinMadeWhileTaxiingDoesNotLogALanding() throws Exception {
        // Pins show their values with 50 m/s when the aircraft is slower than 2 m/s (pin settings).
        MapRun.startWeb("xron_GPS", true, "lock_WP_W", 50f);
        gps_Map m = MapRun.openLocked();
        fix(m, 0, 55.0, 37.0, 1.5, 0, 150);
        fix(m, 1, 55.00001, 37.0, 1.5, 0, 150);
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_add_zt);
        AlertDialog pin = MapRun.shown(m.getString(R.string.GPS_Name_WP));
        pin.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, gps_Map.zakrep.size());
        // Take-off run: 30 then 45 m/s; the only record is the take-off.
        fix(m, 2, 55.0002, 37.0, 30, 0, 150);
        fix(m, 3, 55.0006, 37.0, 45, 0, 150);
        String log = log();
        // Exactly one record of type 0: a landing logged by the pin would add a second entry and
        // fail the match.
        assertTrue(log, log.matches("0@\\d+"));
    }
}
