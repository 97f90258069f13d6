/*
 * Drives the indicator panel editor, ind_Panel, opened from Settings → GPS. Each test checks that
 * a change is stored in IxsaVio.Options and that a gps_Map built afterwards draws its gv_GPS grid
 * the same way. Cells are read from the grid adapter: getItem gives the label and values map, and
 * getView builds a fresh cell view whose text size, typeface and colour are checked. Menu items
 * open dialogs that SettingsRun.dialog finds by tag, and ok presses their positive button and lets
 * the main looper run. Portrait and landscape keep separate keys, so the landscape test runs under
 * the "land" qualifier.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import ixsavio.gps.gps_Map;

/** The indicator panel editor (Settings → GPS → panel) and the map's panel that follows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ind_PanelTest {

    /** Opens the editor as the user does: Settings → GPS → the panel entry. */
    private static ind_Panel open() {
        // Taps the panel row, checks that the settings activity started ind_Panel, then builds the
        // editor from that intent.
        frag_Opt_GPS f = SettingsRun.open(frag_Opt_GPS.class);
        SettingsRun.tap(f, "pr_Ind_Panel");
        Intent i = Shadows.shadowOf(SettingsRun.settings).getNextStartedActivity();
        assertEquals(ind_Panel.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ind_Panel.class, i).setup().get();
    }

    private static gps_Map map() {
        // A fresh map built after the changes, so it reads the stored panel settings when it
        // starts.
        return Robolectric.buildActivity(gps_Map.class, new Intent(SettingsRun.main, gps_Map.class)).setup().get();
    }

    /** The row shown in a panel cell: "Z" label, "S" and "V" values. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> cell(GridView gv, int n) {
        return (Map<String, String>) gv.getAdapter().getItem(n);
    }

    private static View cellView(GridView gv, int n) {
        // No view to reuse is passed, so each call builds a cell from the current settings.
        return gv.getAdapter().getView(n, null, gv);
    }

    /** Taps a cell and picks the indicator from the list. */
    private static void choose(ind_Panel p, int cell, int indicator) {
        // Position and id are both the cell number; the list dialog that opens picks the indicator
        // by its index.
        p.gvGPS.performItemClick(null, cell, cell);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(indicator);
        ShadowLooper.idleMainLooper();
    }

    private static void menu(ind_Panel p, int id) {
        Shadows.shadowOf(p).clickMenuItem(id);
        // Lets work posted by the menu item, such as showing a dialog, run before the test looks
        // for it.
        ShadowLooper.idleMainLooper();
    }

    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCellChosenHereShowsInTheMapPanel() throws Exception {
        ind_Panel p = open();
        // Eight cells by default.
        assertEquals(8, p.gvGPS.getAdapter().getCount());
        // The first cell shows the time by default; it now gets the height, and the height's
        // own cell is left empty.
        choose(p, 0, 7);
        IxsaVioTest.screenshot(p, "s7c_ind_panel");
        // The label is "H " followed by what F.getH gives for this context.
        String h = "H " + F.getH(p);
        assertEquals(h, cell(p.gvGPS, 0).get("Z"));
        assertEquals("", cell(p.gvGPS, 7).get("Z"));
        // Cell 1 keeps its own indicator.
        assertEquals(p.getString(R.string.GPS_ZMPU), cell(p.gvGPS, 1).get("Z"));

        gps_Map m = map();
        GridView gv = m.findViewById(R.id.gv_GPS);
        assertEquals(8, gv.getAdapter().getCount());
        // The map's grid repeats the editor's: the height in cell 0 and an empty cell 7.
        assertEquals(h, cell(gv, 0).get("Z"));
        assertEquals("", cell(gv, 7).get("Z"));
    }

    @Test
    public void numberOfCellsAndDefaults() {
        ind_Panel p = open();
        menu(p, R.id.menu_tablo_num_cell);
        AlertDialog d = (AlertDialog) SettingsRun.dialog(p, "frag_Dialog_Tablo_Num_Cells");
        // Mode 5: two columns, two rows.
        Shadows.shadowOf(d).clickOnItem(5);
        ok(d);
        // Two columns of two rows give four cells, in the editor and in the map.
        assertEquals(4, p.gvGPS.getAdapter().getCount());
        assertEquals(2, p.gvGPS.getNumColumns());
        GridView gv = map().findViewById(R.id.gv_GPS);
        assertEquals(4, gv.getAdapter().getCount());
        assertEquals(2, gv.getNumColumns());

        // Changes cell 3 so that the default below has a stored key to delete.
        choose(p, 3, 6);
        menu(p, R.id.menu_default);
        assertEquals(8, p.gvGPS.getAdapter().getCount());
        // Restoring the defaults removes the cell and mode keys instead of writing default values.
        assertFalse(IxsaVio.Options.contains("ind3"));
        assertFalse(IxsaVio.Options.contains("indmode_gvGPS"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeKeepsItsOwnCellsAndSide() {
        ind_Panel p = open();
        choose(p, 0, 5);
        // In landscape the choice goes to ind_land0, and the portrait key ind0 stays unset.
        assertEquals(5, IxsaVio.Options.getInt("ind_land0", 0));
        assertFalse(IxsaVio.Options.contains("ind0"));
        // Landscape shows one column.
        assertEquals(1, p.gvGPS.getNumColumns());
        // Indicator 5 is labelled "D " followed by F.getS.
        assertEquals("D " + F.getS(p), cell(p.gvGPS, 0).get("Z"));

        menu(p, R.id.menu_tablo_cell);
        Dialog d = SettingsRun.dialog(p, "frag_Dialog_Tablo");
        d.findViewById(R.id.rb_land_Right).performClick();
        ok(d);
        assertTrue(IxsaVio.Options.getBoolean("land_tablo_Right", false));
        // The panel now stands on the right of the screen.
        ind_Panel r = Robolectric.buildActivity(ind_Panel.class).setup().get();
        assertEquals(Gravity.RIGHT, ((LinearLayout) r.gvGPS.getParent()).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("D " + F.getS(r), cell(r.gvGPS, 0).get("Z"));
    }

    @Test
    public void cellFontsAndBoldAreUsedByTheEditorAndTheMap() {
        ind_Panel p = open();
        menu(p, R.id.menu_tablo_cell);
        Dialog d = SettingsRun.dialog(p, "frag_Dialog_Tablo");
        ((EditText) d.findViewById(R.id.et_port_Zag)).setText("30");
        ((Switch) d.findViewById(R.id.sw_Port_Val_Bold)).setChecked(true);
        ok(d);
        assertEquals(30, IxsaVio.Options.getInt("Tablo_Port_Font_Zag", 0));
        // 30 sp in pixels for this display; the editor and the map must both use it for the label.
        float px30 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, p.getResources().getDisplayMetrics());
        // A new editor instance, so the sizes come from the stored settings.
        ind_Panel again = Robolectric.buildActivity(ind_Panel.class).setup().get();
        View v = cellView(again.gvGPS, 0);
        assertEquals(px30, ((TextView) v.findViewById(R.id.tv_GPS_Zag)).getTextSize(), 0.01f);
        assertTrue(((TextView) v.findViewById(R.id.tv_GPS_Value)).getTypeface().isBold());
        GridView gv = map().findViewById(R.id.gv_GPS);
        v = cellView(gv, 0);
        assertEquals(px30, ((TextView) v.findViewById(R.id.tv_GPS_Zag)).getTextSize(), 0.01f);
        assertTrue(((TextView) v.findViewById(R.id.tv_GPS_Value)).getTypeface().isBold());
    }

    @Test
    public void cellColoursFollowTheIndicator() {
        ind_Panel p = open();
        choose(p, 2, 7);
        menu(p, R.id.menu_tablo_color_cell);
        // Colours are chosen for an indicator, here the height.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        ShadowLooper.idleMainLooper();
        Dialog d = SettingsRun.dialog(p, "frag_Dialog_Color_Cells");
        // Button 5 opens the picker for the value colour; R 0, G 255 and B 0 give opaque green,
        // 0xFF00FF00.
        d.findViewById(R.id.bt_color_5).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.sb_R)).setProgress(0);
        ((SeekBar) picker.findViewById(R.id.sb_G)).setProgress(255);
        ((SeekBar) picker.findViewById(R.id.sb_B)).setProgress(0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ok(d);
        assertEquals(0xFF00FF00, ((TextView) cellView(p.gvGPS, 2).findViewById(R.id.tv_GPS_Value)).getCurrentTextColor());
        // Cell 7 lost the height to cell 2, so its value stays white: colours follow the
        // indicator, not the cell number.
        assertEquals(0xFFFFFFFF, ((TextView) cellView(p.gvGPS, 7).findViewById(R.id.tv_GPS_Value)).getCurrentTextColor());
        GridView gv = map().findViewById(R.id.gv_GPS);
        assertEquals(0xFF00FF00, ((TextView) cellView(gv, 2).findViewById(R.id.tv_GPS_Value)).getCurrentTextColor());
    }

    @Test
    public void doubleTapCommandsAreStoredForTheMapsWidgets() {
        ind_Panel p = open();
        menu(p, R.id.menu_tablo_command);
        Dialog d = SettingsRun.dialog(p, "frag_Dialog_Command");
        Spinner control = d.findViewById(R.id.sp_Control), dbl = d.findViewById(R.id.sp_Double);
        Button save = d.findViewById(R.id.bt_Save);
        // 27-29: the wind, FL and R widgets on the map; 25: a volume key, which has no double tap.
        for (int c : new int[]{27, 28, 29, 25}) {
            // Idling after the control choice lets its posted work run before the double-tap
            // spinner is set to 5.
            control.setSelection(c);
            ShadowLooper.idleMainLooper();
            dbl.setSelection(5);
            save.performClick();
        }
        // Each of 27, 28 and 29 is stored under control_double followed by its number.
        assertEquals(5, IxsaVio.Options.getInt("control_double27", 0));
        assertEquals(5, IxsaVio.Options.getInt("control_double28", 0));
        assertEquals(5, IxsaVio.Options.getInt("control_double29", 0));
        // For 25 nothing is stored, and the double-tap spinner is left at 0.
        assertFalse(IxsaVio.Options.contains("control_double25"));
        assertEquals(0, dbl.getSelectedItemPosition());
    }

    @Test
    public void fastMenuSetHereOpensInTheMap() {
        ind_Panel p = open();
        menu(p, R.id.menu_fast);
        Dialog d = SettingsRun.dialog(p, "frag_Dialog_opt_F_Menu");
        ((Switch) d.findViewById(R.id.sw_Port)).setChecked(true);
        ((Spinner) d.findViewById(R.id.sp_Com)).setSelection(5);
        ShadowLooper.idleMainLooper();
        // Adds command 5. Command 9 is left selected, and OK stores it too, giving "5,9".
        d.findViewById(R.id.bt_Add).performClick();
        ShadowLooper.idleMainLooper();
        ((Spinner) d.findViewById(R.id.sp_Com)).setSelection(9);
        ShadowLooper.idleMainLooper();
        ok(d);
        assertEquals("5,9", IxsaVio.Options.getString("com_Fast_Menu", ""));

        gps_Map m = map();
        // The map's fast-menu item opens a dialog that lists the stored commands in order.
        Shadows.shadowOf(m).clickMenuItem(R.id.menu_fast);
        ShadowLooper.idleMainLooper();
        Dialog fast = ShadowDialog.getLatestDialog();
        assertNotNull(fast);
        ListView lv = (ListView) findList(fast.getWindow().getDecorView());
        String[] com = p.getResources().getStringArray(R.array.list_Commands);
        assertEquals(2, lv.getAdapter().getCount());
        // The list shows each command's text without its leading one- or two-digit number and dot,
        // e.g. "5.Name" becomes "Name".
        assertEquals(com[5].replaceFirst("\\d{1,2}\\.", ""), lv.getAdapter().getItem(0));
        assertEquals(com[9].replaceFirst("\\d{1,2}\\.", ""), lv.getAdapter().getItem(1));
    }

    @Test
    public void distanceChoicesAreStoredUnderTheMapsKeys() {
        ind_Panel p = open();
        menu(p, R.id.menu_tablo_d);
        Dialog d = SettingsRun.dialog(p, "frag_Dialog_Tablo_D");
        d.findViewById(R.id.rb_Dx_pr).performClick();
        d.findViewById(R.id.rb_ILS_Ras_Rad).performClick();
        ok(d);
        // rb_Dx_pr is stored as 2.
        assertEquals(2, IxsaVio.Options.getInt("GPS_Tablo_D", 0));
        // The ILS calculated field defaults to 1, so the radial (0) is stored, while the first
        // choice of the other field is its default and is not.
        assertEquals(0, IxsaVio.Options.getInt("ILS_D_Field_Ras", 1));
        assertFalse(IxsaVio.Options.contains("ILS_D_Field_Value"));
    }

    @Test
    public void setAllChecksOnlyTheShownTabsActions() {
        ind_Panel p = open();
        menu(p, R.id.menu_act_list);
        Dialog d = SettingsRun.dialog(p, "frag_Dialog_Act_List");
        ((android.widget.TabHost) d.findViewById(R.id.tabHost)).setCurrentTab(1);
        d.findViewById(R.id.bt_Set_All).performClick();
        ok(d);
        int n = p.getResources().getStringArray(R.array.list_Actions_WP).length;
        // Set All checks every WP action, while the AP and PPM keys stay unstored.
        for (int i = 0; i < n; i++) assertTrue(IxsaVio.Options.getBoolean("act_WP_" + i, false));
        assertFalse(IxsaVio.Options.contains("act_AP_0"));
        assertFalse(IxsaVio.Options.contains("act_PPM_0"));
    }

    /**
     * Depth-first search for the first ListView under v; it returns null when there is none.
     */
    private static View findList(View v) {
        if (v instanceof ListView) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) {
                View f = findList(g.getChildAt(k));
                if (f != null) return f;
            }
        }
        return null;
    }
}
