/*
 * Checks the main IxsaVio grid. A long press opens a chooser that swaps a cell with another or
 * resets the layout. The list layout keeps its own assignments apart from the grid's. The
 * last-calculations list is kept newest first and can be cleared from Settings → Calculations.
 * Labels are read by building the view id name from the cell number, and assignments and the list
 * are read straight from IxsaVio.Options and the static IxsaVio.calcLast.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.ras.CalcRun;
import ixsavio.ras.Krug;
import ixsavio.ras.Sek;

/** The main grid's cells, their reassignment and the last calculations. */
@RunWith(RobolectricTestRunner.class)
public class frag_MainGridTest {

    private static String label(IxsaVio a, int cell) {
        // Resolves the id by its name, so a cell number such as 7 reaches tv_mainGrid_7 without
        // listing ids.
        int id = a.getResources().getIdentifier("tv_mainGrid_" + cell, "id", a.getPackageName());
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void longPressSwapsTwoCellsAndResetRestoresThem() {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        a.findViewById(R.id.tv_mainGrid_7).performLongClick();
        // The long press on Exit only opens the chooser: the program does not quit.
        assertFalse(a.isFinishing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the chooser puts the GPS command in cell 7 and moves Exit to cell 0, as the
        // two asserts below show.
        Shadows.shadowOf(d).clickOnItem(0);
        assertEquals(a.getString(R.string.menu_GPS), label(a, 7));
        assertEquals(a.getString(R.string.menu_Exit), label(a, 0));
        a.findViewById(R.id.tv_mainGrid_7).performClick();
        assertEquals("ixsavio.gps.gps_Map", Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.tv_mainGrid_3).performLongClick();
        // The neutral button of a cell's chooser, here cell 3's, restores the default layout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.menu_GPS), label(a, 0));
        assertEquals(a.getString(R.string.menu_Exit), label(a, 7));
    }

    @Test
    public void theListKeepsItsOwnOrder() {
        // Stored before the activity is built, so the grid starts in list mode ("1") with port
        // cells 1 and 2 preset.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("lp_main_grid", "1").putInt("mm_Grid_Port1", 2).putInt("mm_Grid_Port2", 1).apply();
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        assertNotNull(a.findViewById(R.id.tv_mainGrid_0));
        assertEquals(a.getString(R.string.menu_ISR), label(a, 1));
        a.findViewById(R.id.tv_mainGrid_1).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        // Choosing item 4 changes only the list key mm_List1; the grid key mm_Grid_Port1 keeps its
        // 2.
        assertEquals(4, IxsaVio.Options.getInt("mm_List1", 1));
        assertEquals(2, IxsaVio.Options.getInt("mm_Grid_Port1", 1));
    }

    @Test
    public void lastCalculationsAreNewestFirstKeptAndCleared() {
        CalcRun.open(R.string.menu_Other_Sek);
        CalcRun.open(R.string.menu_Manevr_Krug);
        // Started again after a restart: the list was kept, newest first, with no repeats.
        CalcRun.open(R.string.menu_Other_Sek);
        IxsaVio a = CalcRun.main;
        // Sek, Krug, Sek leaves two entries: the repeat moves Sek to the front instead of adding
        // it again, and Krug stays at index 1 under last_Calc1.
        assertEquals(2, IxsaVio.calcLast.size());
        assertEquals(a.getString(R.string.menu_Other_Sek), IxsaVio.calcLast.get(0));
        assertEquals(a.getString(R.string.menu_Manevr_Krug), IxsaVio.Options.getString("last_Calc1", ""));

        // Command 3 opens the last-calculations chooser; item 1 is Krug, which starts its
        // calculator and moves to the front.
        a.exe_Command(3);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Krug.class.getName(), i.getComponent().getClassName());
        assertEquals(a.getString(R.string.menu_Manevr_Krug), IxsaVio.calcLast.get(0));

        // Settings -> Calculations clears them.
        frag_Opt_Ras f = new frag_Opt_Ras();
        // commitNow attaches the fragment at once, so its preferences exist before findPreference
        // is called.
        a.getFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
        f.onPreferenceClick(f.findPreference("clear_Last_Calc"));
        assertEquals(0, IxsaVio.calcLast.size());
        assertEquals("", IxsaVio.Options.getString("last_Calc0", ""));
    }
}
