/*
 * Exercises the wind-triangle screen through Robolectric: a full leg gives a report with wind
 * angle, drift, ground speed, heading, flight time and fuel, and a missing course gives the error
 * string. The screen also trades values with Vist and Des_Par through startActivityForResult. In
 * those exchanges the caller starts the request, the callee is built from the captured intent,
 * filled and finished, and only then is the caller handed the reply.
 */
package ixsavio.ras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import ixsavio.base.R;

/** Wind triangle (NTS): its report, its error, TAS taken from Vist and W handed to Des_Par. */
@RunWith(RobolectricTestRunner.class)
public class NTSTest {

    /** Course 90°, 300 km, TAS 400 km/h, 1000 kg/h, wind to 0° (nav) at 20 m/s = 72 km/h. */
    private static void typeLeg(NTS a) {
        CalcRun.type(a, R.id.et_ZMPU, "90");
        CalcRun.type(a, R.id.etNTS_S, "300");
        CalcRun.type(a, R.id.etNTS_V, "400");
        CalcRun.type(a, R.id.etNTS_Gt, "1000");
        // "0" is the nav direction the wind blows to; 20 m/s counts as 72 km/h (20 × 3.6) against
        // the km/h airspeed.
        CalcRun.type(a, R.id.etNTS_Veter, "0");
        CalcRun.type(a, R.id.etNTS_U, "20");
    }

    @Test
    public void windTriangle() {
        NTS a = CalcRun.open(R.string.menu_Navig_NTS);
        typeLeg(a);
        String rez = CalcRun.calc(a, 1);
        // wind angle 270°: drift asin(72/400·sin 270°) = -10.37°, W = 400·cos 10.37° = 393.5 km/h,
        // heading 90 + 10 = 100°, 300/393.5 h = 45 min 45 s, 1000 kg/h · 0.7625 h = 762 kg
        assertTrue(rez, rez.startsWith(a.getString(R.string.menu_Navig_NTS) + "\n"));
        // Drift -10.37° prints to one decimal, and ground speed 393.47 prints as whole km/h.
        assertTrue(rez, rez.contains("УВ = 270°.\nУС = -10.4°.\n" + a.getString(R.string.GPS_W) + " = 393km/h."));
        // Heading 100 is course 90 minus the -10° drift; 300/393.47 h = 0.7625 h = 45 min 45 s,
        // and 1000 kg/h over that time is 762.4 kg, shown as 762.
        assertTrue(rez, rez.contains("MKсл = 100°.\ntпол = 0:45:45.\nGтопл = 762kg."));
    }

    @Test
    public void emptyCourseGivesTheError() {
        NTS a = CalcRun.open(R.string.menu_Navig_NTS);
        CalcRun.type(a, R.id.etNTS_V, "400");
        assertTrue(CalcRun.calc(a, 1).endsWith(a.getString(R.string.ras_msg_Err)));
    }

    @Test
    public void getsTasFromVist() {
        NTS a = CalcRun.open(R.string.menu_Navig_NTS);
        // Menu item 2 starts Vist for a result; the shadow records the intent instead of switching
        // screens.
        Shadows.shadowOf(a).clickMenuItem(2);
        ShadowActivity.IntentForResult req = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Vist.class.getName(), req.intent.getComponent().getClassName());
        Vist v = Robolectric.buildActivity(Vist.class, req.intent).setup().get();
        // IAS 500 km/h at 8000 m, -37 °C (standard): TAS 738 km/h (M 0.666)
        CalcRun.type(v, R.id.et_Vpr, "500");
        CalcRun.type(v, R.id.et_H, "8000");
        CalcRun.type(v, R.id.et_T, "-37");
        Shadows.shadowOf(v).clickMenuItem(R.id.menu_calc);
        assertTrue(v.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(v).getResultCode());
        Intent back = Shadows.shadowOf(v).getResultIntent();
        assertEquals("738", back.getStringExtra("Vist"));

        // Robolectric does not route results between activities, so the test hands Vist's reply to
        // NTS itself, and NTS writes the extra into the TAS field.
        Shadows.shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, back);
        assertEquals("738", ((EditText) a.findViewById(R.id.etNTS_V)).getText().toString());
        CalcRun.type(a, R.id.et_ZMPU, "90");
        assertTrue(CalcRun.calc(a, 1).contains(a.getString(R.string.GPS_W) + " = 738km/h."));
    }

    @Test
    public void returnsGroundSpeedToDesPar() {
        Des_Par d = CalcRun.open(R.string.menu_Spec_ParP);
        Shadows.shadowOf(d).clickMenuItem(2);
        ShadowActivity.IntentForResult req = Shadows.shadowOf(d).getNextStartedActivityForResult();
        // The request carries Mode "W"; with it, item 1 in NTS finishes the screen and returns the
        // ground speed in extra "W".
        assertEquals("W", req.intent.getStringExtra("Mode"));
        NTS a = Robolectric.buildActivity(NTS.class, req.intent).setup().get();
        typeLeg(a);
        Shadows.shadowOf(a).clickMenuItem(1);
        assertTrue(a.isFinishing());
        Intent back = Shadows.shadowOf(a).getResultIntent();
        assertEquals("393", back.getStringExtra("W"));

        Shadows.shadowOf(d).receiveResult(req.intent, Shadows.shadowOf(a).getResultCode(), back);
        assertEquals("393", ((EditText) d.findViewById(R.id.etDPar_W)).getText().toString());
    }
}
