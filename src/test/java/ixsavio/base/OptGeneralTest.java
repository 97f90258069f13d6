/*
 * Robolectric tests that drive the General settings screen the way a user does. Each test builds
 * the main activity, reaches the General header through SettingsRun, taps a preference and works
 * its dialog. It then checks the shared preferences in IxsaVio.Options, the files in the data
 * folder, the summaries, the started intents and the toasts. A restart is modelled by building a
 * fresh IxsaVio, after which the static IxsaVio.pathIxsaVio and path_AP and the osmdroid tile
 * cache must match what was chosen. The helpers idle the main looper after each press, so posted
 * work has run before anything is asserted.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.MapRun;

/** Settings → General: the folders, the main grid's form, option sets, error logs, About. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptGeneralTest {

    /**
     * Opens Settings from the running activity and taps the General header. Returns the Options
     * activity that shows the screen, which is the same activity when headers and screen share two
     * panes.
     */
    private static Options general(IxsaVio a) {
        return SettingsRun.header(SettingsRun.open(a), R.string.tl_ps_General);
    }

    /**
     * Each adapter item is a Map whose "text" entry is the shown name. String.valueOf turns a
     * missing entry into "null" instead of throwing, so a bad row shows up in the assertion
     * message.
     */
    private static List<String> rows(ListView lv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            l.add(String.valueOf(((Map<?, ?>) lv.getAdapter().getItem(i)).get("text")));
        return l;
    }

    /** Presses the dialog's positive button. */
    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, such as storing a preference or showing a toast, so
        // the caller can assert on it at once.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the folder picker of that preference, types the path and presses OK. */
    private static AlertDialog pickFolder(Options s, String key, String path) {
        SettingsRun.tap(s, key);
        AlertDialog d = (AlertDialog) SettingsRun.dialog(s, "frag_Dialog_Pick_Folder");
        ((EditText) d.findViewById(R.id.et_PickFolder_path)).setText(path);
        ok(d);
        // Returned even though OK has closed it, so callers can still check its title and views.
        return d;
    }

    @Test
    public void dataFolderIsBrowsedMadeAndUsedAfterARestart() {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        // data is the data folder path and ends in a separator. parent is its parent folder with a
        // separator appended, the form the picker's path field takes after "..." is clicked.
        String data = IxsaVio.pathIxsaVio, parent = new File(data).getParent() + File.separator;
        Options s = general(a);
        SettingsRun.tap(s, "pathIxsaVio");
        AlertDialog d = (AlertDialog) SettingsRun.dialog(s, "frag_Dialog_Pick_Folder");
        ListView lv = d.findViewById(R.id.lv_PickFolder);
        EditText path = d.findViewById(R.id.et_PickFolder_path);
        // The picker starts at the current data folder and lists "..." followed by the subfolders
        // the program keeps there.
        assertEquals(data, path.getText().toString());
        assertEquals("[..., GPSMap, Routes, Tracks, Weather]", rows(lv).toString());
        // Row 0, "...", goes up one level. Clicking the row named IxsaVio then comes back, so the
        // data folder is itself named IxsaVio.
        lv.performItemClick(null, 0, 0);
        assertEquals(parent, path.getText().toString());
        int ix = rows(lv).indexOf("IxsaVio");
        lv.performItemClick(null, ix, ix);
        assertEquals(data, path.getText().toString());
        // Dismissed without OK, so the data folder is unchanged before the next pick.
        d.dismiss();

        String fly = data + "Fly" + File.separator;
        // The typed path has no trailing separator, yet the summary below shows it stored with
        // one. Choosing the new folder also creates GPSMap/Airports inside it.
        pickFolder(s, "pathIxsaVio", data + "Fly");
        assertTrue(new File(fly + "GPSMap/Airports").isDirectory());
        assertEquals(fly, SettingsRun.summary(s, "pathIxsaVio"));
        // The tiles folder follows the data folder as GPSMap/Tiles, and this summary has no
        // trailing separator.
        assertEquals(fly + "GPSMap/Tiles", SettingsRun.summary(s, "path_Tiles"));

        // Building a second IxsaVio here is the restart: it sets the static paths and the osmdroid
        // tile cache from the saved preferences.
        Robolectric.buildActivity(IxsaVio.class).setup();
        assertEquals(fly, IxsaVio.pathIxsaVio);
        assertEquals(fly + "GPSMap/Airports", IxsaVio.path_AP);
        assertEquals(new File(fly + "GPSMap/Tiles"), Configuration.getInstance().getOsmdroidTileCache());
    }

    @Test
    public void tilesAndChartsFoldersAreUsedAfterARestart() {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        String data = IxsaVio.pathIxsaVio;
        Options s = general(a);
        // A path typed for the tiles folder alone. Its dialog is titled for tiles and hides the
        // bt_Auto_SD button.
        AlertDialog d = pickFolder(s, "path_Tiles", data + "T");
        assertEquals(a.getString(R.string.st_Opt_path_Tiles), Shadows.shadowOf(d).getTitle().toString());
        assertEquals(View.GONE, d.findViewById(R.id.bt_Auto_SD).getVisibility());
        pickFolder(s, "path_AP", data + "C");
        // Both summaries end in "/", so the picker adds the separator to the path it stores.
        assertEquals(data + "T/", SettingsRun.summary(s, "path_Tiles"));
        assertEquals(data + "C/", SettingsRun.summary(s, "path_AP"));

        // After the restart the data folder stays where it was, while tiles and charts come from
        // their own chosen folders. The charts folder is also created on disk.
        Robolectric.buildActivity(IxsaVio.class).setup();
        assertEquals(data, IxsaVio.pathIxsaVio);
        assertEquals(new File(data + "T"), Configuration.getInstance().getOsmdroidTileCache());
        assertEquals(data + "C/", IxsaVio.path_AP);
        assertTrue(new File(data + "C").isDirectory());
    }

    @Test
    public void listFormOfTheMainGrid() {
        ActivityController<IxsaVio> c = Robolectric.buildActivity(IxsaVio.class).setup();
        Options o = SettingsRun.open(c.get());
        // The intent that started Settings is kept so the same intent can be handed back to the
        // main activity as the result below.
        Intent started = o.getIntent();
        Options s = SettingsRun.header(o, R.string.tl_ps_General);
        SettingsRun.tap(s, "lp_main_grid");
        // Entry 1 of the list dialog is the "List" form, as the summary then shows.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("List", SettingsRun.summary(s, "lp_main_grid"));
        o.finish();
        // Finishing Settings delivers no result by itself under Robolectric. receiveResult hands
        // the cancel to the main activity as the system would, and the activity then rebuilds its
        // grid in the chosen form.
        Shadows.shadowOf(c.get()).receiveResult(started, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        View grid = c.get().getFragmentManager().findFragmentById(android.R.id.content).getView();
        // The list form is a ScrollView in the content fragment, and the result must not have
        // finished the main activity.
        assertTrue(grid instanceof ScrollView);
        assertFalse(c.get().isFinishing());
    }

    /**
     * A String goes in with putString, and any other value must be an Integer or the cast throws.
     * commit writes at once, so an activity built next reads the value.
     */
    private static void put(String key, Object v) {
        if (v instanceof String) IxsaVio.Options.edit().putString(key, (String) v).commit();
        else IxsaVio.Options.edit().putInt(key, (Integer) v).commit();
    }

    private static String read(String f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(f).toPath()), "UTF-8");
    }

    /** A file of the data folder, made for the test. */
    private static void write(String name) throws Exception {
        // Only the file name matters to the dialogs that list these files; the content is one
        // fixed small XML element.
        java.nio.file.Files.write(new File(IxsaVio.pathIxsaVio + name).toPath(), "<data/>".getBytes());
    }

    /** Opens that save dialog, lets the given button fill the name or types it, and saves. */
    private static void save(Options s, String key, String name) {
        SettingsRun.tap(s, key);
        AlertDialog d = (AlertDialog) SettingsRun.dialog(s, "frag_Dialog_Save_Opt");
        EditText et = d.findViewById(R.id.et_Name);
        // The name field starts as "Options.xml". With name null, the bt_Night button fills it
        // instead, which the colour test shows gives night.xml.
        assertEquals("Options.xml", et.getText().toString());
        if (name == null) d.findViewById(R.id.bt_Night).performClick();
        else et.setText(name);
        ok(d);
    }

    @Test
    public void allOptionsAreSavedAndLoadedBackKeepingTheDataFolder() throws Exception {
        // The first build sets up IxsaVio.Options, which put needs. The data folder set to Fly/ is
        // taken up by the activity built after it.
        Robolectric.buildActivity(IxsaVio.class).setup();
        String fly = IxsaVio.pathIxsaVio + "Fly/";
        put("pathIxsaVio", fly);
        put("V", "3");
        put("color_Rez_Text", 0xFF112233);
        Options s = general(Robolectric.buildActivity(IxsaVio.class).setup().get());
        SettingsRun.tap(s, "pr_General_Load_Opt");
        // Fly/ holds no saved set yet, so loading shows a toast instead of a list.
        assertEquals("No saved settings", MapRun.toast());

        // Typed as "my" and written as my.xml, so ".xml" is added to the typed name.
        save(s, "pr_General_Save_All_Opt", "my");
        String xml = read(fly + "my.xml");
        assertTrue(xml, xml.contains("<opt name=\"V\" type=\"string\">3</opt>"));
        assertTrue(xml, xml.contains("<opt name=\"color_Rez_Text\" type=\"int\">" + 0xFF112233 + "</opt>"));
        // The data folder key is left out of the file, so loading a set cannot move the data
        // folder.
        assertFalse(xml, xml.contains("pathIxsaVio"));

        // changed after the save: the full load brings back the saved set and only it
        put("V", "0");
        put("S", "3");
        SettingsRun.tap(s, "pr_General_Load_Opt");
        AlertDialog d = (AlertDialog) SettingsRun.dialog(s, "frag_Dialog_Load_Opt");
        // my.xml is the only set in Fly/.
        assertEquals("my.xml", d.getListView().getAdapter().getItem(0));
        Shadows.shadowOf(d).clickOnItem(0);
        // Choosing a set finishes Settings and toasts the result.
        assertTrue(s.isFinishing());
        assertEquals("Load: my.xml - OK", MapRun.toast());

        // After the restart the data folder is still Fly/, and V and the colour have their saved
        // values. S was put only after the save and is gone, so F.getS gives "km", while S = "3"
        // gives "nm" in the delete test.
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        assertEquals(fly, IxsaVio.pathIxsaVio);
        assertEquals("knots", F.getV(a));
        assertEquals("km", F.getS(a));
        assertEquals(0xFF112233, IxsaVio.Options.getInt("color_Rez_Text", 0));
    }

    @Test
    public void coloursAreSavedAsTheNightSetWhichTheMapLoadsOverTheColoursOnly() throws Exception {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        put("color_Rez_Text", 0xFF112233);
        put("V", "3");
        Options s = general(a);
        // With name null the night name is filled in. Only colour keys are written and V is left
        // out.
        save(s, "pr_General_Save_Color_Opt", null);
        String xml = read(IxsaVio.pathIxsaVio + "night.xml");
        assertTrue(xml, xml.contains("color_Rez_Text"));
        assertFalse(xml, xml.contains("\"V\""));

        // Colours and V change after the save. color_GPS_Zag_text is also added, though it is not
        // in the night set.
        put("color_Rez_Text", 0xFF445566);
        put("color_GPS_Zag_text", 0xFF778899);
        put("V", "1");
        // the map's day/night command: the night set replaces the colours, nothing else
        ixsavio.gps.gps_Map m = Robolectric.buildActivity(ixsavio.gps.gps_Map.class).setup().get();
        m.exe_Command(28);
        // The saved colour is back, the colour key that is not in the set is removed, and V = "1"
        // is kept, so F.getV gives "m/s".
        assertEquals(0xFF112233, IxsaVio.Options.getInt("color_Rez_Text", 0));
        assertFalse(IxsaVio.Options.contains("color_GPS_Zag_text"));
        assertEquals("m/s", F.getV(m));
    }

    /** The intent inside the chooser that the screen started last. */
    private static Intent chosen(Options s) {
        // The screen wraps the share or mail intent in a chooser; the wanted intent is the
        // chooser's EXTRA_INTENT.
        Intent i = Shadows.shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        return i.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aSavedSetIsShared() throws Exception {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        // Two sets are written so the list has more than one entry. Item 1 is b.xml, as the shared
        // stream below shows.
        write("a.xml");
        write("b.xml");
        Options s = general(a);
        SettingsRun.tap(s, "pr_General_Share_Opt");
        AlertDialog d = (AlertDialog) SettingsRun.dialog(s, "frag_Dialog_Load_Opt");
        Shadows.shadowOf(d).clickOnItem(1);
        // Clicking a row only selects it; OK shares it.
        ok(d);
        Intent send = chosen(s);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + IxsaVio.pathIxsaVio + "b.xml", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void coloursThenOneOptionByNameAreDeleted() {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        put("color_Rez_Text", 0xFF112233);
        put("V", "3");
        put("S", "3");
        Options s = general(a);
        SettingsRun.tap(s, "pr_General_Del_Opt");
        AlertDialog d = (AlertDialog) SettingsRun.dialog(s, "frag_Dialog_Del_Opt");
        ok(d); // "colours" is the choice the dialog starts with
        // Deleting colours removes color_Rez_Text and leaves the other keys, since S = "3" still
        // gives "nm".
        assertFalse(IxsaVio.Options.contains("color_Rez_Text"));
        assertEquals("nm", F.getS(a));

        SettingsRun.tap(s, "pr_General_Del_Opt");
        d = (AlertDialog) SettingsRun.dialog(s, "frag_Dialog_Del_Opt");
        AutoCompleteTextView key = d.findViewById(R.id.actv);
        key.setText("V");
        // Picking the suggestion is what sets the key to delete; typing alone is not relied on.
        key.getOnItemClickListener().onItemClick(null, null, 0, 0); // the suggestion "V" is picked
        // bt_Clear deletes that one key at once, without OK. V then gives "km/h", the summary the
        // units test starts with, and S is untouched.
        d.findViewById(R.id.bt_Clear).performClick();
        assertEquals("Deleted: V", MapRun.toast());
        assertEquals("km/h", F.getV(a));
        assertEquals("nm", F.getS(a));
    }

    @Test
    public void errorLogsAreMailedAndDeleted() throws Exception {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        // Two error logs and one other file are written. Only the .log files are listed, hence the
        // count of 2.
        for (String f : new String[]{"b.log", "a.log", "x.txt"}) write(f);
        Options s = general(a);
        SettingsRun.tap(s, "pr_General_Err_Send");
        AlertDialog d = (AlertDialog) SettingsRun.dialog(s, "frag_Dialog_Error_Send");
        ListView lv = d.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        // Item 1 is b.log although b.log was written first, so the list is not in writing order.
        lv.performItemClick(null, 1, 1);
        ok(d);
        Intent mail = chosen(s);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("errors@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("file://" + IxsaVio.pathIxsaVio + "b.log", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        SettingsRun.tap(s, "pr_General_Err_Send");
        // bt_Del_All deletes only the .log files; x.txt stays.
        SettingsRun.dialog(s, "frag_Dialog_Error_Send").findViewById(R.id.bt_Del_All).performClick();
        assertFalse(new File(IxsaVio.pathIxsaVio + "a.log").exists());
        assertFalse(new File(IxsaVio.pathIxsaVio + "b.log").exists());
        assertTrue(new File(IxsaVio.pathIxsaVio + "x.txt").exists());

        SettingsRun.tap(s, "pr_General_Err_Send");
        // With no logs left the tap only shows a toast, and no dialog fragment is added.
        assertEquals("No error log files", MapRun.toast());
        assertNull(s.getFragmentManager().findFragmentByTag("frag_Dialog_Error_Send"));
    }

    @Test
    public void aboutShowsTheVersion() {
        Options s = general(Robolectric.buildActivity(IxsaVio.class).setup().get());
        SettingsRun.tap(s, "pr_General_About");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The About dialog title joins the program name and its version.
        assertEquals("IxsaVio 1.0", Shadows.shadowOf(d).getTitle().toString());
        assertTrue(d.isShowing());
    }
}
