/*
 * Robolectric tests of the AOPA screen of navDB, which builds a .pnd from an aopa_export.xml and
 * KML folders under NavData/maps_aopa. The first test downloads those files through
 * menu_load_files, ticks a country and a region in the lists the download yields, and builds. The
 * second writes the export and one doc.kml per folder itself, composing placemarks with data,
 * point, segment and kml; the third writes an export the build cannot read. Choices come from the
 * choose dialogs or from aopaDB_Countries and aopaDB_Regions, committed to Options before
 * aopaScreen opens the screen, and each test calls DBRun.open first.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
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

/** Settings → Databases → AOPA (navDB with frag_aopaDB): the download of the AOPA set and the build of a .pnd by load_aopaDB. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the other map and download tests: one web stand-in for all
public class load_aopaDBTest {

    /**
     * Root folder of every AOPA file the tests write; kml adds the folder name and /doc.kml to it.
     */
    private static String aopa() {
        return IxsaVio.pathIxsaVio + "NavData/maps_aopa/";
    }

    private static void write(String path, String text) throws IOException {
        // Creates any missing parent folders, then writes the text as UTF-8, replacing earlier
        // contents.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Taps the AOPA row of the Databases screen (opened by DBRun.open) and starts the navDB it asks for. */
    private static navDB aopaScreen() {
        DBRun.tap("pr_BD_aopa");
        // Starts navDB with the intent the tap sent and runs it through setup; unlike
        // load_OwnDBTest.screen it does not idle the main looper afterwards.
        return Robolectric.buildActivity(navDB.class, Shadows.shadowOf(DBRun.screen).getNextStartedActivity()).setup().get();
    }

    /** Opens that menu item's choice list, ticks the row with that text, presses OK; gives the rows shown. */
    private static String choose(navDB n, int menu, String row) {
        Shadows.shadowOf(n).clickMenuItem(menu);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = d.getListView();
        StringBuilder rows = new StringBuilder();
        for (int p = 0; p < lv.getCount(); p++) {
            // Joins every row with | between them, so rows A and B give A|B whether or not one is
            // ticked.
            rows.append(rows.length() > 0 ? "|" : "").append(lv.getItemAtPosition(p));
            // Rows are matched by their full text; a text that matches none ticks nothing, and the
            // rows are still returned.
            if (row.equals(lv.getItemAtPosition(p).toString())) lv.performItemClick(lv.getChildAt(p), p, p);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what waits on the main looper after OK, so the choice is on the screen before the
        // next step.
        ShadowLooper.idleMainLooper();
        return rows.toString();
    }

    /** Types the database name, presses Create and waits for the build. */
    private static void build(navDB n, String name) throws InterruptedException {
        ((EditText) n.findViewById(R.id.et_NameDB)).setText(name);
        Shadows.shadowOf(n).clickMenuItem(R.id.menu_create_DB);
        ShadowLooper.idleMainLooper(); // the progress dialog is shown
        MapRun.waitLoad(n, "frag_Dialog_Load_DB");
    }

    @Test
    public void downloadThenBuildTheChosenCountryAndRegion() throws Exception {
        // DBRun.web comes first here because only this test downloads; the others write their
        // files themselves.
        DBRun.web();
        DBRun.open();
        navDB n = aopaScreen();
        IxsaVioTest.screenshot(n, "aopa_db");
        Shadows.shadowOf(n).clickMenuItem(R.id.menu_load_files);
        ShadowLooper.idleMainLooper();
        MapRun.waitLoad(n, "frag_Dialog_Load_Files");
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        assertFalse(n.isFinishing());
        // The lists come from what was downloaded: countries from the export, regions from the obstacle file.
        assertEquals("[ 1 ] - Москва, Кривуши|[ 2 ] - Минск", choose(n, R.id.menu_countries, "[ 1 ] - Москва, Кривуши"));
        assertEquals("Москва|Московская область", choose(n, R.id.menu_regions, "Москва"));
        // performClick flips cb_OBST from the state the screen gave it; the obstacles found in wps
        // below show it ends up on.
        n.findViewById(R.id.cb_OBST).performClick();
        build(n, "aopa");
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        // UMMS is of country 2, UUMT is not active, XUBV is a heliport (heliports are off by default).
        assertEquals("UUEE,UUMO,ZUKR", DBRun.column("aopa.pnd", "airports", "iD"));
        // Москва's obstacles above 50 m: Труба ТЭЦ (30 m) is too low, Мачта Шатура is in another region.
        String m = n.getString(R.string.st_m);
        // Obstacle waypoints are named by their height followed by the st_m string.
        assertEquals("540" + m + ",374" + m, DBRun.column("aopa.pnd", "wps", "Name"));
    }

    /**
     * Builds one KML Data element: data("p1", "MV1") gives <Data
     * name="p1"><value>MV1</value></Data>.
     */
    private static String data(String name, String value) {
        return "<Data name=\"" + name + "\"><value>" + value + "</value></Data>";
    }

    /**
     * A closed ring of lon,lat,alt triples, its last point repeating the first; every area
     * placemark shares it.
     */
    private static final String SQUARE = "<Polygon><outerBoundaryIs><LinearRing><coordinates>37.0,55.0,0 37.2,55.0,0 37.2,55.2,0 37.0,55.0,0</coordinates></LinearRing></outerBoundaryIs></Polygon>";

    /**
     * lonLat is "lon,lat"; ",0" adds the altitude that KML coordinates carry, and the style is
     * referred to with #.
     */
    private static String point(String name, String description, String style, String lonLat) {
        return "<name>" + name + "</name><description>" + description + "</description><styleUrl>#" + style
                + "</styleUrl><Point><coordinates>" + lonLat + ",0</coordinates></Point>";
    }

    /**
     * An airway leg: awy names the airway, p1 and p2 its ends, and dir is the same Двустороннее
     * for every leg made here.
     */
    private static String segment(String name, String awy, String p1, String p2, String coordinates) {
        return "<name>" + name + "</name><styleUrl>#AirWay</styleUrl>" + data("awy", awy) + data("p1", p1) + data("p2", p2)
                + data("dir", "Двустороннее") + "<LineString><coordinates>" + coordinates + "</coordinates></LineString>";
    }

    /** A KML file as editors write it: one element a line (a Data with its value on one line); head goes before the first placemark. */
    private static void kml(String dir, String head, String... placemarks) throws IOException {
        // head is appended as given, so the obstacle file can open a Folder named after its region
        // before the placemarks.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>x</name>\n").append(head);
        for (String p : placemarks)
            sb.append("<Placemark>\n").append(p.replace("><", ">\n<").replace("\">\n<value>", "\"><value>")).append("\n</Placemark>\n");
        // Closes Document and kml after the last placemark and writes the file as doc.kml inside
        // dir.
        write(aopa() + dir + "/doc.kml", sb.append("</Document>\n</kml>\n").toString());
    }

    @Test
    public void placemarksOverSeveralLinesAndEveryFrequencyAreRead() throws Exception {
        DBRun.open();
        // The freq list spans several lines with two items; both must reach Com, TWR first, each
        // with three decimals and its callsign in brackets.
        write(aopa() + "aopa_export.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<points>\n<point>\n<active>1</active>\n"
                + "<country_id>1</country_id>\n<type>airport</type>\n<index>UUEE</index>\n<belongs>ГА</belongs>\n"
                + "<international><name>Sheremetyevo</name></international>\n<city>Moscow</city>\n<lat>55.97</lat>\n<lon>37.41</lon>\n"
                + "<freq>\n<item><type>twr</type><freq>131.5</freq><callsign>Вышка</callsign></item>\n"
                + "<item><type>atis</type><freq>128.3</freq><callsign>(ATIS)</callsign></item>\n</freq>\n</point>\n</points>\n");
        // One doc.kml per kind, each holding two placemarks, so the build must read past the first
        // placemark of every file.
        kml("areas_uvd", "", "<name>Зона</name>" + data("subtype", "ZC") + data("index", "UUWV") + SQUARE,
                "<name>Шереметьево</name>" + data("subtype", "CTR") + data("index", "UUEE CTR") + SQUARE);
        kml("areas_p", "", "<name>UUP1</name>" + SQUARE, "<name>UUP2</name>" + SQUARE);
        kml("areas_d", "", "<name>UUD1</name>" + SQUARE, "<name>UUD2</name>" + SQUARE);
        kml("areas_r", "", "<name>UUR1</name>" + SQUARE, "<name>UUR2</name>" + SQUARE);
        kml("points_rnt", "", point("SHR", "Шереметьево", "VORDME", "37.44,55.98"), point("BW", "Быково", "NDB", "38.08,55.62"));
        kml("points_mvl", "", point("MV1", "Клин", "VTFL", "36.73,56.33"), segment("MV1-MV2", "Р-1", "MV1", "MV2", "36.73,56.33,0 37.52,56.34,0"));
        kml("points_vt", "", point("ABBAS", "ABBAS", "VTF", "37.1,56.2"), segment("ABBAS-LUKAS", "A1", "ABBAS", "LUKAS", "37.1,56.2,0 37.5,55.1,0"));
        kml("points_obst", "<Folder><name>Москва</name>",
                "<name>Башня</name><styleUrl>#OBSTL</styleUrl>" + data("lat", "55.82") + data("lon", "37.61") + data("altm", "690") + data("hgtm", "540"),
                "<name>Труба</name><styleUrl>#OBST</styleUrl>" + data("lat", "55.7") + data("lon", "37.7") + data("altm", "260") + data("hgtm", "120"));
        // commit writes the choices before the screen reads them; the region matches the Folder
        // name in the obstacle file.
        IxsaVio.Options.edit().putString("aopaDB_Countries", "[ 1 ] - Moscow").putString("aopaDB_Regions", "Москва").commit();
        navDB n = aopaScreen();
        // Flips eleven boxes from the screen's starting state so that every kind written above is
        // read.
        for (int cb : new int[]{R.id.cb_ZC, R.id.cb_CTR, R.id.cb_Proh, R.id.cb_Dang, R.id.cb_Rest, R.id.cb_RNT,
                R.id.cb_MVL, R.id.cb_AW_MVL, R.id.cb_VT, R.id.cb_AW_VT, R.id.cb_OBST})
            n.findViewById(cb).performClick();
        build(n, "lines");
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        assertEquals("TWR: 131.500 (Вышка)\nATIS: 128.300 (ATIS)", DBRun.column("lines.pnd", "airports", "Com"));
        assertEquals("UUWV,UUEE CTR,UUP1,UUP2,UUD1,UUD2,UUR1,UUR2", DBRun.column("lines.pnd", "areas", "Name"));
        String m = n.getString(R.string.st_m);
        // Beacon and route points take their description as the name (SHR gives Шереметьево), and
        // obstacles their height with st_m.
        assertEquals("Шереметьево,Быково,Клин,ABBAS,540" + m + ",120" + m, DBRun.column("lines.pnd", "wps", "Name"));
        // Airways are named by their awy value, in file order: Р-1 then A1.
        assertEquals("Р-1,A1", DBRun.column("lines.pnd", "aws", "Name"));
    }

    @Test
    public void aFailedBuildIsShownAsAnError() throws Exception {
        DBRun.open();
        // A latitude with a decimal comma stops the build.
        write(aopa() + "aopa_export.xml", "<points><point><active>1</active><country_id>1</country_id><type>airport</type>"
                + "<index>UUEE</index><belongs>ГА</belongs><lat>55,97</lat><lon>37.41</lon></point></points>");
        // Only the country is stored; no region or KML files are written for this build.
        IxsaVio.Options.edit().putString("aopaDB_Countries", "[ 1 ] - Moscow").commit();
        navDB n = aopaScreen();
        build(n, "bad");
        assertEquals(n.getString(R.string.st_Error), MapRun.toast());
    }
}
