package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceActivity.Header;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Settings headers: the language and the seven screens. The program here runs on a Russian
 * system, in a sandbox of its own (the instrumented package, which these tests never load, only
 * sets it apart), so that IxsaVio is loaded anew and its default language is the system's Russian.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru", instrumentedPackages = "webstandin")
public class OptionsTest {

    /**
     * The first grid cell's label shows which language the program is in.
     */
    private static String gridLabel(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_mainGrid_0)).getText().toString();
    }

    /** Settings → Language → item, then back in the main grid as the system returns there. */
    private static void chooseLanguage(ActivityController<IxsaVio> c, int item) {
        Options o = SettingsRun.open(c.get());
        // Kept before the header is tapped: the result below is delivered for this very intent.
        Intent started = o.getIntent();
        SettingsRun.header(o, R.string.tl_lpLang);
        // The language header opens a list dialog, not a screen.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(d).clickOnItem(item);
        // Picking a language closes Settings at once.
        assertTrue(o.isFinishing());
        // No result is set, so the main activity gets RESULT_CANCELED and must apply the language
        // itself.
        Shadows.shadowOf(c.get()).receiveResult(started, Activity.RESULT_CANCELED, null);
        // Lets the main activity redraw its grid in the new language.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void englishChangesTheTextsAndDefaultRestoresThem() {
        ActivityController<IxsaVio> c = Robolectric.buildActivity(IxsaVio.class).setup();
        assertEquals("Карта GPS", gridLabel(c.get()));

        chooseLanguage(c, 1);
        assertEquals("en", IxsaVio.Options.getString("Lang", ""));
        assertEquals("GPS map", gridLabel(c.get()));
        Options o = SettingsRun.open(c.get());
        // Header 0 is the language; its summary names the current one.
        Header lang = (Header) o.getListView().getAdapter().getItem(0);
        assertEquals("English", String.valueOf(lang.getSummary(o.getResources())));

        // Item 0, the default, removes the "Lang" key rather than storing a value.
        chooseLanguage(c, 0);
        assertFalse(IxsaVio.Options.contains("Lang"));
        assertEquals("Карта GPS", gridLabel(c.get()));
    }

    @Test
    public void everyScreenOpensAndBackCloses() {
        Options o = SettingsRun.open(Robolectric.buildActivity(IxsaVio.class).setup().get());
        int[] titles = {R.string.tl_ps_General, R.string.tl_ps_GPS, R.string.tl_ps_BD, R.string.tl_ps_Pog,
                R.string.tl_ps_Ras, R.string.tl_ps_Razm, R.string.tl_ps_Color};
        for (int t : titles) {
            Options s = SettingsRun.header(o, t);
            assertEquals(o.getString(t), s.getTitle().toString());
            // More than one preference, so no screen opens empty.
            assertTrue(SettingsRun.screen(s).getPreferenceScreen().getPreferenceCount() > 1);
        }
        // Back is a header of its own and closes Settings.
        SettingsRun.header(o, R.string.st_Back);
        assertTrue(o.isFinishing());
    }
}
