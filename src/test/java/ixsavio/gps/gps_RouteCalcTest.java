package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;

/**
 * The flight calculation of the route screen: courses, drift, ground speed, leg times and
 * ETAs, fuel and mass per leg, from the aircraft profile and the points' speed, height and wind.
 *
 * Hand computation for leg A→B of MapRun.ABC: A 55.75°N 37.62°E to B 0.9° due north, true
 * track 0°, 0.9·π/180·6 378 137 = 100 187 m. Magnetic variation at A on 1 July 2012 (WMM2010):
 * +10.35°, so MT = 349.65° → 350°. Wind (navigational, blowing to) 100° at 10 m/s = 36 km/h: wind
 * angle 100 − 349.65 = 110.35°; drift asin(36/200·sin 110.35°) = +9.72° → heading 339.93° → 340°;
 * W = 200·cos 9.72° + 36·cos 110.35° = 184.6 km/h; t = 100.187/184.6 = 0.5427 h = 0:32:34;
 * burn 60 kg/h · 0.5427 h = 32.6 kg. Profile: empty 2000 kg, cargo 300, fuel 500, take-off 10 min
 * and 20 kg, landing 12 min and 15 kg: at A fuel 480, mass 2780, after A→B 447.4 kg left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_RouteCalcTest {

    /** The aircraft profile 0 as frag_Dialog_Route_Calc stores it, and the date of the flight. */
    static Object[] profile(Object... more) {
        // Keys ending in 0 belong to profile 0; numbers are kept as text and the date as
        // dd.MM.yyyy, 01.07.2012 being 1 July 2012.
        List<Object> l = new java.util.ArrayList<>(Arrays.asList("IShR_G_Empty0", "2000", "IShR_G_Cargo0", "300",
                "IShR_G_Fuel0", "500", "IShR_t_Vzl0", "10", "IShR_Gt_Vzl0", "20", "IShR_t_Pos0", "12", "IShR_Gt_Pos0", "15",
                "IShR_d_Tar0", "01.07.2012"));
        // Further key/value pairs follow the profile; their values may be strings or booleans.
        l.addAll(Arrays.asList(more));
        return l.toArray();
    }

    /** The route file Routes/abc.gpx of MapRun.ABC (plus the tags given per point) opened with grid command 1. */
    static gps_Route abc(String... extra) throws Exception {
        // Cloned so the += below changes this copy, never the shared MapRun.ABC.
        String[] p = MapRun.ABC.clone();
        // Extra tags go to the points in order, A then B; more extras than points throws, fewer
        // leave the rest as they are.
        for (int i = 0; i < extra.length; i++) p[i] += extra[i];
        MapRun.write("Routes/abc.gpx", MapRun.gpx(p));
        return MapRun.openRoute("abc.gpx");
    }

    /** Opens the calculation dialog from the menu; the switch given (if any) is turned on before Calculate. */
    static AlertDialog calcDialog(gps_Route r) {
        MapRun.menu(r, R.id.menu_calc_route);
        return MapRun.dialog(r, "frag_Dialog_Route_Calc");
    }

    static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Sets a time in the time dialog the program shows last (hours, minutes, seconds and the UTC offset) and presses OK. */
    static void setTime(int h, int m, int s, String utc) {
        // Lets the time dialog open before it is looked up as the latest one.
        ShadowLooper.idleMainLooper();
        AlertDialog t = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) t.findViewById(R.id.np_Hour)).setValue(h);
        ((NumberPicker) t.findViewById(R.id.np_Min)).setValue(m);
        ((NumberPicker) t.findViewById(R.id.np_Sec)).setValue(s);
        ((EditText) t.findViewById(R.id.et_UTC)).setText(utc);
        MapRun.press(t, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void calculationShowsCoursesTimesAndFuelOfEachLeg() throws Exception {
        MapRun.startWith("IShR_d_Tar0", "01.07.2012");
        gps_Route r = abc();
        AlertDialog d = calcDialog(r);
        type(d, R.id.etGPustoy, "2000");
        type(d, R.id.etGGruz, "300");
        type(d, R.id.etGToplivo, "500");
        type(d, R.id.ett_Vzlet, "10");
        type(d, R.id.etGt_Vzlet, "20");
        type(d, R.id.ett_Pos, "12");
        type(d, R.id.etGt_Pos, "15");
        // Selected so the time set next, 10:00 at UTC+3, is the take-off; A then follows 10 min
        // later.
        d.findViewById(R.id.rb_Vzl).performClick();
        d.findViewById(R.id.tv_Time).performClick();
        setTime(10, 0, 0, "3");
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);
        IxsaVioTest.screenshot(r, "route_calc");

        // At A 10 min after the take-off at 10:00; leg A→B as computed by hand above; Vy: 500 m in 1954 s.
        assertEquals("1. A   10:10:00\nH 1000 m  V 200 km/h  Gt 60 kg/h\nWind 100° nav 10 m/s\n"
                + "MT 350°  DA +10°  MH 340°\nW 185 km/h  S 100.2 km  t 0:32:34\nVy 0.3 m/s\n"
                + "Burn 33  Remaining 447  G 2780 kg", MapRun.row(r, 0));
        // B→C: 250 km/h indicated at 1500 m and +5 °C is 268.6 km/h true (ISA pressure 845.6 hPa),
        // no wind: 96.690 km in 0:21:36, 80 kg/h · 0.3600 h = 28.8 kg.
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).startsWith("2. B   10:42:34\n"));
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).endsWith("W 269 km/h  S 96.7 km  t 0:21:36\nBurn 29  Remaining 419  G 2747 kg"));
        // Landing 12 min after C, 418.6 − 15 kg left; in all 10 + 32.6 + 21.6 + 12 min, 20 + 32.6 + 28.8 + 15 kg.
        assertTrue(MapRun.row(r, 2), MapRun.row(r, 2).startsWith("3. C   11:04:10\n"));
        assertTrue(MapRun.row(r, 2), MapRun.row(r, 2).endsWith("\nLanding 11:16:10  Remaining 404 kg"));
        // 100.187 + 96.690 = 196.9 km; 10 + 32:34 + 21:36 + 12 min = 1:16:10; 20 + 32.6 + 28.8 +
        // 15 = 96.4 kg, shown as 96.
        assertEquals("Take-off 10:00:00  S 196.9 km  t 1:16:10  Burn 96 kg", r.tv_Route.getText().toString());
    }

    @Test
    public void csvSwitchWritesTheTableWithTheChosenColumnsAndShareSendsIt() throws Exception {
        MapRun.startWith(profile("IShR_t_Tar0", "10:00:00", "IShR_UTC_Tar0", "3:00", "IShR_bo_Tar0", false,
                "CSV_item1", false, "CSV_item2", false));
        gps_Route r = abc();
        AlertDialog d = calcDialog(r);
        ((Switch) d.findViewById(R.id.sw_csv)).setChecked(true);
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);

        List<String> csv = Files.readAllLines(new File(IxsaVio.pathIxsaVio + "Routes/abc.csv").toPath(), StandardCharsets.UTF_8);
        assertEquals("Waypoint name,Altitude (m),Speed (km/h),Magnetic track (°),Heading (°),Ground speed (km/h),"
                + "Distance (km),Leg time,Arrival time,Fuel burn (kg),Fuel remaining (kg)", csv.get(0));
        // Remaining fuel here is the fuel on reaching the point: 480 kg at A after the 20 kg
        // take-off, where the screen row shows 447 left after the leg.
        assertEquals("\"A\",1000,200,350,340,185,100.2,0:32:34,10:10:00,33,480", csv.get(1));
        assertEquals("\"C\",1500,250,,,,,,11:04:10,,419", csv.get(3));

        MapRun.menu(r, R.id.menu_share_csv);
        Intent chooser = Shadows.shadowOf(r).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + IxsaVio.pathIxsaVio + "Routes/abc.csv"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void actualCargoAndFuelAtAPointRestartTheFuelFromThere() throws Exception {
        MapRun.startWith(profile());
        gps_Route r = abc();
        MapRun.press(calcDialog(r), AlertDialog.BUTTON_POSITIVE);
        // Row 1 is B, where the actual cargo and fuel are entered.
        MapRun.context(r, 1, R.id.menu_fly_data);
        AlertDialog d = MapRun.dialog(r, "frag_Dialog_Fakt_Data_PPM");
        type(d, R.id.etGGruz, "100");
        type(d, R.id.etGToplivo, "400");
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);

        // At B 400 kg of fuel and 100 kg of cargo: 2000 + 100 + 400 kg; 400 − 28.8 kg after B→C, 15 kg less after landing.
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).endsWith("\nBurn 33  Remaining 400  G 2780 kg"));
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).endsWith("\nBurn 29  Remaining 371  G 2500 kg"));
        assertTrue(MapRun.row(r, 2), MapRun.row(r, 2).endsWith("  Remaining 356 kg"));
    }

    @Test
    public void safeHeightsSwitchAddsEachLegsSafeHeights() throws Exception {
        MapRun.startWith(profile());
        gps_Route r = abc(" hr_min=90 hr_max=150", " hr_min=150 hr_max=1234");
        AlertDialog d = calcDialog(r);
        ((Switch) d.findViewById(R.id.sw_Hbez)).setChecked(true);
        // Turning the switch on opens the safe-height dialog at once.
        AlertDialog hbez = MapRun.dialog(r, "frag_Dialog_Route_Hbez");
        type(hbez, R.id.et_t_min, "15");
        MapRun.press(hbez, AlertDialog.BUTTON_POSITIVE);
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);

        // A→B, flat (relief 90–150 m), 200 km/h: 100 m over 150 m; by levels 600 m over it. At 15 °C no correction.
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).contains("\nHбез.м-та=250m"));
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).contains("\nHбез.эш=750m"));
        // B→C, mountains (over 999 m, below 2000 m): 300 m over 1234 m; 600 m over it by levels.
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).contains("\nHбез.м-та=1534m"));
        assertTrue(MapRun.row(r, 1), MapRun.row(r, 1).contains("\nHбез.эш=1834m"));
    }

    @Test
    public void savedUtcOffsetIsShownKeptAndSetsDayAndNight() throws Exception {
        // Take-off at 12:00 local at UTC−9 is 21:00 UTC: in Moscow the legs end near solar midnight
        // (sun about 56.65 + 23.1 − 90 = −10° high), at night. At the device's offset they would be by day.
        MapRun.startWith(profile("IShR_t_Tar0", "12:00:00", "IShR_UTC_Tar0", "-9:00", "IShR_bo_Tar0", false));
        gps_Route r = abc();
        AlertDialog d = calcDialog(r);
        // The saved offset is shown, not the device's.
        assertEquals("UTC-9:00", ((TextView) d.findViewById(R.id.tv_UTC)).getText().toString());
        ((Switch) d.findViewById(R.id.sw_D_N)).setChecked(true);
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);

        // Calculating leaves the saved offset as it was.
        assertEquals("-9:00", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("IShR_UTC_Tar0", ""));
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).contains("t 0:32:34 (" + r.getString(R.string.Night_Leg) + ")"));
        // Night time is the two legs only, 32:34 + 21:36; the 10 min take-off and 12 min landing
        // are not counted.
        assertTrue(r.tv_Route.getText().toString(), r.tv_Route.getText().toString().endsWith(
                "\n" + r.getString(R.string.stat_track_Time_Day) + " 0:00:00  " + r.getString(R.string.stat_track_Time_Night) + " 0:54:10"));
    }

    @Test
    public void requiredTimesOfTakeOffAndAtTheTargetPointSetTheEtas() throws Exception {
        MapRun.startWith(profile());
        gps_Route r = abc();
        MapRun.press(calcDialog(r), AlertDialog.BUTTON_POSITIVE);
        // With no required time the ETAs count from the take-off: +0:10:00 at A.
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).startsWith("1. A   +0:10:00\n"));

        MapRun.menu(r, R.id.menu_time_1);
        setTime(10, 0, 0, "3");
        // Setting the take-off time turns them into clock times.
        assertTrue(MapRun.row(r, 0), MapRun.row(r, 0).startsWith("1. A   10:10:00\n"));

        MapRun.context(r, 2, R.id.menu_target);
        // The target point's name turns red.
        assertEquals(0xFFFF4040, ((TextView) MapRun.rowView(r, 2).findViewById(R.id.tv_PPM)).getCurrentTextColor());
        MapRun.menu(r, R.id.menu_time_2);
        setTime(12, 0, 0, "3");
        // C at 12:00:00 is 10 min + 0:32:34 + 0:21:36 (1:04:09.6) after the take-off, at 10:55:50.
        assertTrue(MapRun.row(r, 2), MapRun.row(r, 2).startsWith("3. C   12:00:00\n"));
        assertTrue(r.tv_Route.getText().toString(), r.tv_Route.getText().toString().startsWith("Take-off 10:55:50  "));
    }
}
