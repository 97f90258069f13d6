/*
 * Drives each command of the Databases settings screen through DBRun: it opens a fresh program,
 * taps a preference by key, fills the dialog found by its fragment tag and presses a button. For
 * background work it then waits until the loader fragment is gone. Files are prepared and checked
 * in MapRun.gpsMap(), either as navigation databases made by DBRun.makeDB or as plain files
 * written here. Results are read back through SQL queries whose rows DBRun joins with commas. The
 * private helpers join, manage, act and exportKml bundle the dialog steps that several tests
 * repeat.
 */
package ixsavio.base;

import static ixsavio.gps.MapRun.gpsMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.MapRun;

/** Settings → Databases: elevation grids (download, ASC → PNA) and the database files (create, join, share, manage, import, export). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the other map and download tests: one web stand-in for all
public class NavDBTest {

    /** Header doubles and heights of a .pna, as text. */
    private static String pna(File f) throws IOException {
        // Reads five doubles, a bar, then signed 16-bit heights until available() reports no bytes
        // left. For the grid of ascGridConvertsToPna this gives 3.0 2.0 50.0 30.0 0.5 | 100 200
        // 300 -5 0 1235.
        StringBuilder sb = new StringBuilder();
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            for (int i = 0; i < 5; i++) sb.append(in.readDouble()).append(' ');
            sb.append('|');
            while (in.available() > 0) sb.append(' ').append(in.readShort());
        }
        return sb.toString();
    }

    private static void write(String path, String text) throws IOException {
        // Creates or overwrites the file with the text's UTF-8 bytes; the parent folder must
        // already exist.
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void elevationMapsDownloadIntoGPSMap() throws Exception {
        // Installs the URL redirect before anything downloads, so the elevation link is served
        // locally.
        DBRun.web();
        DBRun.open();
        DBRun.tap("pr_Load_PNA");
        // The Databases row only starts navDB; the test builds it from the recorded intent and
        // runs its menu itself.
        Intent it = Shadows.shadowOf(DBRun.screen).getNextStartedActivity();
        navDB n = Robolectric.buildActivity(navDB.class, it).setup().get();
        // The default link is the stand-in's ele_maps.zip: Moscow.asc (12×8 cells of 0.25°) as Moscow.pna.
        Shadows.shadowOf(n).clickMenuItem(R.id.menu_load_PNA);
        MapRun.waitLoad(n, "frag_Dialog_Load_Files");
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        // After a successful load, navDB finishes itself and the downloaded archive is gone.
        assertTrue(n.isFinishing());
        assertFalse(new File(gpsMap() + "ele_maps.zip").exists());
        String got = pna(new File(gpsMap() + "Moscow.pna"));
        // The header holds columns, rows, then 55.0 before 36.5 (the ASC test below shows
        // yllcorner written before xllcorner), then the cell size.
        assertTrue(got, got.startsWith("12.0 8.0 55.0 36.5 0.25 | 145 187 191 217"));
        assertTrue(got, got.endsWith("185 153 160 147"));
        // 12 columns times 8 rows give 96 heights, one short per cell.
        assertEquals(96, got.substring(got.indexOf('|') + 1).trim().split(" ").length);
    }

    @Test
    public void ascGridConvertsToPna() throws Exception {
        DBRun.open();
        // As GIS programs write it: padded header, data rows led by a space, several spaces between values.
        write(IxsaVio.pathIxsaVio + "grid.asc", "ncols        3\nnrows        2\nxllcorner    30.0\n"
                + "yllcorner    50.0\ncellsize     0.5\nNODATA_value  -9999\n 100 200.4  300\n -5 0 1234.6\n");
        DBRun.tap("pr_ASC_to_PNA");
        AlertDialog picker = MapRun.dialog(DBRun.screen, "frag_Dialog_Pick_File");
        MapRun.pick(picker, "grid.asc");
        MapRun.press(picker, AlertDialog.BUTTON_POSITIVE);
        MapRun.waitLoad(DBRun.screen, "frag_Dialog_Load_Files");
        assertEquals(DBRun.screen.getString(R.string.st_Ok), MapRun.toast());
        // Traced: ncols 3 and nrows 2 lead, yllcorner 50.0 comes before xllcorner 30.0, then
        // cellsize 0.5. Each height is rounded to the nearest whole number, so 200.4 becomes 200
        // and 1234.6 becomes 1235, while -5 stays signed. The padded header and the blanks in the
        // data rows shift no value.
        assertEquals("3.0 2.0 50.0 30.0 0.5 | 100 200 300 -5 0 1235", pna(new File(gpsMap() + "grid.pna")));
    }

    @Test
    public void createMakesAnEmptyDatabase() {
        DBRun.open();
        DBRun.tap("pr_BD_Add");
        AlertDialog d = MapRun.dialog(DBRun.screen, "frag_Dialog_Create_DB");
        // The dialog builds its field in code, so the first EditText under its window is the name
        // box. The name is typed without an extension, yet the file appears as mine.pnd.
        DBRun.edit(d.getWindow().getDecorView()).setText("mine");
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);
        // sqlite_master also lists SQLite's own tables and Android's metadata table, which the
        // LIKE filters drop; the remaining names come back sorted and comma-joined.
        assertEquals("airports,areas,areas_points,aws,rwy_ends,wps",
                DBRun.rows("mine.pnd", "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name NOT LIKE 'android%' ORDER BY name"));
        // An empty table yields an empty string, since rows then joins nothing.
        for (String t : new String[]{"airports", "areas", "areas_points", "aws", "rwy_ends", "wps"})
            assertEquals(t, "", DBRun.column("mine.pnd", t, "_id"));
    }

    /** Checks the rows of the join dialog's list that show those names, types the target, presses Join. */
    private static AlertDialog join(String target, String... names) {
        DBRun.tap("pr_BD_Concat");
        AlertDialog d = MapRun.dialog(DBRun.screen, "frag_Dialog_Concat_DB");
        ListView lv = d.findViewById(R.id.lv_DBS);
        // Items are matched by equals against the list's item objects, so a name missing from the
        // list checks nothing.
        for (int p = 0; p < lv.getCount(); p++)
            for (String n : names) if (n.equals(lv.getItemAtPosition(p))) lv.setItemChecked(p, true);
        ((EditText) d.findViewById(R.id.et_NameDB)).setText(target);
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);
        return d;
    }

    @Test
    public void joinMergesTheCheckedDatabases() throws Exception {
        DBRun.open();
        DBRun.makeDB("a", "UUEE", 55.97, 37.41, null, 0, 0);
        DBRun.makeDB("b", null, 0, 0, "ABC", 55.5, 37.0);
        DBRun.makeDB("c", "UUDD", 55.41, 37.90, null, 0, 0);
        // The target already carries .pnd, and the assertions below show the extension is not
        // doubled.
        join("ab.pnd", "a.pnd", "b.pnd");
        MapRun.waitLoad(DBRun.screen, "frag_Dialog_Load_DB");
        assertFalse(new File(gpsMap() + "ab.pnd.pnd").exists());
        assertEquals("UUEE", DBRun.column("ab.pnd", "airports", "iD"));
        assertEquals("ABC", DBRun.column("ab.pnd", "wps", "Name"));
        // Lat is read through Cursor.getString, so the stored 55.5 comes back as the text 55.5.
        assertEquals("55.5", DBRun.column("ab.pnd", "wps", "Lat"));
        // The sources are merged away; the unchecked one stays.
        assertFalse(new File(gpsMap() + "a.pnd").exists());
        assertFalse(new File(gpsMap() + "b.pnd").exists());
        assertEquals("UUDD", DBRun.column("c.pnd", "airports", "iD"));
    }

    /** A source that cannot be merged leaves the checked databases as they were. */
    @Test
    public void joinKeepsItsSourcesWhenOneFails() throws Exception {
        DBRun.open();
        DBRun.makeDB("a", "UUEE", 55.97, 37.41, null, 0, 0);
        DBRun.makeDB("b", null, 0, 0, "ABC", 55.5, 37.0);
        // A valid SQLite file, but without the tables of a navigation database.
        SQLiteDatabase c = SQLiteDatabase.openOrCreateDatabase(gpsMap() + "c.pnd", null);
        // The join must fail on c, and a failed join must leave both a and b as they were.
        c.execSQL("CREATE TABLE notes (t TEXT)");
        c.close();
        join("abc.pnd", "a.pnd", "b.pnd", "c.pnd");
        MapRun.waitLoad(DBRun.screen, "frag_Dialog_Load_DB");
        assertTrue(new File(gpsMap() + "a.pnd").exists());
        assertTrue(new File(gpsMap() + "b.pnd").exists());
        assertEquals("UUEE", DBRun.column("a.pnd", "airports", "iD"));
        assertEquals("ABC", DBRun.column("b.pnd", "wps", "Name"));
    }

    @Test
    public void joinRefusesTheNameOfAnExistingDatabase() {
        DBRun.open();
        DBRun.makeDB("a", "UUEE", 55.97, 37.41, null, 0, 0);
        DBRun.makeDB("c", "UUDD", 55.41, 37.90, null, 0, 0);
        // The bare name and the name with .pnd both collide with c.pnd. Each attempt must show the
        // exists toast and start no loader, and afterwards neither c nor the source a is touched.
        for (String name : new String[]{"c", "c.pnd"}) {
            join(name, "a.pnd");
            assertEquals(DBRun.screen.getString(R.string.DB_exist_file_DB), MapRun.toast());
            assertNull(DBRun.screen.getFragmentManager().findFragmentByTag("frag_Dialog_Load_DB"));
        }
        assertEquals("UUDD", DBRun.column("c.pnd", "airports", "iD"));
        assertEquals("UUEE", DBRun.column("a.pnd", "airports", "iD"));
    }

    @Test
    public void shareSendsTheCheckedFile() {
        DBRun.open();
        DBRun.makeDB("a", "UUEE", 55.97, 37.41, null, 0, 0);
        DBRun.tap("pr_BD_Share");
        AlertDialog picker = MapRun.dialog(DBRun.screen, "frag_Dialog_Pick_File");
        MapRun.pick(picker, "a.pnd");
        MapRun.press(picker, AlertDialog.BUTTON_POSITIVE);
        Intent chooser = Shadows.shadowOf(DBRun.screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + gpsMap() + "a.pnd"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Chooses that action in the management dialog and presses its button. */
    private static void act(AlertDialog d, int action) {
        ((Spinner) d.findViewById(R.id.sp_Action)).setSelection(action);
        // The spinner index picks the action and the button runs it; the indices used are named
        // where act is called. Idling lets the list update before the caller reads it.
        d.findViewById(R.id.bt_Act).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The management dialog (Settings → Databases) over a.pnd, m.pna and r.gpx in GPSMap. */
    private static AlertDialog manage() throws IOException {
        DBRun.open();
        DBRun.makeDB("a", "UUEE", 55.97, 37.41, null, 0, 0);
        // m.pna and r.gpx only need to exist; their content lets a restore be checked byte for
        // byte.
        write(gpsMap() + "m.pna", "grid");
        write(gpsMap() + "r.gpx", "<gpx/>");
        DBRun.tap("pr_Uprav_DB");
        return MapRun.dialog(DBRun.screen, "frag_Dialog_Uprav_DB");
    }

    /**
     * Lists every item with a * after each checked one and single spaces between them, with the
     * trailing space trimmed. Three files with the first two checked read a.pnd* m.pna* r.gpx.
     */
    private static String listed(AlertDialog d) {
        ListView lv = d.findViewById(R.id.lv);
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < lv.getCount(); p++)
            sb.append(lv.getItemAtPosition(p)).append(lv.isItemChecked(p) ? "* " : " ");
        return sb.toString().trim();
    }

    @Test
    public void manageBacksUpAndRestoresByKind() throws Exception {
        AlertDialog d = manage();
        assertEquals("a.pnd m.pna r.gpx", listed(d));
        act(d, 8); // select .pnd and .pna
        assertEquals("a.pnd* m.pna* r.gpx", listed(d));
        act(d, 1); // make backups
        // Backing up renames the checked files, .pnd to .bak and .pna to .ban. The originals leave
        // the list and the checks are cleared.
        assertEquals("a.bak m.ban r.gpx", listed(d));
        act(d, 5); // select all backups
        assertEquals("a.bak* m.ban* r.gpx", listed(d));
        act(d, 0); // restore
        assertEquals("a.pnd m.pna r.gpx", listed(d));
        // Restoring renames them back with their content intact: the airport row and the text grid
        // both survive the round trip.
        assertEquals("UUEE", DBRun.column("a.pnd", "airports", "iD"));
        assertEquals("grid", new String(Files.readAllBytes(new File(gpsMap() + "m.pna").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void manageDeletesTheCheckedFiles() throws Exception {
        AlertDialog d = manage();
        act(d, 8); // select .pnd and .pna
        act(d, 2); // delete, after a question
        // Deleting asks first; the question is the latest alert dialog, and its positive button
        // confirms.
        MapRun.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("r.gpx", listed(d));
        assertFalse(new File(gpsMap() + "a.pnd").exists());
        assertFalse(new File(gpsMap() + "m.pna").exists());
    }

    @Test
    public void importReadsTheObjectsOfAFile() throws Exception {
        DBRun.open();
        write(gpsMap() + "points.gpx", "<?xml version=\"1.0\"?><gpx>"
                + "<wpt lat=\"55.1\" lon=\"37.2\"><name>P1</name><ele>150</ele></wpt>"
                + "<wpt lat=\"55.3\" lon=\"37.4\"><name>P2</name><type>NDB</type></wpt></gpx>");
        DBRun.tap("pr_BD_Import");
        AlertDialog picker = MapRun.dialog(DBRun.screen, "frag_Dialog_Pick_File");
        MapRun.pick(picker, "points.gpx");
        MapRun.press(picker, AlertDialog.BUTTON_POSITIVE);
        MapRun.waitLoad(DBRun.screen, "frag_Dialog_Load_Objects");
        // Each waypoint once, into the name the picker offers.
        assertEquals("P1,P2", DBRun.column("import_file.pnd", "wps", "Name"));
        // A waypoint without a type is stored as FIX, and one without an elevation gets 0.
        assertEquals("FIX,NDB", DBRun.column("import_file.pnd", "wps", "Type"));
        assertEquals("150,0", DBRun.column("import_file.pnd", "wps", "H"));
        assertEquals("37.2,37.4", DBRun.column("import_file.pnd", "wps", "Lon"));
    }

    /** Exports the first databases of the export dialog's list to GPSMap/out.kml and waits for the end. */
    private static void exportKml(int databases) throws InterruptedException {
        DBRun.tap("pr_BD_Export");
        AlertDialog d = MapRun.dialog(DBRun.screen, "frag_Dialog_Export_DB");
        ((EditText) d.findViewById(R.id.et_Name)).setText("out");
        ((Spinner) d.findViewById(R.id.sp_Type)).setSelection(3); // Google Earth (.kml)
        // Checks the first entries of the database list in list order, so with two databases made
        // by makeDB both are exported.
        for (int k = 0; k < databases; k++) ((ListView) d.findViewById(R.id.lv_PND)).setItemChecked(k, true);
        MapRun.press(d, AlertDialog.BUTTON_POSITIVE);
        // Export runs in the background under the objects loader, so out.kml is complete only
        // after that fragment closes.
        MapRun.waitLoad(DBRun.screen, "frag_Dialog_Load_Objects");
    }

    @Test
    public void importTakesThePointsOfKml() throws Exception {
        DBRun.open();
        DBRun.makeDB("a", null, 0, 0, "ABC", 55.5, 37.0);
        DBRun.makeDB("b", null, 0, 0, "DEF", 56.25, 38.5);
        // out.kml now holds ABC and DEF from the two databases; the import below reads it together
        // with a hand-written file.
        exportKml(2);
        // A point on one line, and one whose coordinates stand on a line of their own.
        write(gpsMap() + "hand.kml", "<kml><Document>\n"
                + "<Placemark><name>P1</name><Point><coordinates>30.5,59.75,0</coordinates></Point></Placemark>\n"
                + "<Placemark>\n<name>P2</name>\n<Point>\n<coordinates>\n   31.25,60.5,0\n</coordinates>\n</Point>\n</Placemark>\n"
                + "</Document></kml>\n");
        DBRun.tap("pr_BD_Import");
        AlertDialog picker = MapRun.dialog(DBRun.screen, "frag_Dialog_Pick_File");
        MapRun.pick(picker, "out.kml");
        // The picker takes several files, and both go into the one import_file.pnd.
        MapRun.pick(picker, "hand.kml");
        MapRun.press(picker, AlertDialog.BUTTON_POSITIVE);
        MapRun.waitLoad(DBRun.screen, "frag_Dialog_Load_Objects");
        // KML writes longitude first, so 30.5,59.75,0 becomes Lat 59.75 and Lon 30.5. P2's
        // coordinates, on a line of their own with leading blanks, still give 60.5 and 31.25. Rows
        // are sorted by name.
        assertEquals("ABC 55.5 37.0,DEF 56.25 38.5,P1 59.75 30.5,P2 60.5 31.25",
                DBRun.rows("import_file.pnd", "SELECT Name||' '||Lat||' '||Lon FROM wps ORDER BY Name"));
    }

    /** Airports exported to KML carry their time zone and all come back on import. */
    @Test
    public void importTakesBackTheAirportsOfAnExportedKml() throws Exception {
        DBRun.open();
        DBRun.makeDB("a", "UUEE", 55.97, 37.41, null, 0, 0);
        DBRun.makeDB("b", "UUDD", 55.41, 37.90, null, 0, 0);
        SQLiteDatabase a = SQLiteDatabase.openOrCreateDatabase(gpsMap() + "a.pnd", null);
        // Sets the time zone of every airport in a.pnd, here only UUEE, so the export carries
        // UTC=+3.
        a.execSQL("UPDATE airports SET UTC = '+3'");
        a.close();
        exportKml(2);
        DBRun.tap("pr_BD_Import");
        AlertDialog picker = MapRun.dialog(DBRun.screen, "frag_Dialog_Pick_File");
        MapRun.pick(picker, "out.kml");
        MapRun.press(picker, AlertDialog.BUTTON_POSITIVE);
        MapRun.waitLoad(DBRun.screen, "frag_Dialog_Load_Objects");
        assertEquals("UUDD,UUEE", DBRun.rows("import_file.pnd", "SELECT iD FROM airports ORDER BY iD"));
        String kml = new String(Files.readAllBytes(new File(gpsMap() + "out.kml").toPath()), StandardCharsets.UTF_8);
        assertTrue(kml.contains("UTC=+3"));
    }

    @Test
    public void exportWritesKmlWithTheStyles() throws Exception {
        DBRun.open();
        DBRun.makeDB("a", "UUEE", 55.97, 37.41, "ABC", 55.5, 37.0);
        exportKml(1);
        String kml = new String(Files.readAllBytes(new File(gpsMap() + "out.kml").toPath()), StandardCharsets.UTF_8);
        // The style ids match the types makeDB gives: the CIV airport refers to ap_civ and the VOR
        // waypoint to wpt_vor.
        assertTrue(kml.contains("<Style id=\"ap_civ\">"));
        assertTrue(kml.contains("<Style id=\"wpt_vor\">"));
        assertTrue(kml.contains("<name>UUEE</name>"));
        assertTrue(kml.contains("<styleUrl>#ap_civ</styleUrl>"));
        // Coordinates are written as longitude, latitude, then altitude 0, so the airport at
        // 55.97, 37.41 appears as 37.41,55.97,0.
        assertTrue(kml.contains("<coordinates>37.41,55.97,0</coordinates>"));
        assertTrue(kml.contains("<styleUrl>#wpt_vor</styleUrl>"));
        assertTrue(kml.contains("<coordinates>37.0,55.5,0</coordinates>"));
    }
}
