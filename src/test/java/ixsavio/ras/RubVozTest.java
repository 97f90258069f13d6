/*
 * Checks the point-of-no-return screen: usable fuel, flight time, still-air range, the turn
 * allowance and the wind-corrected distance in the report, the error for an empty speed field, and
 * a TAS fetched from Vist through startActivityForResult. The helper fills every field but TAS,
 * which each test then types or takes from Vist.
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

/** Point of no return (RubVoz), with TAS taken from Vist. */
@RunWith(RobolectricTestRunner.class)
public class RubVozTest {

    /**
     * Fills fuel, course, bank and wind; the TAS field etRub_V stays empty for the tests to
     * supply.
     */
    private static RubVoz open() {
        RubVoz a = CalcRun.open(R.string.menu_Manevr_R);
        CalcRun.type(a, R.id.etRub_Gt, "5000");
        CalcRun.type(a, R.id.etRub_dGt, "1000");
        CalcRun.type(a, R.id.etRub_Gt_Zem, "1000");
        CalcRun.type(a, R.id.et_ZMPU, "0");
        CalcRun.type(a, R.id.etRub_Kr, "15");
        CalcRun.type(a, R.id.etRub_Vet, "180");
        CalcRun.type(a, R.id.etRub_U, "20");
        return a;
    }

    @Test
    public void pointOfNoReturn() {
        // 5000 - 1000 - 1000 = 3000 kg at 1000 kg/h: 3 h, 1800 km at 600 km/h; half a turn at 15°:
        // π·(600/3.6)²/(g·tan 15°) = 33.2 km; (1800 - 33.2)/2 = 883.4 km in calm air. Wind to 180°
        // on track 0° at 72 km/h: out against it, back with it, S = 883.4·(1 - (72/600)²) = 870.7 km
        RubVoz a = open();
        // 600 km/h over the 3 h of usable fuel gives the 1800 km still-air range.
        CalcRun.type(a, R.id.etRub_V, "600");
        String rez = CalcRun.calc(a, 1);
        assertTrue(rez, rez.contains("Gтопл.расп. = 3000.0kg.\nВремя полета = 3:00:00.\nS полета шт. = 1800.0km."));
        assertTrue(rez, rez.contains("S р-та / 2 = 33.2km.\nS руб.возв. шт. = 883.4km."));
        // A wind to 180° on track 0° is a 20 m/s headwind outbound, printed as -20, and K = 1 -
        // (72/600)² = 0.9856, shown as 98.6%.
        assertTrue(rez, rez.endsWith("Uэкв = -20m/s.\nK = 98.6%.\nS руб.возв. = 870.7km."));
    }

    @Test
    public void emptyFieldGivesTheError() {
        RubVoz a = open();
        // With TAS empty the report ends in the error, matched here as a literal string instead of
        // ras_msg_Err.
        assertTrue(CalcRun.calc(a, 1).endsWith("Ошибка! Проверьте исходные данные для расчета!"));
    }

    @Test
    public void getsTasFromVist() {
        RubVoz a = open();
        Shadows.shadowOf(a).clickMenuItem(2);
        ShadowActivity.IntentForResult req = Shadows.shadowOf(a).getNextStartedActivityForResult();
        // The request to Vist carries Mode "Get".
        assertEquals("Get", req.intent.getStringExtra("Mode"));
        Vist v = Robolectric.buildActivity(Vist.class, req.intent).setup().get();
        // IAS 500 km/h at 3000 m, -4.5 °C (standard): TAS 575 km/h
        CalcRun.type(v, R.id.et_Vpr, "500");
        CalcRun.type(v, R.id.et_H, "3000");
        CalcRun.type(v, R.id.et_T, "-4.5");
        Shadows.shadowOf(v).clickMenuItem(R.id.menu_calc);
        Intent back = Shadows.shadowOf(v).getResultIntent();
        assertEquals("575", back.getStringExtra("Vist"));

        // The test passes Vist's reply to RubVoz itself, which puts it into etRub_V.
        Shadows.shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, back);
        assertEquals("575", ((EditText) a.findViewById(R.id.etRub_V)).getText().toString());
        // 3 h at 575 km/h
        assertTrue(CalcRun.calc(a, 1).contains("S полета шт. = 1725.0km."));
    }
}
