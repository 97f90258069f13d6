/*
 * Drives the flight-level command the way the menus do: the main activity is started, the FL menu
 * title is posted to IxsaVio.handlerCalc, and the main looper is run so the handler acts before
 * anything is read. The test then checks the alert dialog that appears, both its title and sample
 * rows of the table, and checks that the title was recorded in IxsaVio.calcLast.
 */
package ixsavio.ras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** The FL menu title shows the flight level table (as map command 97) in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class FLTest {
    @Test
    public void flightLevelTable() {
        IxsaVio main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        Message m = new Message();
        m.obj = main.getString(R.string.menu_H_FL);
        // The message carries only the menu title in obj, as the menus send it; the handler
        // chooses the command from that text.
        IxsaVio.handlerCalc.sendMessage(m);
        // Without idling the looper the posted message would not yet be handled, and
        // getLatestAlertDialog would find no dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Flight level table", Shadows.shadowOf(d).getTitle().toString());
        String t = Shadows.shadowOf(d).getMessage().toString();
        // FL·30.48 m to the nearest 50 m: FL10 304.8 → 300, FL20 609.6 → 600, FL410 12496.8 → 12500, FL430 13106.4 → 13100
        assertTrue(t, t.startsWith("FL10  ( 0° - 179° ) - 300м.\nFL20  (180°-359°) - 600м.\n"));
        assertTrue(t, t.contains("FL410 ( 0° - 179° ) - 12500м.\nFL430 (180°-359°) - 13100м.\n"));
        // After this one call, the first entry of IxsaVio.calcLast holds the title that was just
        // sent.
        assertEquals(main.getString(R.string.menu_H_FL), IxsaVio.calcLast.get(0));
    }
}
