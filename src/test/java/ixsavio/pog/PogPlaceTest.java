/*
 * Drives the place field of the weather screen and checks which aerodrome or position each request
 * is made for. Each test opens a fresh Pog through PogRun.open over the three-aerodrome database.
 * It fills the field with keys or erase and reads the decoded answer through metar, which clicks
 * the METAR menu item and waits for the started Rez. The position test feeds the shadow location
 * service instead of typing.
 */
package ixsavio.pog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.R;

/** Choosing the place of the weather: an aerodrome by name or code, the last ones, the current position. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PogPlaceTest {

    /** Types the text key by key into the field, as the keyboard does. */
    static void keys(AutoCompleteTextView f, String text) {
        // Each append is a separate edit, so text listeners and the completion filter run once per
        // character, as they do for "P" and then "Pu".
        for (char c : text.toCharArray()) f.append(String.valueOf(c));
    }

    /**
     * Deletes one trailing character at a time until the field is empty, so each step is its own
     * edit. On an empty field nothing happens.
     */
    static void erase(AutoCompleteTextView f) {
        while (f.length() > 0) f.getText().delete(f.length() - 1, f.length());
    }

    /**
     * The title is checked inside PogRun.rez, and "pog_place" is the screenshot name every call
     * here passes to rezText.
     */
    static String metar(Pog pog, String title) throws Exception {
        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_metar);
        return PogRun.rez(pog, title, "pog_place");
    }

    /** "Pu" lists Pulkovo from the navigation database; picking it asks for ULLI's weather. */
    @Test
    public void anAerodromeIsFoundByName() throws Exception {
        Pog pog = PogRun.open();
        AutoCompleteTextView ap = pog.findViewById(R.id.actvAP);
        keys(ap, "Pu");
        PogRun.waitFor(() -> ap.getAdapter().getCount() > 0);
        // Of UUEE, ULLI and UMMS, only Pulkovo matches "Pu", so the list must hold exactly one
        // row, a Map whose "Zag" is the shown line.
        assertEquals(1, ap.getAdapter().getCount());
        assertEquals("ULLI Pulkovo Saint Petersburg", ((Map<?, ?>) ap.getAdapter().getItem(0)).get("Zag"));
        ap.showDropDown();
        ShadowLooper.idleMainLooper();
        // The drop-down is a popup window, not a child of the activity, so it is found through the
        // application's shadow.
        ListView drop = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
        assertEquals("ULLI Pulkovo Saint Petersburg", ap.getText().toString());

        assertTrue(metar(pog, "METAR - ULLI Pulkovo").startsWith("METAR ULLI "));
    }

    /** A code typed after an earlier request is the one asked for; the last aerodromes list both. */
    @Test
    public void aRetypedCodeAndTheLastAerodromes() throws Exception {
        Pog pog = PogRun.open();
        AutoCompleteTextView ap = pog.findViewById(R.id.actvAP);
        keys(ap, "UUEE");
        assertTrue(metar(pog, "METAR - UUEE Sheremetyevo").startsWith("METAR UUEE "));
        erase(ap);
        keys(ap, "ULLI");
        assertTrue(metar(pog, "METAR - ULLI Pulkovo").startsWith("METAR ULLI "));

        // The Last dialog lists the newest request first, so ULLI is row 0 and UUEE row 1.
        PogRun.press(pog, R.string.Last);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = last.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("ULLI", rows.getAdapter().getItem(0).toString());
        Shadows.shadowOf(last).clickOnItem(1);
        // Picking from Last writes the code with a trailing space, unlike the picked drop-down row
        // above.
        assertEquals("UUEE ", ap.getText().toString());
        assertTrue(metar(pog, "METAR - UUEE Sheremetyevo").startsWith("METAR UUEE "));
    }

    /** With no aerodrome, the coordinates dialog takes the current position; GFS is asked for it. */
    @Test
    public void theCurrentPosition() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Permission and GPS provider are set before Pog opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Pog pog = PogRun.open();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.12341);
        fix.setLongitude(35.56789);
        fix.setAltitude(250);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered on the main looper, so it is idled before the dialog reads it.
        Shadows.shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        pog.findViewById(R.id.btnGFS).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.btnPog_AP_CurrGP).performClick();
        // The fields show four decimals, rounded rather than cut: 35.56789 becomes "35.5679". The
        // altitude 250 is shown whole.
        assertEquals("56.1234", ((EditText) ask.findViewById(R.id.etPog_AP_Lat)).getText().toString());
        assertEquals("35.5679", ((EditText) ask.findViewById(R.id.etPog_AP_Lon)).getText().toString());
        assertEquals("250", ((EditText) ask.findViewById(R.id.etPog_AP_H)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PogRun.waitFor(() -> pog.f_d_GFS != null && pog.f_d_GFS.getDialog() != null);
        AlertDialog list = (AlertDialog) pog.f_d_GFS.getDialog();
        // The GFS title carries the position with one decimal: 56.12341 gives N56.1 and 35.56789
        // gives E35.6.
        assertTrue(Shadows.shadowOf(list).getTitle().toString(), Shadows.shadowOf(list).getTitle().toString()
                .startsWith(pog.getString(R.string.Pog_GFS_Title) + " N56.1 E35.6 "));
        // Seventeen forecast rows are expected, the same count PogTest expects for a typed
        // position.
        assertEquals(17, list.getListView().getAdapter().getCount());
    }
}
