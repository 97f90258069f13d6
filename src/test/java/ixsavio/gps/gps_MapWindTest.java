package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ixsavio.base.R;

/** The wind the map finds by itself from the track in turns, its wind line and its editing (76). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class gps_MapWindTest {

    /**
     * JUnit makes a new instance for each test, so every test starts at 55.75, 37.60 and moves on
     * fix by fix.
     */
    private double lat = 55.75, lon = 37.60;

    /**
     * Fix s of a plane at true airspeed 60 m/s on heading h° in a wind blowing to w° (nav) at u m/s:
     * the ground vector is the sum of the two.
     */
    private void fly(gps_Map m, int s, double h, double w, double u) {
        // Nav angles run clockwise from north: sin gives the east part and cos the north part.
        double e = 60 * Math.sin(Math.toRadians(h)) + u * Math.sin(Math.toRadians(w));
        double n = 60 * Math.cos(Math.toRadians(h)) + u * Math.cos(Math.toRadians(w));
        // 111319.5 m to a degree of latitude; a degree of longitude shrinks with cos(lat).
        lat += n / 111319.5;
        lon += e / (111319.5 * Math.cos(Math.toRadians(lat)));
        // atan2 returns -180..180°; adding 360 and taking the remainder gives a course in 0..360.
        MapRun.fixOnly(m, s, lat, lon, Math.hypot(e, n), (Math.toDegrees(Math.atan2(e, n)) + 360) % 360);
    }

    /** Straight on heading 0 (fixes 0-6), then a right turn of 5°/s (fixes 7-11), wind to 237° at 13 m/s. */
    private gps_Map turnInWind() throws Exception {
        gps_Map m = MapRun.openOffline("auto_veter_On", true);
        for (int s = 0; s < 7; s++) fly(m, s, 0, 237, 13);
        MapRun.draw(m, "wind_straight");
        // Straight flight gives no wind yet: the line only names it.
        assertEquals(m.getString(R.string.st_Wind), m.tv_Vet.getText().toString());
        // Headings 5, 10 ... 25° for fixes 7-11.
        for (int s = 7; s < 12; s++) fly(m, s, 5 * (s - 6), 237, 13);
        return m;
    }

    @Test
    public void windFoundInATurnIsShownInTheWindLine() throws Exception {
        gps_Map m = turnInWind();
        MapRun.draw(m, "wind_turn");
        assertEquals("237°/13", m.tv_Vet.getText().toString());
    }

    @Test
    public void nextWindIsBlendedWithThePreviousAcrossNorth() throws Exception {
        gps_Map m = MapRun.openOffline("auto_veter_On", true);
        for (int s = 0; s < 7; s++) fly(m, s, 0, 340, 10);
        for (int s = 7; s < 12; s++) fly(m, s, 5 * (s - 6), 340, 10);
        // The turn goes on in another wind; a new wind is worked out 15 s after the last one.
        for (int s = 12; s < 28; s++) fly(m, s, 5 * (s - 6), 20, 14);
        MapRun.draw(m, "wind_blend");
        // A quarter of the new wind and three quarters of the old: 0.25·380 + 0.75·340 = 350°,
        // 0.25·14 + 0.75·10 = 11 m/s.
        assertEquals("350°/11", m.tv_Vet.getText().toString());
    }

    @Test
    public void editedAutoWindIsSavedToTheRouteInMetresASecond() throws Exception {
        gps_Map m = turnInWind();
        m.exe_Command(5);
        // Tap on the wind line (command 76): the dialog shows how the wind was found.
        m.exe_Command(76);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Set_Veter");
        String info = ((TextView) d.findViewById(R.id.tv_Info)).getText().toString();
        // 13 m/s is 46.8 km/h and 25.3 knots, shown rounded.
        assertTrue(info, info.contains("U = 13m/s (47km/h, 25knots)."));
        d.findViewById(R.id.rb_H0).performClick();
        MapRun.press(d, DialogInterface.BUTTON_POSITIVE);
        PPM p = gps_Map.routes.get(0).ppms.get(0);
        assertEquals(237, p.Vet);
        // The route stores the speed in m/s, whatever units the dialog shows.
        assertEquals(13, p.U, 0.01);
    }

    @Test
    public void typedWindIsSavedToTheRoute() throws Exception {
        gps_Map m = MapRun.openOffline();
        MapRun.fixOnly(m, 0, 55.75, 37.60, 60, 0);
        MapRun.fixOnly(m, 1, 55.7505, 37.60, 60, 0);
        m.exe_Command(5);
        // Enter wind (command 72): 250° (nav) at 12 m/s, to all points of the route.
        m.exe_Command(72);
        AlertDialog d = MapRun.dialog(m, "frag_Dialog_Set_Veter");
        ((EditText) d.findViewById(R.id.et_Vet)).setText("250");
        ((EditText) d.findViewById(R.id.et_U)).setText("12");
        d.findViewById(R.id.rb_H0).performClick();
        MapRun.press(d, DialogInterface.BUTTON_POSITIVE);
        PPM p = gps_Map.routes.get(0).ppms.get(0);
        assertEquals(250, p.Vet);
        assertEquals(12, p.U, 0.01);
    }
}
