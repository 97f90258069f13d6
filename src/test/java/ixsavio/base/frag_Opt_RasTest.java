/*
 * Each test opens Settings → Calculations through SettingsRun, changes a setting through its list,
 * edit field or dialog, and then checks the value in IxsaVio.Options or the screen that reads it:
 * the dA calculator, F's sun correction, the route list or the map. The unit preferences "V" and
 * "H" are written first with prefs, so the dialogs convert typed values. The expected numbers are
 * the typed values turned into km/h or metres. Static route state is reset in finally, so later
 * tests start without an active route.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;
import ixsavio.ras.CalcRun;
import ixsavio.ras.dA;

/** Settings → Calculations: its lists, values and dialogs, and the screens that read them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class frag_Opt_RasTest {

    /**
     * commit writes at once, so an activity built next sees the value.
     */
    private static void prefs(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /**
     * Idling the main looper runs the work the OK click posts before the test reads the result.
     */
    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void coordinateFormatIsUsedByACalculator() {
        frag_Opt_Ras f = SettingsRun.open(frag_Opt_Ras.class);
        SettingsRun.tap(f, "lpGP");
        // Third entry of the coordinate-format list; the summary then shows that entry's text.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(f.getResources().getStringArray(R.array.GP_opt)[2], f.findPreference("lpGP").getSummary());

        dA a = CalcRun.open(R.string.menu_Navig_dA);
        CalcRun.type(a, R.id.etdA_Bo, "55");
        CalcRun.type(a, R.id.etdA_Lo, "37");
        CalcRun.type(a, R.id.etdA_Bt, "56");
        CalcRun.type(a, R.id.etdA_Lt, "37");
        // Both points lie on 37°E, at 55° and 56°N, so the mean latitude is 55.5°, which the
        // chosen format prints as 55°30'00".
        String rez = CalcRun.calc(a, R.id.menu_calc);
        // Mean latitude 55.5° in degrees, minutes and seconds.
        assertTrue(rez, rez.contains("55°30'00\""));
    }

    @Test
    public void sunValuesAreReadAndReset() {
        frag_Opt_Ras f = SettingsRun.open(frag_Opt_Ras.class);
        SettingsRun.tap(f, "Razm_Sun");
        EditTextPreference p = (EditTextPreference) f.findPreference("Razm_Sun");
        // The sun's diameter as h:mm:ss; 40' halves to the 20' in the expected value.
        p.getEditText().setText("0:40:00");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // Refraction 35'24" plus half the sun's diameter, 20'.
        assertEquals(35 / 60.0 + 24 / 3600.0 + 20 / 60.0, F.get_d_H_Sun(), 1e-9);

        SettingsRun.tap(f, "default_Sun");
        // The default diameter of 31'50" halves to 15'55", and the summary ends with that default.
        assertEquals(35 / 60.0 + 24 / 3600.0 + (31 / 60.0 + 50 / 3600.0) / 2, F.get_d_H_Sun(), 1e-9);
        assertTrue(String.valueOf(p.getSummary()), String.valueOf(p.getSummary()).endsWith("0:31:50"));
    }

    @Test
    public void ilsSpeedsTypedInKnotsAreStoredInKmh() {
        // Speed unit "3", under which the ILS dialog shows and reads knots.
        prefs("V", "3");
        frag_Opt_Ras f = SettingsRun.open(frag_Opt_Ras.class);
        SettingsRun.tap(f, "zax_Default");
        Dialog d = SettingsRun.dialog(SettingsRun.settings, "frag_Dialog_Zax_ILS");
        int[] ids = {R.id.et_ILS_V, R.id.et_ILS_BK_1_V, R.id.et_ILS_BK_2_V, R.id.et_ILS_BK_3_V,
                R.id.et_ILS_BK_4_V, R.id.et_ILS_RU_V, R.id.et_ILS_180_1_V, R.id.et_ILS_180_4_V};
        String[] keys = {"ILS_V", "ILS_BK_1_V", "ILS_BK_2_V", "ILS_BK_3_V", "ILS_BK_4_V", "ILS_RU_V", "ILS_180_1_V", "ILS_180_4_V"};
        // The default 300 km/h shows as 162 knots.
        assertEquals("162", ((EditText) d.findViewById(R.id.et_ILS_V)).getText().toString());
        // ids and keys pair by index. Every field gets 100 kn, which is stored as 100 × 1.852 =
        // 185.2 km/h.
        for (int id : ids) ((EditText) d.findViewById(id)).setText("100");
        ok(d);
        for (String k : keys) assertEquals(k, 185.2f, IxsaVio.Options.getFloat(k, 0), 0.01f);
    }

    @Test
    public void autoWindMinimumHeightTypedInFeetIsStoredInMetres() {
        prefs("H", "1");
        // 304.8 m is 1000 ft, the value the field must show with heights in feet ("H" = "1").
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putFloat("auto_veter_H_min", 304.8f).commit();
        frag_Opt_Ras f = SettingsRun.open(frag_Opt_Ras.class);
        SettingsRun.tap(f, "auto_Veter");
        Dialog d = SettingsRun.dialog(SettingsRun.settings, "frag_Dialog_Auto_Veter");
        EditText h = d.findViewById(R.id.et_H);
        assertEquals("1000", h.getText().toString());
        h.setText("500");
        ok(d);
        // 500 ft × 0.3048 = 152.4 m.
        assertEquals(152.4f, IxsaVio.Options.getFloat("auto_veter_H_min", 0), 0.01f);
    }

    @Test
    public void routePointDefaultsAreStoredInBaseUnitsAndBankIsLimited() {
        prefs("V", "3");
        prefs("H", "1");
        frag_Opt_Ras f = SettingsRun.open(frag_Opt_Ras.class);
        SettingsRun.tap(f, "ppm_Default");
        Dialog d = SettingsRun.dialog(SettingsRun.settings, "frag_Dialog_Default_PPM");
        ((EditText) d.findViewById(R.id.etGPS_PPM_V)).setText("200");
        ((EditText) d.findViewById(R.id.etGPS_PPM_H)).setText("3000");
        ((EditText) d.findViewById(R.id.etGPS_PPM_Kr)).setText("-120");
        ok(d);
        // 200 kn × 1.852 = 370.4 km/h and 3000 ft × 0.3048 = 914.4 m; the typed bank of -120 is
        // stored as -89.
        assertEquals(370.4f, IxsaVio.Options.getFloat("PPM_default_V", 0), 0.01f);
        assertEquals(914.4f, IxsaVio.Options.getFloat("PPM_default_H", 0), 0.01f);
        assertEquals(-89f, IxsaVio.Options.getFloat("PPM_default_Kren", 0), 0f);
    }

    @Test
    public void csvColumnsAreSavedAndTheNameColumnStaysOn() {
        frag_Opt_Ras f = SettingsRun.open(frag_Opt_Ras.class);
        SettingsRun.tap(f, "opt_CSV");
        Dialog d = SettingsRun.dialog(SettingsRun.settings, "frag_Dialog_CSV_Default");
        ListView lv = d.findViewById(R.id.lv_CSV);
        Shadows.shadowOf(lv).performItemClick(0);
        // Each click toggles a row: row 0 ends on, row 3 ends off, and row 4, untouched, still
        // reads true.
        Shadows.shadowOf(lv).performItemClick(3);
        ok(d);
        assertTrue(IxsaVio.Options.getBoolean("CSV_item0", false));
        assertFalse(IxsaVio.Options.getBoolean("CSV_item3", true));
        assertTrue(IxsaVio.Options.getBoolean("CSV_item4", false));
    }

    @Test
    public void routeListSettingsShowInTheRouteScreen() {
        frag_Opt_Ras f = SettingsRun.open(frag_Opt_Ras.class);
        SettingsRun.tap(f, "opt_IShR");
        Dialog d = SettingsRun.dialog(SettingsRun.settings, "frag_Dialog_IShR");
        ((EditText) d.findViewById(R.id.et_Dano)).setText("25");
        ((Spinner) d.findViewById(R.id.sp_Del)).setSelection(1);
        // Saves a row text size of 25 and the second delete mode, which the route screen reads
        // below.
        ok(d);

        // A two-point route set active in gps_Map's static lists gives the route screen a row to
        // draw.
        ROUTE r = new ROUTE();
        r.ppms = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            PPM p = new PPM();
            p.GP = new GeoPoint(55 + i, 37);
            p.Name = "P" + i;
            r.ppms.add(p);
        }
        gps_Map.routes.clear();
        gps_Map.routes.add(r);
        gps_Map.N_rou_Active = 0;
        gps_Map.N_ppm_Active = 0;
        try {
            gps_Route g = Robolectric.buildActivity(gps_Route.class, new Intent(SettingsRun.main, gps_Route.class)).setup().get();
            ListView lv = g.findViewById(R.id.lvR);
            View row = lv.getAdapter().getView(0, null, lv);
            // A text size of 25 sp is 25 × scaledDensity pixels; the delete icon is hidden in the
            // chosen mode.
            assertEquals(25 * g.getResources().getDisplayMetrics().scaledDensity,
                    ((TextView) row.findViewById(R.id.tv_Dano)).getTextSize(), 0.01f);
            assertEquals(View.GONE, row.findViewById(R.id.iv_del).getVisibility());
        } finally {
            // Clears the static route so that later tests do not start with one active.
            gps_Map.routes.clear();
            gps_Map.N_rou_Active = -1;
        }
    }

    @Test
    public void declinationTableIsBuiltAndReadByTheMap() throws Exception {
        frag_Opt_Ras f = SettingsRun.open(frag_Opt_Ras.class);
        SettingsRun.tap(f, "table_GPS");
        Dialog d = SettingsRun.dialog(SettingsRun.settings, "frag_Dialog_table_GPS");
        ((Spinner) d.findViewById(R.id.sp_dM)).setSelection(0);
        // Starts the table build, which shows the loading dialog fetched below.
        d.findViewById(R.id.bt_Create_dM).performClick();
        File pnt = new File(IxsaVio.pathIxsaVio + "magvar.pnt");
        // Load_DB runs create_Table and closes when it reports the end.
        Dialog load = SettingsRun.dialog(SettingsRun.settings, "frag_Dialog_Load_DB");
        // Polls for up to 1200 × 50 ms = 60 s, idling the looper each time so the build's posted
        // progress and close reach the dialog.
        for (int t = 0; t < 1200 && load.isShowing(); t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Step 1: a step byte, then 180 rows of 360 shorts.
        assertEquals(1 + 180 * 360 * 2, pnt.length());
        short cell;
        try (RandomAccessFile raf = new RandomAccessFile(pnt, "r")) {
            assertEquals(1, raf.readByte());
            // Row index is latitude + 90 and column index is longitude + 180, two bytes a cell
            // after the step byte: 1 + 2 × (145 × 360 + 217) = 104835.
            raf.seek(1 + 2 * ((55 + 90) * 360 + (37 + 180)));
            // Cells hold the declination in hundredths of a degree, read as a big-endian short.
            cell = raf.readShort();
        }
        // Declination at 55°N 37°E is about +11.5° these years.
        assertEquals(11.5, cell / 100.0, 1.5);
        // Closes the table dialog with OK.
        ok(d);

        // Course by magnetic compass: the map shows the declination under the aircraft, which
        // without a fix stands at the map's crosshair.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("sw_Type_Kurs", 1)
                .putFloat("GPS_Map_Lat", 56.4f).putFloat("GPS_Map_Lon", 37.6f).commit();
        gps_Map m = Robolectric.buildActivity(gps_Map.class, new Intent(SettingsRun.main, gps_Map.class)).setup().get();
        IxsaVioTest.screenshot(m, "s7c_map_dM");
        double lat = gps_Map.cur_GP.getLatitude(), lon = gps_Map.cur_GP.getLongitude();
        short near;
        try (RandomAccessFile raf = new RandomAccessFile(pnt, "r")) {
            // Rounding picks the nearest cell: the map centre 56.4°N, 37.6°E gives row 56 and
            // column 38.
            raf.seek(1 + 2 * ((Math.round(lat) + 90) * 360 + (Math.round(lon) + 180)));
            near = raf.readShort();
        }
        String shown = m.tv_dM.getText().toString();
        // The nearest cell of the table, not the model's value at the point itself.
        assertEquals(String.format(Locale.ROOT, "%+.1f\u00b0", near / 100.0), shown);
        Calendar c = Calendar.getInstance();
        // The model's value at the exact point, for today's date, must print differently, which
        // shows that the map reads the table and not the model.
        assertNotEquals(String.format(Locale.ROOT, "%+.1f\u00b0", F.magVar(lat, lon, 0, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), "WMM", null)), shown);
    }
}
