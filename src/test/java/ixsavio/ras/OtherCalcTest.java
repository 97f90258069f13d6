/*
 * Drives five calculator screens through Robolectric and checks them against hand-worked figures:
 * the time and expression calculator, the stopwatch, sunrise, sunset and sun position, the meeting
 * with sunset on a flight, and the horizon ranges. Reports are matched whole where the text is
 * fixed. Where rounding may differ, a labelled number or h:mm:ss time is pulled out by regex and
 * compared within a tolerance. Each test opens its own activity.
 */
package ixsavio.ras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.Menu;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.R;

/** The other calculators: Calc (Time), Sek, Sun, VstSun, Dmax (RGor). Expected values worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class OtherCalcTest {

    private static String err() {
        return CalcRun.main.getString(R.string.ras_msg_Err);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clock time after "label = " in hours, or NaN. */
    private static double hours(String rez, String label) {
        // Only the first match counts, and the label is quoted so any regex characters in it match
        // literally; "3:44:06" gives 3 + 44/60 + 6/3600 = 3.735 h.
        Matcher m = Pattern.compile(Pattern.quote(label) + " = (\\d+):(\\d+):(\\d+)").matcher(rez);
        assertTrue(rez, m.find());
        return Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) / 60.0 + Integer.parseInt(m.group(3)) / 3600.0;
    }

    private static double num(String rez, String label) {
        // The pattern takes an optional minus and digits with dots, so "192.5°" yields 192.5 and
        // the unit after it is ignored.
        Matcher m = Pattern.compile(Pattern.quote(label) + " = (-?[\\d.]+)").matcher(rez);
        assertTrue(rez, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void timeCalculator() {
        // 1:30 + 0:45 = 2.25 h, at 1000 an hour 2250; (2+3)*4 = 20.
        Time a = CalcRun.open(R.string.menu_Other_Calc);
        CalcRun.type(a, R.id.etTime, "1:30+0:45");
        CalcRun.type(a, R.id.etTime_Mani, "1000");
        // The handlers are called directly with a null view.
        a.btnTime_Ras_onClick(null);
        // 1:30 + 0:45 = 2:15:00 = 2.25 h, and 2.25 × 1000 gives 2250.0.
        assertEquals("Time: 2:15:00, Денег = 2250.0", text(a, R.id.tv_Time_Otvet));
        CalcRun.type(a, R.id.etCalc, "(2+3)*4");
        a.btnCalc_Ras_onClick(null);
        assertEquals("Solution: 20.0", text(a, R.id.tv_Calc_Otvet));
    }

    @Test
    public void timeCalculatorUnreadableFields() {
        Time a = CalcRun.open(R.string.menu_Other_Calc);
        CalcRun.type(a, R.id.etTime, "1:30+0:45");
        CalcRun.type(a, R.id.etTime_Mani, "10 руб");
        a.btnTime_Ras_onClick(null);
        // A money field that does not parse turns the whole time line into ras_msg_Err, although
        // the time itself is valid.
        assertEquals("Time: " + err(), text(a, R.id.tv_Time_Otvet));
        // The money field is cleared first, so only the unbalanced bracket can cause the next
        // error.
        CalcRun.type(a, R.id.etTime_Mani, "");
        CalcRun.type(a, R.id.etTime, "(1:30+0:45");
        a.btnTime_Ras_onClick(null);
        assertEquals("Time: Error", text(a, R.id.tv_Time_Otvet));
        CalcRun.type(a, R.id.etCalc, "(a)+1"); // a bracket of letters: an error, not a hang
        a.btnCalc_Ras_onClick(null);
        assertEquals("Solution: Error", text(a, R.id.tv_Calc_Otvet));
        CalcRun.type(a, R.id.etCalc, "5*");
        a.btnCalc_Ras_onClick(null);
        assertEquals("Solution: Error", text(a, R.id.tv_Calc_Otvet));
    }

    @Test
    public void stopwatchLapAndStop() {
        Sek a = CalcRun.open(R.string.menu_Other_Sek);
        Button start = a.findViewById(R.id.bt_Start);
        // The Start button is passed as the view because the same handler, called again, stops the
        // watch and relabels this button.
        a.bt_Start_onClick(start);
        // Advances Robolectric's main-looper clock by 2.5 s, so the elapsed time is exact.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        a.bt_Stop_Start_onClick(null); // lap
        assertEquals("0:00:02.5", text(a, R.id.tv_Sek_Last));
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        a.bt_Start_onClick(start); // stop
        // The lap restarts the last-interval count, so the stop shows only the 1.2 s since the
        // lap, and the running display is reset to zero.
        assertEquals("0:00:01.2", text(a, R.id.tv_Sek_Last));
        assertEquals("0:00:00.0", text(a, R.id.tv_Sek_Cur));
        assertEquals(a.getString(R.string.st_btn_Sek_Start), start.getText().toString());
    }

    /**
     * Opens Sun for 21 June 2024 (DatePicker months count from 0, so 5 is June) at Moscow
     * coordinates with a UTC offset of 3 hours.
     */
    private static Sun openSunInMoscow() {
        Sun a = CalcRun.open(R.string.menu_Other_Sun);
        ((DatePicker) a.findViewById(R.id.dp_Date)).updateDate(2024, 5, 21);
        CalcRun.type(a, R.id.etSun_B, "55.7558");
        CalcRun.type(a, R.id.etSun_L, "37.6173");
        CalcRun.type(a, R.id.etSun_H, "3");
        return a;
    }

    @Test
    public void sunriseAndSunsetInMoscow() {
        // NOAA sunrise equation (zenith 90.833°) for 21.06.2024, 55.7558 N 37.6173 E, UTC+3:
        // rise 3:44.1, set 21:18.0 (the almanacs give 3:44 and 21:18).
        Sun a = openSunInMoscow();
        String r = CalcRun.calc(a, Menu.FIRST);
        // A tolerance of 2/60 h, two minutes, leaves room for rounding in the printed time.
        assertEquals(r, 3 + 44.1 / 60, hours(r, a.getString(R.string.st_Vos)), 2 / 60.0);
        assertEquals(r, 21 + 18.0 / 60, hours(r, a.getString(R.string.st_Zax)), 2 / 60.0);
        assertFalse(r, r.contains("В створе"));
    }

    @Test
    public void runwayAlignmentGoesWithTheHeadingField() {
        Sun a = openSunInMoscow();
        // A heading of 90 adds alignment times for both runway directions, 90° and the reciprocal
        // 270°.
        CalcRun.type(a, R.id.etSun_IK, "90");
        String r = CalcRun.calc(a, Menu.FIRST);
        assertTrue(r, r.contains("В створе ИК-90° = "));
        assertTrue(r, r.contains("В створе ИК-270° = "));
        // Clearing the field removes those lines, so the same activity recomputes from the current
        // fields.
        CalcRun.type(a, R.id.etSun_IK, "");
        r = CalcRun.calc(a, Menu.FIRST);
        assertFalse(r, r.contains("В створе"));
    }

    @Test
    public void sunPositionAtChosenTime() {
        // NOAA solar position for 21.06.2024 13:00:30 UTC+3 in Moscow: azimuth 192.5°, altitude 57.2°.
        Sun a = openSunInMoscow();
        // Item 2 shows a TimePickerDialog instead of a result; the report appears only after its
        // positive button.
        Shadows.shadowOf(a).clickMenuItem(2); // st_Sun_Mesto opens a time picker
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(13, 0);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String r = CalcRun.rez(a);
        assertEquals(r, 192.5, num(r, a.getString(R.string.st_Azm)), 0.2);
        // This label is a literal, not a resource, so it must match the report's wording exactly.
        assertEquals(r, 57.2, num(r, "Высота над горизонтом"), 0.2);
    }

    @Test
    public void sunMeetingOnTheWay() {
        // Out 18:00, 900 km at 450 km/h: in at 20:00. Sunset 19:00 at departure, 19:30 at arrival:
        // 1 h ahead at departure, 0.5 h behind at arrival, so we meet it at 1/1.5 of the way:
        // 600 km, 1:20 after departure, at 19:20.
        VstSun a = CalcRun.open(R.string.menu_Other_VstSun);
        CalcRun.type(a, R.id.etVst_TVil, "18:00");
        CalcRun.type(a, R.id.etVst_VosVil, "19:00");
        CalcRun.type(a, R.id.etVst_VosPril, "19:30");
        CalcRun.type(a, R.id.etVst_S, "900");
        CalcRun.type(a, R.id.etVst_W, "450");
        String r = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(r, r.contains("t пол = 2:00:00.\nS до места встречи = 600km.\nT места встречи = 19:20:00."));
        assertTrue(r, r.contains("t1 (tпол. до места встречи) = 1:20:00.\nt2 (tпол. после места встречи) = 0:40:00."));
    }

    @Test
    public void sunMeetingFromArrivalTime() {
        // In at 20:30 instead of a speed: 2.5 h, 360 km/h; 1 h ahead, 1 h behind: halfway,
        // 450 km at 360 km/h = 1:15, at 19:15.
        VstSun a = CalcRun.open(R.string.menu_Other_VstSun);
        CalcRun.type(a, R.id.etVst_TVil, "18:00");
        // The speed field stays empty, so the arrival time alone fixes the flight time.
        CalcRun.type(a, R.id.etVst_TPril, "20:30");
        CalcRun.type(a, R.id.etVst_VosVil, "19:00");
        CalcRun.type(a, R.id.etVst_VosPril, "19:30");
        CalcRun.type(a, R.id.etVst_S, "900");
        String r = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(r, r.contains("Средняя W полета = 360km/h."));
        assertTrue(r, r.contains("S до места встречи = 450km.\nT места встречи = 19:15:00."));
    }

    @Test
    public void noSunMeetingWhenTheFlightEndsBeforeSunset() {
        VstSun a = CalcRun.open(R.string.menu_Other_VstSun);
        // Departing at 16:00 for 2 h lands at 18:00, an hour before sunset at departure, so the
        // flight ends still ahead of sunset and no meeting point is reported.
        CalcRun.type(a, R.id.etVst_TVil, "16:00");
        CalcRun.type(a, R.id.etVst_VosVil, "19:00");
        CalcRun.type(a, R.id.etVst_VosPril, "19:30");
        CalcRun.type(a, R.id.etVst_S, "900");
        CalcRun.type(a, R.id.etVst_W, "450");
        assertTrue(CalcRun.calc(a, R.id.menu_calc).contains("Точка встречи с Солнцем не найдена."));
    }

    @Test
    public void sunMeetingEmptyField() {
        VstSun a = CalcRun.open(R.string.menu_Other_VstSun);
        CalcRun.type(a, R.id.etVst_TVil, "18:00");
        assertTrue(CalcRun.calc(a, R.id.menu_calc).endsWith(err()));
    }

    /** A speed of 0 with no arrival time is an error, not a meeting point at an endless time. */
    @Test
    public void sunMeetingAtNoSpeed() throws InterruptedException {
        VstSun a = CalcRun.open(R.string.menu_Other_VstSun);
        CalcRun.type(a, R.id.etVst_TVil, "18:00");
        CalcRun.type(a, R.id.etVst_VosVil, "19:00");
        // Sunset at arrival, 17:30, lies before departure, so the sun is behind at the end and a
        // meeting is sought, while speed 0 with no arrival time leaves no flight time to place it
        // in.
        CalcRun.type(a, R.id.etVst_VosPril, "17:30");
        CalcRun.type(a, R.id.etVst_S, "900");
        CalcRun.type(a, R.id.etVst_W, "0");
        // Calculated on a thread of its own, so that a calculation that never ends fails the test.
        Thread t = new Thread(() -> Shadows.shadowOf(a).clickMenuItem(R.id.menu_calc));
        // A daemon thread cannot keep the JVM running if the calculation hangs.
        t.setDaemon(true);
        t.start();
        // join returns after at most 20 s either way; isAlive tells whether the click finished.
        t.join(20000);
        assertFalse("the calculation never ends", t.isAlive());
        String r = CalcRun.rez(a);
        assertTrue(r, r.endsWith(err()));
    }

    @Test
    public void radioHorizon() {
        // R·acos(R/(R+h)) on R = 6371 km: 1000 m -> 112.9 km, 100 m -> 35.7 km, together 148.6 km.
        RGor a = CalcRun.open(R.string.menu_Other_Dmax);
        CalcRun.type(a, R.id.etRG_Hp, "1000");
        CalcRun.type(a, R.id.etRG_Ho, "100");
        String r = CalcRun.calc(a, Menu.FIRST);
        assertTrue(r, r.contains("R = 6371km."));
        assertTrue(r, r.contains("Видимый горизонт = 113km.\nРадиогоризонт = 149km."));
    }

    @Test
    public void radioHorizonEmptyField() {
        RGor a = CalcRun.open(R.string.menu_Other_Dmax);
        // With etRG_Hp empty the report ends with the error string.
        CalcRun.type(a, R.id.etRG_Ho, "100");
        assertTrue(CalcRun.calc(a, Menu.FIRST).endsWith(err()));
    }
}
