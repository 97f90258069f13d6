package ixsavio.gps.dialogs;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

/** Wind by two ground speeds on the map (command 13): GPS samples of track and W plus the TAS. */
@RunWith(RobolectricTestRunner.class)
public class frag_Dialog_Vet_2WTest {

    /** Opens the map from the main grid and the dialog by its command, as the map menu does. */
    private static AlertDialog openDialog(gps_Map[] map) {
        IxsaVio main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        main.findViewById(R.id.iv_mainGrid_0).performClick();
        // The map is started with the intent the grid click produced.
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        gps_Map m = Robolectric.buildActivity(gps_Map.class, i).setup().get();
        // The GPS provider is enabled before command 13 opens the dialog.
        Shadows.shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        m.exe_Command(13);
        ShadowLooper.idleMainLooper();
        // The map goes back through the array, since the method returns the dialog.
        map[0] = m;
        return (AlertDialog) ((DialogFragment) m.getFragmentManager()
                .findFragmentByTag("frag_Dialog_Vet_2W")).getDialog();
    }

    /** Takes a GPS sample with the button the pilot presses. */
    private static void sample(AlertDialog d, int button, double track, double wMs) {
        // The buttons read the current track and W from these statics at the click.
        gps_Map.cur_K = track;
        gps_Map.cur_W = wMs;
        d.findViewById(button).performClick();
    }

    /** Presses "Calculate" and returns the text the wind dialog shows. */
    private static String calc(gps_Map m, AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) m.getFragmentManager().findFragmentByTag("frag_Dialog_Set_Veter");
        return ((TextView) f.getDialog().findViewById(R.id.tv_Info)).getText().toString();
    }

    @Test
    public void windFromTwoGroundSpeeds() {
        // TAS 100 m/s; the wind blows to 225° (from 45°) at 20 m/s. Heading 0°: ground vector
        // (N 85.858, E -14.142) = track 350.65°, W 87.015 m/s; heading 90°: track 99.35°, the same W.
        gps_Map[] m = new gps_Map[1];
        AlertDialog d = openDialog(m);
        sample(d, R.id.btn_GPS_2W_Data1, 350.647, 87.015);
        sample(d, R.id.btn_GPS_2W_Data2, 99.353, 87.015);
        ((EditText) d.findViewById(R.id.etGPS_2W_V)).setText("360");
        String rez = calc(m[0], d);
        assertTrue(rez, rez.contains(" = 225°(nav) = 45°(met)."));
        // 20 m/s is 72 km/h, and 38.9 knots shown rounded as 39.
        assertTrue(rez, rez.contains("U = 20m/s (72km/h, 39knots)."));
    }

    @Test
    public void sameSampleTwiceHasNoSolution() {
        gps_Map[] m = new gps_Map[1];
        AlertDialog d = openDialog(m);
        // Two equal samples give the same equation twice, so no single wind fits them.
        sample(d, R.id.btn_GPS_2W_Data1, 90, 60);
        sample(d, R.id.btn_GPS_2W_Data2, 90, 60);
        ((EditText) d.findViewById(R.id.etGPS_2W_V)).setText("200");
        assertTrue(calc(m[0], d).contains(m[0].getString(R.string.no_Universe)));
    }
}
