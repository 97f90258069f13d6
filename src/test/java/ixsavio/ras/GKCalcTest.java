/*
 * Checks the GK datum calculator and the GK_A_S azimuth and distance calculator by opening them
 * through CalcRun as the menus do. For GK, one known point is entered in each datum in turn, and
 * the other datums are read back from the report text with regular expressions. For GK_A_S, the
 * field left empty is the one the calculator solves. Its results are read back from the edit
 * fields, and an unreadable entry is read back from the error toast.
 */
package ixsavio.ras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import ixsavio.base.R;

/**
 * GK (datums and Gauss-Krüger) and GK_A_S (azimuth and distance).
 * One point in the four datums, by an exact 7-parameter Helmert transformation (PROJ) with the
 * parameters GK uses (SK-42 and SK-95 to PZ-90 of GOST R 51794-2001, PZ-90.02 to WGS-84);
 * its Gauss-Krüger coordinates on the Krasovsky ellipsoid (zone 7, PROJ tmerc).
 */
@RunWith(RobolectricTestRunner.class)
public class GKCalcTest {

    /**
     * The same point in each datum as {latitude, longitude} in degrees. Every test checks its
     * results against these constants, so the expected values for any datum come from this table.
     */
    static final double[] SK42 = {55.75, 37.62};
    static final double[] SK95 = {55.74999773, 37.61997861};
    static final double[] PZ90 = {55.75003955, 37.61812134};
    static final double[] WGS84 = {55.75004222, 37.61812584};
    /**
     * Gauss-Krüger coordinates in metres of the SK42 point. fromGaussKruger feeds them back to get
     * SK42 again.
     */
    static final double X = 6181699.089, Y = 7413344.620;
    static final double EPS = 2e-6; // degrees, about 0.2 m

    /**
     * Opens GK, checks the radio button that selects the input datum and types the two values. For
     * rbPK those values are X and Y, not degrees. It then presses Menu.FIRST, which is GK's
     * calculate item rather than R.id.menu_calc, and returns the title and report shown in Rez.
     */
    private static String gk(int rb, String lat, String lon) {
        GK a = CalcRun.open(R.string.menu_Other_GK);
        ((RadioButton) a.findViewById(rb)).setChecked(true);
        CalcRun.type(a, R.id.etGK_Lat, lat);
        CalcRun.type(a, R.id.etGK_Lon, lon);
        return CalcRun.calc(a, Menu.FIRST);
    }

    /** Asserts the latitude and longitude the report gives under the datum's label. */
    private static void assertPoint(String rez, int label, double[] expected) {
        // Pattern.quote makes the datum label match literally. The skip to the second '=' passes
        // over the first form of each value and captures the number that ends in °. The unescaped
        // '.' after ° matches any one character.
        Matcher m = Pattern.compile(Pattern.quote(CalcRun.main.getString(label))
                + ":\nШ\\(Lat\\) = [^=]+= (-?[\\d.]+)°.\nД\\(Lon\\) = [^=]+= (-?[\\d.]+)°").matcher(rez);
        assertTrue(rez, m.find());
        assertEquals(rez, expected[0], Double.parseDouble(m.group(1)), EPS);
        assertEquals(rez, expected[1], Double.parseDouble(m.group(2)), EPS);
    }

    @Test
    public void fromSk42() {
        String r = gk(R.id.rbSK42, "55.75", "37.62");
        assertPoint(r, R.string.PZ90, PZ90);
        assertPoint(r, R.string.WGS84, WGS84);
        assertPoint(r, R.string.SK95, SK95);
        // X and Y are compared within 0.05 m, not with EPS, because they are metres.
        Matcher m = Pattern.compile("X = ([\\d.]+).\nY = ([\\d.]+).").matcher(r);
        assertTrue(r, m.find());
        assertEquals(X, Double.parseDouble(m.group(1)), 0.05);
        assertEquals(Y, Double.parseDouble(m.group(2)), 0.05);
    }

    @Test
    public void fromSk95() {
        // Entering the SK95 constant and getting SK42, PZ90 and WGS84 back checks that both
        // directions of the transformation agree.
        String r = gk(R.id.rbSK95, "55.74999773", "37.61997861");
        assertPoint(r, R.string.PZ90, PZ90);
        assertPoint(r, R.string.WGS84, WGS84);
        assertPoint(r, R.string.SK42, SK42);
    }

    @Test
    public void fromPz90() {
        String r = gk(R.id.rbPZ, "55.75003955", "37.61812134");
        assertPoint(r, R.string.SK42, SK42);
        assertPoint(r, R.string.SK95, SK95);
        assertPoint(r, R.string.WGS84, WGS84);
    }

    @Test
    public void fromWgs84() {
        String r = gk(R.id.rbWGS, "55.75004222", "37.61812584");
        assertPoint(r, R.string.PZ90, PZ90);
        assertPoint(r, R.string.SK42, SK42);
        assertPoint(r, R.string.SK95, SK95);
    }

    @Test
    public void fromGaussKruger() {
        // With rbPK the latitude and longitude fields take X and Y. The regex has no label, so it
        // takes the first latitude and longitude pair, which is expected to be SK42.
        String r = gk(R.id.rbPK, String.valueOf(X), String.valueOf(Y));
        Matcher m = Pattern.compile("\nШ\\(Lat\\) = [^=]+= (-?[\\d.]+)°.\nД\\(Lon\\) = [^=]+= (-?[\\d.]+)°").matcher(r);
        assertTrue(r, m.find());
        assertEquals(r, SK42[0], Double.parseDouble(m.group(1)), EPS);
        assertEquals(r, SK42[1], Double.parseDouble(m.group(2)), EPS);
    }

    @Test
    public void gaussKrugerPointsOfTheWaypointDialogsAreWgs84() {
        // frag_Dialog_Add_WP/PPM/AW take this as WGS-84 (SK-42 here would be 117 m west)
        GeoPoint p = GK.PK_to_WGS84(X, Y);
        assertEquals(WGS84[0], p.getLatitude(), EPS);
        assertEquals(WGS84[1], p.getLongitude(), EPS);
    }

    /**
     * Types all six fields, leaving empty the ones to be solved, and presses R.id.menu_calc. It
     * returns the activity because GK_A_S writes its answers into those fields rather than opening
     * Rez.
     */
    private static GK_A_S azimuth(String lat1, String lon1, String az, String s, String lat2, String lon2) {
        GK_A_S a = CalcRun.open(R.string.menu_Other_GK_A_S);
        CalcRun.type(a, R.id.etGK_A_S_Lat1, lat1);
        CalcRun.type(a, R.id.etGK_A_S_Lon1, lon1);
        CalcRun.type(a, R.id.etGK_A_S_Az, az);
        CalcRun.type(a, R.id.etGK_A_S_S, s);
        CalcRun.type(a, R.id.etGK_A_S_Lat2, lat2);
        CalcRun.type(a, R.id.etGK_A_S_Lon2, lon2);
        Shadows.shadowOf(a).clickMenuItem(R.id.menu_calc);
        return a;
    }

    /**
     * An empty or unreadable field throws NumberFormatException here, which fails the test.
     */
    private static double field(GK_A_S a, int id) {
        return Double.parseDouble(((EditText) a.findViewById(id)).getText().toString());
    }

    @Test
    public void pointTwoFromAzimuthAndDistance() {
        // Sphere of 6378137 m: 100 km at 90° from 55.75 N 37.62 E ends at 55.739659 N 39.215858 E.
        GK_A_S a = azimuth("55.75", "37.62", "90", "100", "", "");
        assertEquals(55.739659, field(a, R.id.etGK_A_S_Lat2), EPS);
        assertEquals(39.215858, field(a, R.id.etGK_A_S_Lon2), EPS);
    }

    @Test
    public void pointOneFromTheReverseAzimuth() {
        // Point 1 lies 10 km before point 2 on azimuth 0°: 10 km / 6378137 m = 0.089832° south.
        GK_A_S a = azimuth("", "", "0", "10", "55.75", "37.62");
        assertEquals(55.660168, field(a, R.id.etGK_A_S_Lat1), EPS);
        assertEquals(37.62, field(a, R.id.etGK_A_S_Lon1), EPS);
    }

    @Test
    public void azimuthAndDistanceBetweenPoints() {
        // Moscow 55.75 N 37.62 E to St Petersburg 59.94 N 30.31 E on the sphere: 320.18°, 635.781 km.
        GK_A_S a = azimuth("55.75", "37.62", "", "", "59.94", "30.31");
        // The 0.01 tolerance means the field is expected to hold the azimuth to tenths: 320.18°
        // shows as 320.2.
        assertEquals(320.2, field(a, R.id.etGK_A_S_Az), 0.01);
        // 0.0015 km is 1.5 m around 635.781 km.
        assertEquals(635.781, field(a, R.id.etGK_A_S_S), 0.0015);
    }

    @Test
    public void azimuthUnreadableDistance() {
        // The letter O in "1O0" makes the distance unreadable.
        azimuth("55.75", "37.62", "90", "1O0", "", "");
        // A toast may carry a custom view; if so, its text is taken from the view's first child,
        // otherwise from the plain toast text.
        View v = ShadowToast.getLatestToast().getView();
        String toast = v == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
        assertEquals(CalcRun.main.getString(R.string.ras_msg_Err), toast);
    }
}
