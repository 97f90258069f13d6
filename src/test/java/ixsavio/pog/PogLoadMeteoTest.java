package ixsavio.pog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ixsavio.base.R;
import ixsavio.gps.WP;

/** The weather loader and its progress dialog: Cancel, and the remarks of a METAR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PogLoadMeteoTest {

    /**
     * Cancel releases the running loader, whatever the product (NOTAM is id 6). The loader's work
     * is held back so that it is still running when Cancel is pressed.
     */
    @Test
    public void cancelReleasesTheLoader() throws Exception {
        // The Cancel and loader checks below rely on this fresh screen having started no loader of
        // its own.
        Pog pog = PogRun.open();
        // The executor is replaced before the press, so the loader's background work is queued but
        // never run and the loader is still running when Cancel is clicked.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        PogRun.type(pog, R.id.actvAP, "UUEE");
        PogRun.press(pog, R.string.st_btn_NOTAM);
        // Lets the dialog fragment be added, so the lookup by its tag finds it.
        ShadowLooper.idleMainLooper();
        DialogFragment load = (DialogFragment) pog.getFragmentManager().findFragmentByTag("frag_Dialog_Load_Meteo");
        assertNotNull(load.getLoaderManager().getLoader(0));
        ((AlertDialog) load.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs only the next posted task, which must be enough to release the loader.
        ShadowLooper.runMainLooperOneTask();
        assertNull(load.getLoaderManager().getLoader(0));
    }

    /**
     * SLPppp gives the sea-level pressure in tenths of hPa without its leading 9 or 10: 982 is
     * 998.2 hPa, 013 is 1001.3 hPa. The stand-in's METARs carry no such remark, so the decoder of
     * the remarks (load_Meteo.endMETAR) is given them directly.
     */
    @Test
    public void seaLevelPressureRemark() throws Exception {
        // The loader is only built, never started. Only its private endMETAR is reached, through
        // reflection.
        load_Meteo loader = new load_Meteo(RuntimeEnvironment.getApplication(), new Bundle(), new WP());
        Method remarks = load_Meteo.class.getDeclaredMethod("endMETAR", String.class);
        remarks.setAccessible(true);
        // The group is framed by spaces, as it is inside a whole report.
        String r = (String) remarks.invoke(loader, " RMK AO2 SLP982 ");
        assertTrue(r, r.contains("Давление приведенное к уровню моря: 998.2гПа."));
        r = (String) remarks.invoke(loader, " RMK AO2 SLP013 ");
        assertTrue(r, r.contains("Давление приведенное к уровню моря: 1001.3гПа."));
    }
}
