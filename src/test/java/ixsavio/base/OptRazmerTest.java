/*
 * Robolectric tests that set units on the Units settings screen and check the map grid and two
 * calculators against them. Units are chosen through the list dialogs as a user would choose them.
 * Each screen is then built or resumed so it reads the new units, and typed inputs are checked
 * through worked results.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.gps_Map;
import ixsavio.ras.CalcRun;
import ixsavio.ras.Gradient;
import ixsavio.ras.NTS;

/** Settings → Units: the chosen units are what the map and the calculators show and read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptRazmerTest {

    /** Settings → Units, then the entry of that list, as the user picks it. */
    private static void choose(Options units, String key, int entry) {
        // Taps a list preference and clicks the zero-based entry of its dialog. Idling lets the
        // new value be stored before a summary is read.
        SettingsRun.tap(units, key);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A GPS fix with fixed position, altitude 500 m, accuracy 5 m and speed 100 m/s; only the time
     * in milliseconds varies between calls.
     */
    private static Location fix(long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(55.9);
        l.setLongitude(37.4);
        l.setAltitude(500);
        l.setAccuracy(5);
        l.setSpeed(100);
        l.setTime(time);
        return l;
    }

    @Test
    public void inKnotsTheMapShowsAndGradientReadsTheSpeed() {
        Robolectric.buildActivity(IxsaVio.class).setup();
        ActivityController<gps_Map> c = Robolectric.buildActivity(gps_Map.class).setup();
        gps_Map m = c.get();
        // Settings are opened here from the map's menu rather than from the main grid.
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_opt);
        Options o = Robolectric.buildActivity(Options.class, Shadows.shadowOf(m).getNextStartedActivity()).setup().get();
        Options units = SettingsRun.header(o, R.string.tl_ps_Razm);
        assertEquals("km/h", SettingsRun.summary(units, "V"));
        // Entry 3 of V is knots.
        choose(units, "V", 3);
        assertEquals("knots", SettingsRun.summary(units, "V"));
        o.finish();
        // Pausing and resuming the map makes it read the new unit.
        c.pause().resume();

        // two fixes a second apart at 100 m/s = 194.4 knots
        m.onLocationChanged(fix(1_000_000L));
        m.onLocationChanged(fix(1_001_000L));
        GridView gv = m.findViewById(R.id.gv_GPS);
        // Cell 6 of the GPS grid is the ground speed cell.
        View cell = gv.getAdapter().getView(6, null, gv);
        assertEquals("GS knots", ((TextView) cell.findViewById(R.id.tv_GPS_Zag)).getText().toString());
        // 100 m/s is 360 km/h, and 360 / 1.852 = 194.38 knots, shown as 194.
        assertEquals("194", ((TextView) cell.findViewById(R.id.tv_GPS_Value)).getText().toString());

        // 200 knots = 370.4 km/h, 5 m/s = 18 km/h: 18 / 370.4 = 4.86 %
        Gradient g = CalcRun.open(R.string.menu_Manevr_Gradient);
        assertEquals("Ground speed, knots", ((TextView) g.findViewById(R.id.tvGr_W)).getText().toString());
        CalcRun.type(g, R.id.etGr_W, "200");
        CalcRun.type(g, R.id.etGr_Vy, "5");
        // Menu item 1 runs the calculation.
        Shadows.shadowOf(g).clickMenuItem(1);
        // The result is shown to one decimal, so 4.86 becomes 4.9.
        assertEquals("4.9", ((EditText) g.findViewById(R.id.etGr_Gr)).getText().toString());
    }

    @Test
    public void fuelFlowAndMassInPoundsComeFromTheListEntries() {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        Options units = SettingsRun.header(SettingsRun.open(a), R.string.tl_ps_Razm);
        // Entry 2 of both Gt and G is the pound unit, as the labels below show.
        choose(units, "Gt", 2);
        choose(units, "G", 2);
        assertEquals("Fuel flow (lb/h)", SettingsRun.summary(units, "Gt"));

        // 300 km at 400 km/h, wind to 0° at 20 m/s, course 90°: W = 393.47 km/h, t = 0.76245 h;
        // 2204.6 lb/h = 1000 kg/h gives 762.45 kg = 1680.9 lb
        NTS n = CalcRun.open(R.string.menu_Navig_NTS);
        assertEquals("Fuel flow, lb/h", ((TextView) n.findViewById(R.id.tvNTS_Gt)).getText().toString());
        CalcRun.type(n, R.id.et_ZMPU, "90");
        CalcRun.type(n, R.id.etNTS_S, "300");
        CalcRun.type(n, R.id.etNTS_V, "400");
        CalcRun.type(n, R.id.etNTS_Gt, "2204.6");
        CalcRun.type(n, R.id.etNTS_Veter, "0");
        // 20 m/s is 72 km/h, across the 90° course. So W = sqrt(400² − 72²) = sqrt(154816) =
        // 393.47 km/h.
        CalcRun.type(n, R.id.etNTS_U, "20");
        String rez = CalcRun.calc(n, 1);
        assertTrue(rez, rez.contains("Gt = 2204.6lb/h."));
        // The fuel mass of 1680.9 lb is shown with no decimals, as 1681.
        assertTrue(rez, rez.endsWith("Gтопл = 1681lb."));
    }
}
