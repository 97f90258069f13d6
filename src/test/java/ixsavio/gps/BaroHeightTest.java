package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.SettingsRun;
import ixsavio.base.frag_Opt_GPS;

/**
 * The barometric height: the phone's pressure sensor, calibrated in Settings → GPS → external GPS
 * (frag_Dialog_BT_GPS), gives the map's height when the height source (setting type_H) is 2.
 */
@RunWith(RobolectricTestRunner.class)
public class BaroHeightTest {
    private Sensor baro;

    @After
    public void tearDown() {
        MapRun.reset();
        gps_Map.type_H = 0;
        gps_Map.cur_P = gps_Map.cur_H_bar = gps_Map.dP = 0;
        gps_Map.baro_To = 288.2;
    }

    /** IxsaVio with these settings, on a phone that has a barometer. */
    private void start(Object... prefs) throws Exception {
        baro = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(baro);
        MapRun.startWeb(prefs);
    }

    /** The barometer reads hPa. The map shows a new height at most every 500 ms, so a reading waits that long. */
    private void pressure(float hPa) throws InterruptedException {
        Thread.sleep(600);
        Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(baro).setValues(new float[]{hPa}).build());
        ShadowLooper.idleMainLooper();
    }

    /** Settings → GPS → external GPS: the dialog with the barometer's calibration. */
    private static AlertDialog settingsDialog() {
        frag_Opt_GPS f = SettingsRun.open(frag_Opt_GPS.class);
        SettingsRun.tap(f, "p_BT_GPS");
        return (AlertDialog) SettingsRun.dialog(SettingsRun.settings, "frag_Dialog_BT_GPS");
    }

    /** Standard atmosphere: height in m of pressure p over the reference p0 (hPa), ground temperature t0 K. */
    private static double height(double p, double p0, double t0) {
        return t0 / 0.0065 * (1 - Math.pow(p / p0, 8.31446 * 0.0065 / (9.80665 * 0.0289644)));
    }

    @Test
    public void calibratedPressureGivesTheMapsHeight() throws Exception {
        start("type_H", 2);
        AlertDialog d = settingsDialog();
        pressure(950f);
        // pressure in the default unit, mm of mercury: 950 hPa = 712.56 mm
        assertEquals("712.56(712.56), dP=0.000", ((TextView) d.findViewById(R.id.tv_P)).getText().toString());
        // the airfield's known pressure, 714 mm, and the ground temperature, 20 °C
        ((EditText) d.findViewById(R.id.et_P)).setText("714");
        d.findViewById(R.id.bt_dP).performClick();
        ((EditText) d.findViewById(R.id.et_To)).setText("20");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        MapRun.open();
        pressure(950f);
        double h = height(714 * 1013.25 / 760, 1013.25, 293.15);
        assertEquals(h, gps_Map.cur_H_bar, 0.2);
        // the panel's height cell names the reference pressure, 1013.25 hPa = 760 mm
        assertEquals(String.valueOf(Math.round(h)), MapRun.cell("H760").get("V"));
        // 10 hPa lower: about 90 m higher
        pressure(940f);
        h = height(714 * 1013.25 / 760 - 10, 1013.25, 293.15);
        assertEquals(h, gps_Map.cur_H_bar, 0.2);
        assertEquals(String.valueOf(Math.round(h)), MapRun.cell("H760").get("V"));
    }

    @Test
    public void backDoesNotCloseTheDialogAndLeaveTheBarometerOn() throws Exception {
        start();
        AlertDialog d = settingsDialog();
        d.onBackPressed();
        ShadowLooper.idleMainLooper();
        // only Save and Cancel close it, and they release the barometer
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void savingTheDialogKeepsTheGroundTemperature() throws Exception {
        start("baro_To", 293.15f); // 20 °C as the dialog saves it
        AlertDialog d = settingsDialog();
        assertEquals("20.0", ((EditText) d.findViewById(R.id.et_To)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(293.15f, IxsaVio.Options.getFloat("baro_To", 0), 0.001f);
    }

    @Test
    public void turningTheScreenLeavesOneBarometerListener() throws Exception {
        start();
        settingsDialog();
        SettingsRun.settings.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
    }
}
