/*
 * Tests the satellites dialog with two sources of satellites. The first is the phone, whose GNSS
 * status and NMEA messages are injected through Robolectric's LocationManager shadow. The second
 * is an external receiver on a local TCP port, fed by a separate Java process running NmeaSender.
 * Each test opens the map through openMap, which puts the binding of short control 17 to command
 * 92 in front of any extra preferences. It then taps the counter through openDialog and reads
 * table rows back as strings through row. After each test, tearDown stops the receiver process and
 * resets MapRun, so standIn and map hold one test's state only.
 */
package ixsavio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.IxsaVioTest;
import ixsavio.base.R;
import ixsavio.base.SettingsRun;
import ixsavio.base.frag_Opt_General;

/**
 * The satellites dialog (map command 92, bound here to a tap on the satellite counter): the
 * satellites of the phone's GNSS status and of an external receiver's GSV/GSA, and the NMEA log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SatellitesTest {
    /**
     * The receiver process started in receiverSatellitesFromGsvAndGsa. It stays null in the phone
     * test, and tearDown hands it to MapRun.stopReceiver in both cases.
     */
    private Process standIn;
    private gps_Map map;

    /**
     * Runs after every test, whether it passed or failed, so a sending process does not outlive
     * its test and MapRun's state does not leak into the next test.
     */
    @After
    public void tearDown() {
        MapRun.stopReceiver(map, standIn);
        MapRun.reset();
    }

    /** IxsaVio with a tap on the satellite counter bound to command 92, and the map. */
    private void openMap(Object... prefs) throws Exception {
        Object[] all = new Object[prefs.length + 2];
        all[0] = "control_short17"; all[1] = 92;
        System.arraycopy(prefs, 0, all, 2, prefs.length);
        MapRun.startWeb(all);
        map = MapRun.open();
    }

    /** The tap on the satellite counter, and the dialog it opens. */
    private AlertDialog openDialog() throws Exception {
        // The tap runs command 92, which is bound to this counter, and the dialog is then looked
        // up by the tag frag_Dialog_Sputnik.
        MapRun.tap(map.tv_Sat);
        return MapRun.dialog(map, "frag_Dialog_Sputnik");
    }

    /** One row of the table as the dialog draws it: "N flag iD signal elevation azimuth colour". */
    private static String row(AlertDialog d, int i) {
        ListView lv = d.findViewById(R.id.lv);
        // The row is built straight from the adapter with no recycled view, so it is read as the
        // adapter binds it, whether or not the ListView has laid it out.
        View v = lv.getAdapter().getView(i, null, lv);
        // The flag is identified by the resource id its drawable was created from, which is turned
        // into an entry name such as ic_flag_usa below.
        int flag = Shadows.shadowOf(((ImageView) v.findViewById(R.id.iv_Flag)).getDrawable()).getCreatedFromResId();
        TextView p = v.findViewById(R.id.tv_Power);
        // The signal bar's background is a ClipDrawable around a GradientDrawable, and its fill
        // tells used from unused. 0xA020B040 reads "used", 0xA02060FF reads "unused", and any
        // other colour is printed in hex so that a failing assertion shows it.
        int colour = ((GradientDrawable) ((ClipDrawable) p.getBackground()).getDrawable()).getColor().getDefaultColor();
        return text(v, R.id.tv_N) + " " + v.getResources().getResourceEntryName(flag) + " " + text(v, R.id.tv_iD) + " "
                + p.getText() + " " + text(v, R.id.tv_H) + " " + text(v, R.id.tv_Az) + " "
                + (colour == 0xA020B040 ? "used" : colour == 0xA02060FF ? "unused" : Integer.toHexString(colour));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int rows(AlertDialog d) {
        return ((ListView) d.findViewById(R.id.lv)).getAdapter().getCount();
    }

    private static void sat(GnssStatus.Builder b, int system, int svid, float cn0, float el, float az, boolean used) {
        // The two trues mark ephemeris and almanac as present. The flag after them is the
        // satellite's used state, and the rest says there is no carrier frequency and no baseband
        // value.
        b.addSatellite(system, svid, cn0, el, az, true, true, used, false, 0f, false, 0f);
    }

    /**
     * The satellite page of the dialog drawn to target/<name>.png. Robolectric's TabHost shadow
     * leaves the NMEA page shown over it, which the device's TabHost hides.
     */
    private static void picture(AlertDialog d, String name) throws Exception {
        // Must run before the screenshot. The NMEA tab stays hidden in this dialog afterwards.
        d.findViewById(R.id.tab_NMEA_Log).setVisibility(View.GONE);
        IxsaVioTest.screenshot(d.getWindow().getDecorView(), name);
    }

    @Test
    public void phoneSatellitesAndTheNmeaLogThatSendErrorsLists() throws Exception {
        openMap();
        AlertDialog d = openDialog();
        assertEquals(map.getString(R.string.st_Sput) + " " + map.getString(R.string.st_Inner_GPS),
                String.valueOf(Shadows.shadowOf(d).getTitle()));
        LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        GnssStatus.Builder status = new GnssStatus.Builder();
        // The expected rows show the rounding: cn0 41.6 gives "42", elevation 33.4 gives "033°",
        // azimuth 7.5 gives "008°" and svid 5 gives "005". Rows keep the order in which the
        // satellites were added.
        sat(status, GnssStatus.CONSTELLATION_GPS, 5, 41.6f, 33.4f, 7.5f, true);
        sat(status, GnssStatus.CONSTELLATION_GLONASS, 68, 30f, 61f, 250.2f, false);
        sat(status, GnssStatus.CONSTELLATION_GALILEO, 11, 25.4f, 8f, 145f, true);
        sat(status, GnssStatus.CONSTELLATION_BEIDOU, 122, 19f, 12f, 300f, false);
        Shadows.shadowOf(lm).simulateGnssStatus(status.build());
        // Runs what the simulated status queued on the main looper, so the dialog has its rows
        // before they are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(4, rows(d));
        assertEquals("01. ic_flag_usa 005 42 033° 008° used", row(d, 0));
        assertEquals("02. ic_flag_russia 068 30 061° 250° unused", row(d, 1));
        assertEquals("03. ic_flag_galileo 011 25 008° 145° used", row(d, 2));
        assertEquals("04. ic_flag_china 122 19 012° 300° unused", row(d, 3));

        // 61 sentences: the log keeps the last 60
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 61; i++) {
            // The seconds field wraps with i % 60 and the altitude is 300 + i, so no two lines are
            // alike. Each sentence is stamped one second after the previous one, counting from
            // MapRun.T0.
            String s = String.format(java.util.Locale.ROOT, "$GPGGA,2213%02d.00,5530.0000,N,03730.0000,E,1,05,1.0,%d.0,M,14.0,M,,*00", i % 60, 300 + i);
            sent.add(s);
            Shadows.shadowOf(lm).simulateNmeaMessage(s + "\r\n", MapRun.T0 + i * 1000L);
        }
        ShadowLooper.idleMainLooper();
        // With 61 sent and 60 kept, only the first sentence drops out: subList(1, 61) holds
        // entries 1 to 60, joined without a trailing newline.
        String kept = String.join("\n", sent.subList(1, 61));
        assertEquals(kept, text(d.getWindow().getDecorView(), R.id.tv_Log));
        d.findViewById(R.id.bt_Save).performClick();
        // The saved file must match the shown log exactly when read back as UTF-8.
        assertEquals(kept, new String(Files.readAllBytes(new File(IxsaVio.pathIxsaVio, "nmea_log.log").toPath()), "UTF-8"));
        picture(d, "satellites_phone");

        // Settings → General → send errors lists the log
        frag_Opt_General g = SettingsRun.open(frag_Opt_General.class);
        SettingsRun.tap(g, "pr_General_Err_Send");
        AlertDialog send = (AlertDialog) SettingsRun.dialog(SettingsRun.settings, "frag_Dialog_Error_Send");
        ListView lv = send.findViewById(R.id.lv);
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) listed.add(lv.getAdapter().getItem(i));
        assertTrue(listed.toString(), listed.contains("nmea_log.log"));
    }

    @Test
    public void receiverSatellitesFromGsvAndGsa() throws Exception {
        int port;
        // Port 0 asks the OS for a free port, and the socket is closed at once so the child
        // process can listen on it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // The java launcher runs the source file directly, and stderr is merged into stdout so
        // that a single reader sees all of the output.
        standIn = new ProcessBuilder("java", "stubs/gps/java/gpsstandin/NmeaSender.java", "tcp", String.valueOf(port),
                "55.5", "37.5", "90", "120", "300", "60").redirectErrorStream(true).start();
        // Blocks until the sender prints its first line, so the map only connects once the port is
        // listening.
        assertTrue(new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine().startsWith("listening"));
        // the network source as frag_Dialog_BT_GPS saves it, chosen by map command 30 (choice 3)
        openMap("UDP_IP", "127.0.0.1", "UDP_Port", String.valueOf(port));
        // Command 30 opens the source choice list. Item 3 is the network source, and OK confirms
        // the choice.
        map.exe_Command(30);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = choice.getListView();
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Polls until the external receiver reports working and a position time has arrived.
        MapRun.waitWithClock(() -> map.ext_GPS.work && gps_Map.cur_T_mc > 0);
        AlertDialog sats = openDialog();
        assertEquals(map.getString(R.string.st_Sput) + " " + map.getString(R.string.st_UDP_GPS),
                String.valueOf(Shadows.shadowOf(sats).getTitle()));
        // Waits for all seven rows and for the used/unused colours of the last two, so the
        // assertions below do not race the incoming sentences.
        MapRun.waitWithClock(() -> rows(sats) == 7 && row(sats, 6).endsWith(" unused") && row(sats, 5).endsWith(" used"));
        // GPGSV (two sentences) and GLGSV; GPGSA uses 3, 7, 12, 24 and 70
        assertEquals(7, rows(sats));
        assertEquals("01. ic_flag_usa 003 40 045° 120° used", row(sats, 0));
        assertEquals("02. ic_flag_usa 007 35 030° 200° used", row(sats, 1));
        assertEquals("03. ic_flag_usa 012 42 060° 310° used", row(sats, 2));
        assertEquals("04. ic_flag_usa 019 28 015° 045° unused", row(sats, 3));
        assertEquals("05. ic_flag_usa 024 45 070° 090° used", row(sats, 4));
        assertEquals("06. ic_flag_russia 070 33 025° 250° used", row(sats, 5));
        assertEquals("07. ic_flag_russia 071 38 050° 010° unused", row(sats, 6));
        picture(sats, "satellites_receiver");
        // the map's counter: 5 used of the 7 in view (GPGSV says 5, GLGSV 2)
        MapRun.waitWithClock(() -> {
            MapRun.draw(map); // the counter is written while the map draws
            return map.tv_Sat.getText().toString().startsWith("05 07");
        });
        // The counter reads used, then in view, each as two digits. Only its first five characters
        // are compared.
        assertEquals("05 07", map.tv_Sat.getText().toString().substring(0, 5));
    }
}
