/*
 * Robolectric tests of the OurAirports screen of navDB, each ending in a build whose result is
 * read from the toast and from the tables of the .pnd it writes. The first test downloads the
 * source files through menu_load_files, picks Russia in the country dialog and builds with the
 * kinds as the screen sets them. The other two write their own CSV files into NavData/OurARPTs and
 * store the country in Options before the screen opens. DBRun.open always comes before the screen,
 * and the files and country must be in place before the build, which reads them.
 */
package ixsavio.base;

import static ixsavio.base.DBRun.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.MapRun;

/** Settings → Databases → OurAirports: download, countries and kinds, and the build (load_OurAP). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the other download tests: one web stand-in for all
public class load_OurAPTest {

    /**
     * Writes the text as UTF-8 into the OurAirports folder under IxsaVio.pathIxsaVio, making the
     * folder first; Files.write with no options replaces a file that is already there.
     */
    private static void write(String name, String text) throws IOException {
        File f = new File(IxsaVio.pathIxsaVio + "NavData/OurARPTs/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void ourAirportsDatabaseIsBuiltFromTheDownloadedFiles() throws Exception {
        // Only this test calls DBRun.web, because only it downloads; the others write the source
        // files themselves.
        DBRun.web();
        DBRun.open();
        navDB n = load_OwnDBTest.screen("pr_BD_OurAP");
        Shadows.shadowOf(n).clickMenuItem(R.id.menu_load_files);
        ShadowLooper.idleMainLooper();
        MapRun.waitLoad(n, "frag_Dialog_Load_Files");
        // The Ok toast shows the download ended well; the country list below is read from the
        // files it left.
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());

        // The countries of the downloaded countries.csv; Russia only.
        Shadows.shadowOf(n).clickMenuItem(R.id.menu_countries);
        // menu_countries opens its list as an AlertDialog, so the latest one is that list.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = d.getListView();
        assertEquals("[ BY ] - Belarus", lv.getItemAtPosition(0));
        // Ticks the third row; the next assertion confirms that this row is Russia, so the build
        // gets RU only.
        lv.performItemClick(null, 2, 2);
        assertEquals("[ RU ] - Russia", lv.getItemAtPosition(2));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what waits on the main looper after OK, so the chosen country is on
        // tv_Our_Countries before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("[ RU ] - Russia", ((TextView) n.findViewById(R.id.tv_Our_Countries)).getText().toString());
        IxsaVioTest.screenshot(n, "our_airports");

        load_OwnDBTest.build(n, "ourap"); // the kinds as they stand: all but heliports
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        // Minsk (BY) is not chosen, Tushino is closed; gps_code as the ident, "Airport"/"Air Base" cut from the names.
        assertEquals("UUEE,UUDD,UUWW,UUBW,UUMO,UUMB", column("ourap.pnd", "airports", "iD"));
        // An airport's frequencies end up in Com one to a line, here TWR then ATIS, each with
        // three decimals and its description in brackets.
        assertEquals("Sheremetyevo International|Moscow|Civil|55.9726|190|TWR: 131.500 (SHEREMETYEVO TWR)\nATIS: 128.300 (ATIS)",
                DBRun.rows("ourap.pnd", "SELECT Name||'|'||Town||'|'||Type||'|'||Lat||'|'||H||'|'||Com FROM airports WHERE iD='UUEE'"));
        assertEquals("Kubinka|Military", DBRun.rows("ourap.pnd", "SELECT Name||'|'||Type FROM airports WHERE iD='UUMB'"));
        // Each runway gives both ends.
        assertEquals("06L,24R,06R,24L", DBRun.rows("ourap.pnd",
                "SELECT r.iD FROM rwy_ends r JOIN airports a ON a._id=r.id_ap WHERE a.iD='UUEE' ORDER BY r._id"));
        // 06L is 11647 ft = 3550 m long between its thresholds; 622 ft = 189.6 m; 197 ft wide = 60 m.
        String[] rw = DBRun.rows("ourap.pnd", "SELECT L||'|'||round(H,1)||'|'||Info FROM rwy_ends WHERE iD='06L'").split("\\|");
        // The length is worked out between the thresholds, so only a band is required: 3531 to
        // 3569 pass, 3570 fails, and the message shows the value found.
        assertTrue(rw[0], Math.abs(Integer.parseInt(rw[0]) - 3550) < 20);
        // 622 ft × 0.3048 = 189.5856 m, which round(H,1) turns into 189.6.
        assertEquals("189.6", rw[1]);
        // The Info text must carry the same length as the L column, whatever that length is within
        // the band.
        assertTrue(rw[2], rw[2].startsWith("RWY06L: L-" + rw[0] + "m, W-60m, CON"));
        // Beacon frequencies stay in kHz as in the source: 114600 is 114.6 MHz for SHR, 340 is 340
        // kHz for BW.
        assertEquals("SHR:VOR-DME:BOTH:114600,DMD:VOR-DME:BOTH:112200,BW:NDB:TERM:340,KN:NDB:TERM:395",
                column("ourap.pnd", "wps", "Sign||':'||Type||':'||Usage||':'||Freq"));
    }

    @Test
    public void kindsSwitchedOffAreLeftOut() throws Exception {
        // No DBRun.web here; the CSV files below hold one airport of each kind, heliport, seaplane
        // base, air base and small airfield, all in RU.
        DBRun.open();
        write("airports.csv", "\"id\",\"ident\",\"type\",\"name\",\"latitude_deg\",\"longitude_deg\",\"elevation_ft\",\"continent\",\"iso_country\",\"iso_region\",\"municipality\",\"scheduled_service\",\"gps_code\"\n"
                + "1,\"XHEL\",\"heliport\",\"City Heliport\",55.7,37.5,500,\"EU\",\"RU\",\"RU-MOW\",\"Moscow\",\"no\",\"XHEL\"\n"
                + "2,\"XSEA\",\"seaplane_base\",\"Volga Seaplane Base\",56.8,35.9,400,\"EU\",\"RU\",\"RU-TVE\",\"Tver\",\"no\",\"XSEA\"\n"
                + "3,\"XMIL\",\"medium_airport\",\"Migalovo Air Base\",56.82,35.76,469,\"EU\",\"RU\",\"RU-TVE\",\"Tver\",\"no\",\"XMIL\"\n"
                + "4,\"XSML\",\"small_airport\",\"Lukhovitsy Airfield\",55.5,39.0,400,\"EU\",\"RU\",\"RU-MOS\",\"Lukhovitsy\",\"no\",\"XSML\"\n");
        // XSML has a grass (GRS) and an asphalt (ASP) runway, so switching off cb_dirt_RWY leaves
        // only the second.
        write("runways.csv", "\"id\",\"airport_ref\",\"airport_ident\",\"length_ft\",\"width_ft\",\"surface\",\"lighted\",\"closed\",\"le_ident\",\"le_latitude_deg\",\"le_longitude_deg\",\"le_elevation_ft\",\"le_heading_degT\",\"le_displaced_threshold_ft\",\"he_ident\",\"he_latitude_deg\",\"he_longitude_deg\",\"he_elevation_ft\",\"he_heading_degT\",\"he_displaced_threshold_ft\"\n"
                + "11,4,\"XSML\",2000,100,\"GRS\",0,0,\"09\",55.5,38.99,400,90,,\"27\",55.5,39.01,400,270,\n"
                + "12,4,\"XSML\",2600,100,\"ASP\",0,0,\"18\",55.51,39.0,400,180,,\"36\",55.49,39.0,400,360,\n");
        // A header only, so the airport gets no frequencies.
        write("airport-frequencies.csv", "\"id\",\"airport_ref\",\"airport_ident\",\"type\",\"description\",\"frequency_mhz\"\n");
        write("navaids.csv", "\"id\",\"filename\",\"ident\",\"name\",\"type\",\"frequency_khz\",\"latitude_deg\",\"longitude_deg\",\"elevation_ft\",\"iso_country\",\"dme_frequency_khz\",\"dme_channel\",\"dme_latitude_deg\",\"dme_longitude_deg\",\"dme_elevation_ft\",\"slaved_variation_deg\",\"magnetic_variation_deg\",\"usageType\",\"power\",\"associated_airport\"\n"
                + "9,\"x\",\"LH\",\"Lukhovitsy\",\"NDB\",350,55.5,39.0,400,\"RU\",,\"\",,,,,\"11\",\"TERMINAL\",\"LOW\",\"XSML\"\n");
        // With the country already in Options the screen starts with RU chosen and no dialog is
        // needed.
        IxsaVio.Options.edit().putString("ourAP_Countries", "[ RU ] - Russia").apply(); // chosen before
        navDB n = load_OwnDBTest.screen("pr_BD_OurAP");
        // Heliports, seaplane bases, military airports, dirt runways and beacons are switched off;
        // of the four airports only XSML is left.
        load_OwnDBTest.build(n, "civil", R.id.cb_Hel, false, R.id.cb_Sea, false, R.id.cb_mil_AP, false,
                R.id.cb_dirt_RWY, false, R.id.cb_RNT, false);
        assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
        assertEquals("Lukhovitsy", column("civil.pnd", "airports", "Name"));
        assertEquals("18,36", column("civil.pnd", "rwy_ends", "iD")); // the grass runway is left out
        // LH is dropped with cb_RNT off, so wps has no rows and column gives an empty string.
        assertEquals("", column("civil.pnd", "wps", "Name"));
    }

    @Test
    public void aFailedBuildIsShownAsAnError() throws Exception {
        DBRun.open();
        write("airports.csv", "\"id\",\"ident\",\"type\",\"name\",\"latitude_deg\",\"longitude_deg\",\"elevation_ft\",\"continent\",\"iso_country\",\"iso_region\",\"municipality\",\"scheduled_service\",\"gps_code\"\n");
        IxsaVio.Options.edit().putString("ourAP_Countries", "[ RU ] - Russia").apply();
        navDB n = load_OwnDBTest.screen("pr_BD_OurAP");
        load_OwnDBTest.build(n, "broken"); // runways.csv and the others were never downloaded
        // A failed build is reported with the st_Error toast, checked the same way as a success.
        assertEquals(n.getString(R.string.st_Error), MapRun.toast());
    }
}
