package ixsavio.base;

import static ixsavio.base.DBRun.column;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.MapRun;
import webstandin.WebStandIn;

/** Settings → Databases → own database: download, FIR regions, area defaults and the build (load_OwnDB). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the other download tests: one web stand-in for all
public class load_OwnDBTest {

    /**
     * Compared with equals against list items, so it must match the item text exactly.
     */
    static final String UU = "[ UU ] - Russia (Moscow)";

    /** On Settings → Databases (DBRun.open), taps that row and starts the navDB it asks for. */
    static navDB screen(String key) {
        DBRun.tap(key);
        // The navDB is built from the intent the tap started.
        navDB n = Robolectric.buildActivity(navDB.class, Shadows.shadowOf(DBRun.screen).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return n;
    }

    /** Types the name, sets the check boxes (id, checked, id, checked…), presses "build" and waits for the end. */
    static void build(navDB n, String name, Object... boxes) throws InterruptedException {
        ((EditText) n.findViewById(R.id.et_NameDB)).setText(name);
        // The boxes come in pairs of id and Boolean; an odd count or other types fail with an
        // exception.
        for (int i = 0; i < boxes.length; i += 2)
            ((CheckBox) n.findViewById((Integer) boxes[i])).setChecked((Boolean) boxes[i + 1]);
        Shadows.shadowOf(n).clickMenuItem(R.id.menu_create_DB);
        ShadowLooper.idleMainLooper();
        // Returns only once the build dialog has finished.
        MapRun.waitLoad(n, "frag_Dialog_Load_DB");
    }

    private static void write(String name, String text) throws IOException {
        File f = new File(IxsaVio.pathIxsaVio + "NavData/Own_DB/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void ownDatabaseIsBuiltFromTheDownloadedSources() throws Exception {
        DBRun.web();
        DBRun.open();
        navDB n = screen("pr_BD_Own");
        Shadows.shadowOf(n).clickMenuItem(R.id.menu_load_files);
        ShadowLooper.idleMainLooper();
        MapRun.waitLoad(n, "frag_Dialog_Load_Files");
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());

        // FIR regions: the list is the downloaded FIR_country.txt; the choice comes back to the screen.
        // Robolectric calls a spinner's listener inside setSelection; Android calls it after the layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AlertDialog rpi;
        try {
            Shadows.shadowOf(n).clickMenuItem(R.id.menu_FIR);
            rpi = MapRun.dialog(n, "frag_Dialog_RPI");
        } finally {
            // Cleared in finally so the property can't reach other tests, even when the dialog
            // fails to open.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        ListView lv = rpi.findViewById(R.id.lv);
        // The downloaded file holds three regions.
        assertEquals(3, lv.getCount());
        // Checks UU alone and unchecks all the others.
        for (int p = 0; p < lv.getCount(); p++) lv.setItemChecked(p, UU.equals(lv.getItemAtPosition(p)));
        rpi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UU, ((TextView) n.findViewById(R.id.tv_FIR)).getText().toString());

        // Prohibited areas drawn 3 px wide, show mode 1, line type 2.
        Shadows.shadowOf(n).clickMenuItem(R.id.menu_Area);
        AlertDialog area = MapRun.dialog(n, "frag_Dialog_Default_Area");
        ((EditText) area.findViewById(R.id.et_w_P)).setText("3");
        ((Spinner) area.findViewById(R.id.sp_P_show)).setSelection(1);
        ((Spinner) area.findViewById(R.id.sp_P_line)).setSelection(2);
        area.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        IxsaVioTest.screenshot(n, "own_db");

        build(n, "own", R.id.cb_AW, true, R.id.cb_ZC, true, R.id.cb_CTR, true, R.id.cb_Proh, true);
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        // Airports: N55:58:21 E037:24:53 = 55.9725, 37.41472; 622 ft = 190 m.
        assertEquals("UUEE,UUDD,UUWW,UUBW,UUMB", column("own.pnd", "airports", "iD"));
        assertEquals("SHEREMETYEVO|MOSCOW|55.9725|37.4147|190|Civ|TWR: 131.500 (SHEREMETYEVO TWR)\nATIS: 128.300 (ATIS)",
                DBRun.rows("own.pnd", "SELECT Name||'|'||Town||'|'||round(Lat,4)||'|'||round(Lon,4)||'|'||H||'|'||Type||'|'||Com FROM airports WHERE iD='UUEE'"));
        // 06L: N55:57:40 = 55.96111; 11647 ft = 3550 m; course 0536/10 → 54; ILS glide slope 300/100; width 197 ft = 60 m.
        assertEquals("55.96111|3550|54|64.6|3.0|RWY06L: L-3550m, W-60m, CONC",
                DBRun.rows("own.pnd", "SELECT round(Lat,5)||'|'||L||'|'||MK||'|'||IK||'|'||UNG||'|'||Info FROM rwy_ends WHERE iD='06L'"));
        // Terminal fixes of airports.csv, then beacons and en-route fixes.
        assertEquals("EE612:TWPT,MOSTA:RNAV,SHEREMETYEVO:VOR-DME,DOMODEDOVO:VOR-DME,BYKOVO:NDB,KUBINKA Lom:NDB,ABBAS:FIX,RABAM:FIX,LUKAS:FIX",
                column("own.pnd", "wps", "Name||':'||Type"));
        // A1 from ABBAS over SHR and DMD to LUKAS, where its break mark stands.
        assertEquals("A1 ABBAS-SHR FL060-FL300 7,A1 SHR-DMD FL060-FL300 7,A1 DMD-LUKAS FL060-FL300 7",
                column("own.pnd", "aws", "Name||' '||P1||'-'||P2||' '||Info||' '||width"));
        // Area names carry the region prefix, as in "UU-P1". Only the prohibited area takes the
        // width 3 typed above; the others keep 7 and show 0.
        assertEquals("MOSCOW FIR:FIR:7:0,SHEREMETYEVO CTR:CTR:7:0,UU-P1:Proh:3:21",
                column("own.pnd", "areas", "Name||':'||Type||':'||width||':'||show"));
    }

    /** Sources of two regions: UU (chosen) and UM (not chosen). */
    private static void twoRegions() throws IOException {
        // The UMMS runway line (G) is in UM, so the UU build gets no runway ends.
        write("airports.csv", "UUEE;UU;A;;N55:58:21;E037:24:53;;622;MOSCOW / SHEREMETYEVO\n"
                + "UMMS;UM;A;;N53:52:57;E028:01:51;;670;MINSK / MINSK-2\n"
                + "UMMS;UM;G;13;11942;1290;N53:53:34;E028:00:33;670;;;197;;CONC;;;129.0\n");
        write("navaids.csv", "V-D;UU;SHR;114600;55.979;37.44;;;;SHEREMETYEVO\nV-D;UM;MNS;115600;53.88;28.04;;;;MINSK\n");
        write("waypoints.csv", "X;UU;56.2;37.1;X;ABBAS\nX;UM;53.5;28.5;X;BALAN\n");
        // B1 has one end in UU and one in UM; with UM not read, no segment is made.
        write("airways.csv", "B1;;ABBAS;UU;EA;X ;;B;;;;FL060;FL300\nB1;;BALAN;UM;EA;X ;;B;;;;FL060;FL300\n");
        write("areas.kml", "<kml><Document>\n"
                + "<Placemark><name>P1</name><description>A\nGND\nUNL\nUU\nProh</description><Polygon><outerBoundaryIs><LinearRing>"
                + "<coordinates>37.5,55.7,0 37.7,55.7,0 37.7,55.8,0 37.5,55.7,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>\n"
                + "<Placemark><name>P2</name><description>B\nGND\nUNL\nUM\nProh</description><Polygon><outerBoundaryIs><LinearRing>"
                + "<coordinates>27.5,53.7,0 27.7,53.7,0 27.7,53.8,0 27.5,53.7,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>\n"
                + "</Document></kml>\n");
    }

    @Test
    public void regionsNotChosenAreLeftOut() throws Exception {
        DBRun.open();
        twoRegions();
        // RPI_Text_0 holds the chosen region.
        IxsaVio.Options.edit().putString("RPI_Text_0", UU).apply(); // the profile chosen before
        navDB n = screen("pr_BD_Own");
        build(n, "uu", R.id.cb_AW, true, R.id.cb_Proh, true);
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        assertEquals("UUEE", column("uu.pnd", "airports", "iD"));
        assertEquals("0", DBRun.rows("uu.pnd", "SELECT count(*) FROM rwy_ends"));
        assertEquals("SHEREMETYEVO,ABBAS", column("uu.pnd", "wps", "Name"));
        assertEquals("", column("uu.pnd", "aws", "Name")); // its UM end was not read
        assertEquals("UU-P1", column("uu.pnd", "areas", "Name"));
    }

    @Test
    public void kindsSwitchedOffAreLeftOut() throws Exception {
        DBRun.open();
        // The served sources are copied in as if they had been downloaded; nothing is fetched
        // here.
        File served = new File(WebStandIn.DATA, "files/downloads.example/download/Own_DB");
        for (String name : served.list())
            write(name, new String(Files.readAllBytes(new File(served, name).toPath()), StandardCharsets.UTF_8));
        IxsaVio.Options.edit().putString("RPI_Text_0", UU).apply();
        navDB n = screen("pr_BD_Own");
        // No airports, beacons, en-route or terminal fixes, no FIR or prohibited areas; RNAV points, airways and CTRs.
        build(n, "some", R.id.cb_AP, false, R.id.cb_RNT, false, R.id.cb_WP, false, R.id.cb_TWPT, false,
                R.id.cb_RNAV, true, R.id.cb_AW, true, R.id.cb_CTR, true, R.id.cb_ZC, false, R.id.cb_Proh, false);
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        assertEquals("", column("some.pnd", "airports", "iD"));
        // MOSTA is the only RNAV point, kept with cb_RNAV on.
        assertEquals("MOSTA", column("some.pnd", "wps", "Name"));
        // The airways still join the beacons and fixes that are not written.
        assertEquals("ABBAS-SHR,SHR-DMD,DMD-LUKAS", column("some.pnd", "aws", "P1||'-'||P2"));
        assertEquals("SHEREMETYEVO CTR", column("some.pnd", "areas", "Name"));
    }

    @Test
    public void terminalBeaconsAreMarkedTerminal() throws Exception {
        DBRun.open();
        // NTer becomes TERM and NDB becomes BOTH, as asserted below.
        write("navaids.csv", "NTer;UU;KN;395;55.61;36.66;;;;KUBINKA\nNDB;UU;BW;340;55.619;38.078;;;;BYKOVO\n");
        write("airways.csv", "");
        IxsaVio.Options.edit().putString("RPI_Text_0", UU).apply();
        navDB n = screen("pr_BD_Own");
        // Airports, RNAV points and both fix kinds are switched off, leaving the beacons.
        build(n, "ndb", R.id.cb_AP, false, R.id.cb_RNAV, false, R.id.cb_TWPT, false, R.id.cb_WP, false);
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        // The map labels terminal points with their ident.
        assertEquals("KN:NDB:TERM,BW:NDB:BOTH", column("ndb.pnd", "wps", "Sign||':'||Type||':'||Usage"));
    }
}
