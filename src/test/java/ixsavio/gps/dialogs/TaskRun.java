package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import org.osmdroid.util.GeoPoint;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;

/** The map's flight tasks as the pilot reaches them: the map from IxsaVio, fields typed, buttons pressed. */
public class TaskRun {

    /** Starts IxsaVio with the map state of earlier tests cleared; the options are set after it. */
    static void start() {
        // A spinner's setSelection calls its listener at once in Robolectric, at layout on a device
        // (Hold_Pattern sets one before all its fields exist): the device's way.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The map's statics keep the values an earlier test left, so they are reset after start
        // and before any test builds on them.
        MapRun.start();
        gps_Map.pelengs.clear();
        gps_Map.touch_RWEs.clear();
        gps_Map.list_name = "";
        gps_Map.cur_V_route = gps_Map.cur_Kr_route = 0;
        gps_Map.dH = 0;
        gps_Map.type_H = 0;
        // A short tap waits this long for a second one (db_Tap); kept short so the tests wait little.
        IxsaVio.Options.edit().putInt("db_Tap", 50).commit();
    }

    /**
     * The aircraft at that point, flying so: two fixes a second apart (the map takes its first fix
     * only as the start of the clock).
     */
    static void fly(gps_Map m, double lat, double lon, double speed, double track, double alt) {
        // One second of flight behind the point: speed metres along the reciprocal of the track.
        // For example, 60.83 m/s on track 9.46 puts the first fix 60.83 m back on bearing 189.46.
        GeoPoint back = new GeoPoint(lat, lon).destinationPoint(speed, (float) (track + 180));
        MapRun.fix(m, back.getLatitude(), back.getLongitude(), speed, track, alt);
        // Only this second fix carries the position, speed and track the test means.
        MapRun.fix(m, lat, lon, speed, track, alt);
    }

    /** Robolectric's own spinners again, for the test classes after these. */
    static void spinnersBack() {
        // The property set in start holds for the rest of the run until it is cleared here.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Types text into a field of a dialog. */
    static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * Reads the shown text of any TextView of the dialog, an EditText included.
     */
    static String text(AlertDialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    /** Presses a button of a dialog (DialogInterface.BUTTON_*). */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Runs what the click posted, such as the next dialog, before the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The positive button, the one that accepts the dialog.
     */
    static void ok(AlertDialog d) {
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** A short tap on a field of the map: its single-tap command runs once the double-tap wait is over. */
    static void tap(View v) throws InterruptedException {
        v.performClick();
        // 150 ms is three times the db_Tap of 50 ms set in start. If db_Tap rises above this, the
        // single-tap command has not run when the looper is idled.
        Thread.sleep(150);
        ShadowLooper.idleMainLooper();
    }

    /** The magnetic variation (WMM, today) at that point, east positive: true = magnetic + dM. */
    static double dM(GeoPoint gp) {
        // Today's date: the expected value follows the date the test runs on. Calendar.MONTH
        // counts from 0, hence the +1. The height passed is 0.
        Calendar c = Calendar.getInstance();
        return F.magVar(gp.getLatitude(), gp.getLongitude(), 0, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), "WMM", null);
    }

    /** The angle from b to a, in -180..180. */
    static double diff(double a, double b) {
        // The +540 keeps the left operand of % positive, since Java's % keeps the sign of a - b.
        // For example, diff(10, 350) = 20 and diff(350, 10) = -20.
        return ((a - b) % 360 + 540) % 360 - 180;
    }
}
