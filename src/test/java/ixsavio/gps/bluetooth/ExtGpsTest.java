/*
 * Feeds NMEA sentences to the map's external receiver in three ways and checks what the map makes
 * of them: a separate java process running NmeaSender over TCP or UDP, a local ServerSocket thread
 * writing fixed lines, and the Robolectric Bluetooth socket's input feeder. Each test starts
 * IxsaVio with preferences, opens the map, picks the source through map command 30, then polls
 * with MapRun.waitWithClock until the gps_Map statics show the expected fix, and compares
 * position, speed, course and height with values worked out from the flight's parameters. The
 * fields map and standIn are shared with tearDown, which stops the receiver and the process after
 * each test.
 */
package ixsavio.gps.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;

/**
 * External receivers chosen by map command 30 (Bluetooth, network TCP and UDP) and set up in
 * frag_Dialog_BT_GPS (map command 64), and the parser's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtGpsTest {
    /**
     * The NmeaSender process; tests that start none leave it null, and tearDown receives it either
     * way.
     */
    private Process standIn;
    /**
     * Must be set before choose() runs, since choose() sends the command to it.
     */
    private gps_Map map;

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so a receiver or process does not outlive its
        // test.
        MapRun.stopReceiver(map, standIn);
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed on return, so the port is
        // free for the sender to bind.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** Starts IxsaVio with the network settings as frag_Dialog_BT_GPS saves them, opens the map, chooses source 3. */
    gps_Map openWithNetworkSource(int port, Object... more) throws Exception {
        // Key/value pairs, the four network keys first and the extra pairs after them; the port is
        // kept as a String, as the setup dialog saves it.
        Object[] prefs = new Object[4 + more.length];
        prefs[0] = "UDP_IP"; prefs[1] = "127.0.0.1"; prefs[2] = "UDP_Port"; prefs[3] = String.valueOf(port);
        System.arraycopy(more, 0, prefs, 4, more.length);
        MapRun.startWeb(prefs);
        map = MapRun.open();
        // Runs after map is assigned, which choose() needs.
        return choose(3);
    }

    /** Map command 30: picks the source (0 phone, 1 Bluetooth, 2 USB, 3 network) and presses Enable. */
    gps_Map choose(int source) {
        map.exe_Command(30);
        // Command 30 shows a list dialog; the newest dialog is taken as that one.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        // Clicks the row at the source's position, so the row must already be laid out as a child
        // of the list.
        lv.performItemClick(lv.getChildAt(source), source, source);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work the button posted on the main thread run before the test goes on.
        ShadowLooper.idleMainLooper();
        return map;
    }

    @Test
    public void networkReceiverMovesTheAircraft() throws Exception {
        int port = freePort();
        // Arguments after the mode and port follow the print order: latitude, longitude, course,
        // knots, height in metres, seconds of flight.
        standIn = new ProcessBuilder("java", "stubs/gps/java/gpsstandin/NmeaSender.java", "tcp", String.valueOf(port),
                "55.5", "37.5", "90", "120", "300", "60").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        // Waits for the sender's first line, so the map does not try to connect before the server
        // listens.
        assertTrue(out.readLine().startsWith("listening"));
        openWithNetworkSource(port);
        // Waits for a fix at least 2 s into the 60 s flight, and not past its end.
        MapRun.waitWithClock(() -> gps_Map.cur_T_mc >= 1700000002000L && gps_Map.cur_T_mc < 1700000060000L);
        // Whole seconds flown since the start; the next check requires the fix to fall on a whole
        // second.
        long t = (gps_Map.cur_T_mc - 1700000000000L) / 1000;
        assertTrue("fix time " + gps_Map.cur_T_mc, t >= 2 && gps_Map.cur_T_mc % 1000 == 0);
        // east at 120 kt: 61.73 m/s along the parallel of 55.5° (radius 6371008.8 m)
        double dLon = Math.toDegrees(t * 120 * 1852 / 3600.0 / (6371008.8 * Math.cos(Math.toRadians(55.5))));
        assertEquals(37.5 + dLon, gps_Map.cur_GP.getLongitude(), 2e-5);
        assertEquals(55.5, gps_Map.cur_GP.getLatitude(), 2e-5);
        assertEquals(61.733, gps_Map.cur_W, 0.01);
        assertEquals(300, gps_Map.cur_H, 0.01);
        assertEquals(5, gps_Map.useSats); // GGA carries 5 satellites used
        // losing the source: the stand-in stops, the map marks the fix lost
        standIn.destroy();
        // Killing the process closes the TCP connection; the wait ends once the receiver reports
        // it no longer works.
        MapRun.waitWithClock(() -> !map.ext_GPS.work);
        assertTrue(!map.ext_GPS.work);
    }

    /** Writes lines to the program's TCP client. */
    static Thread serve(ServerSocket ss, String... lines) {
        // Accepts one client only, the map's receiver.
        Thread th = new Thread(() -> {
            try (Socket s = ss.accept(); OutputStream o = s.getOutputStream()) {
                // Each line goes out as ASCII with CR LF, 300 ms apart, so the receiver reads them
                // one by one.
                for (String l : lines) { o.write((l + "\r\n").getBytes(StandardCharsets.US_ASCII)); o.flush(); Thread.sleep(300); }
                // Holds the connection open afterwards so the receiver sees no end of stream while
                // the test checks; any exception, such as when the test closes the server socket,
                // just ends the thread.
                Thread.sleep(20000);
            } catch (Exception ignored) { }
        });
        th.start();
        return th;
    }

    @Test
    public void shortSentencesAndMidnightHourAreParsed() throws Exception {
        // Bound to loopback with a backlog of 1, enough for the one client.
        try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            serve(ss,
                    "$GPRMC,000512.00,A,5530.0000,N,03730.0000,E,100.0,45.0,151123,,,A*00",
                    "$GPGSA,A,3,3,7,12,24,,,,,*00",           // 13 fields: shorter than a full GSA
                    "$GPGGA,000512.00,5530.0000,N,03730.0000,E,1,05,1.0,300.0*00", // no geoid field
                    "$GPGGA,000513.00,5600.0000,N,03800.0000,E,1,05,1.0,500.0,M,14.0,M,,*00");
            // The extra pair sets ext_GPS_H_UM to false, the case in which the geoid height is
            // expected to be added.
            openWithNetworkSource(ss.getLocalPort(), "ext_GPS_H_UM", false);
            // 55.9 is passed only when the last sentence, at 56°, has been taken.
            MapRun.waitWithClock(() -> gps_Map.cur_GP.getLatitude() > 55.9);
            // 2023-11-15 00:05:12 UTC, not 01:23:04
            assertEquals(1700006712000L, gps_Map.cur_T_mc);
            assertEquals(56.0, gps_Map.cur_GP.getLatitude(), 1e-9);
            assertEquals(514.0, gps_Map.cur_H, 0.01); // 500 m plus the geoid 14 m above the ellipsoid
        }
    }

    /**
     * Also the fix time of the first block of sentences; each later block is one second on.
     */
    static final long T0 = 1700000000000L; // the stand-in's flight starts here
    /**
     * Earth's mean radius in metres, used by after() and by the longitude check above.
     */
    static final double R_EARTH = 6371008.8;

    /** The phone's Bluetooth switched on, with these receivers paired: address, name, address, name ... */
    static List<BluetoothDevice> paired(String... addrName) {
        // Without this permission the bonded-device query is refused.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(a).setEnabled(true);
        // A LinkedHashSet keeps the pairing order, which the setup dialog's list is expected to
        // show.
        Set<BluetoothDevice> set = new LinkedHashSet<>();
        // Reads the arguments two at a time; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < addrName.length; i += 2) {
            BluetoothDevice d = a.getRemoteDevice(addrName[i]);
            Shadows.shadowOf(d).setName(addrName[i + 1]);
            set.add(d);
        }
        Shadows.shadowOf(a).setBondedDevices(set);
        return new ArrayList<>(set);
    }

    /** The stand-in's "print" output (LAT LON COURSE KNOTS ALT_M SECONDS), one block of sentences per second. */
    static List<String> printed(String... flight) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("java", "stubs/gps/java/gpsstandin/NmeaSender.java", "print"));
        cmd.addAll(List.of(flight));
        Process p = new ProcessBuilder(cmd).start();
        List<String> secs = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.US_ASCII))) {
            // Each $GPGGA line opens a new block and every line, that one included, is added to
            // the last block with CR LF; the first line must be a GGA, or set(-1) throws.
            for (String l; (l = r.readLine()) != null; ) {
                if (l.startsWith("$GPGGA")) secs.add("");
                secs.set(secs.size() - 1, secs.get(secs.size() - 1) + l + "\r\n");
            }
        }
        p.waitFor();
        return secs;
    }

    /** Position t seconds after (lat, lon) along a course at a speed in knots (short distance, local plane). */
    static double[] after(double lat, double lon, double course, double knots, int t) {
        // d is metres flown, c the course in radians: the north part over R gives degrees of
        // latitude, the east part over R cos(lat) degrees of longitude. At 45°, 231.5 m splits
        // into about 163.7 m north and 163.7 m east.
        double d = knots * 1852 / 3600 * t, c = Math.toRadians(course);
        return new double[]{lat + Math.toDegrees(d * Math.cos(c) / R_EARTH),
                lon + Math.toDegrees(d * Math.sin(c) / (R_EARTH * Math.cos(Math.toRadians(lat))))};
    }

    @Test
    public void bluetoothReceiverMovesTheAircraftAndItsLossIsNoticed() throws Exception {
        BluetoothDevice gps = paired("00:1A:7D:DA:71:13", "GNS 5890").get(0);
        List<String> secs = printed("50.0", "-10.0", "45", "150", "1500", "3");
        MapRun.startWeb("BT_GPS_MAC", "00:1A:7D:DA:71:13");
        // Opens the map locked to the aircraft.
        map = MapRun.openLocked(); // locked to the aircraft
        choose(1);
        // The receiver is expected to be working as soon as Bluetooth is chosen.
        assertTrue(map.ext_GPS.work);
        // the serial-port socket of the paired receiver: what it "sends" is fed here
        PipedOutputStream rx = Shadows.shadowOf(gps.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
        // One block per second, and the loop waits until that block's fix time shows on the map
        // before writing the next; four blocks give the last fix at T0 + 3000.
        for (int t = 0; t < secs.size(); t++) {
            rx.write(secs.get(t).getBytes(StandardCharsets.US_ASCII));
            rx.flush();
            // final, so the lambda below can capture it.
            final long fix = T0 + t * 1000L;
            MapRun.waitWithClock(() -> gps_Map.cur_T_mc == fix);
        }
        MapRun.draw(map); // the panel fills while the map draws
        assertEquals(T0 + 3000, gps_Map.cur_T_mc);
        double[] p = after(50.0, -10.0, 45, 150, 3); // 231.5 m to the north-east
        assertEquals(p[0], gps_Map.cur_GP.getLatitude(), 2e-6);
        assertEquals(p[1], gps_Map.cur_GP.getLongitude(), 2e-6);
        assertEquals(150 * 1852 / 3600.0, gps_Map.cur_W, 0.01); // 77.17 m/s
        assertEquals(45, gps_Map.cur_K, 1e-6);
        assertEquals(1500, gps_Map.cur_H, 1e-6);
        assertEquals(5, gps_Map.cur_Acc, 1e-6); // HDOP 1.0
        // 77.17 m/s * 3.6 = 277.8, shown rounded to "278".
        assertEquals("278", MapRun.cell("GS").get("V")); // 277.8 km/h
        assertEquals("045.0°", MapRun.cell("TRK").get("V"));
        assertEquals("1500", MapRun.cell("H m").get("V"));
        // the receiver goes away: its stream ends, the map drops the fix
        rx.close();
        // Closing the feeder ends the socket's stream; 9999 is the accuracy the map is expected to
        // set once the fix is dropped.
        MapRun.waitWithClock(() -> gps_Map.cur_Acc == 9999);
        assertTrue(!map.ext_GPS.work);
        assertEquals(9999, gps_Map.cur_Acc, 0);
        assertEquals(0, gps_Map.useSats);
    }

    @Test
    public void udpReceiverSetUpInTheDialogMovesTheAircraft() throws Exception {
        int port;
        // Takes a free UDP port the same way freePort() does for TCP.
        try (DatagramSocket s = new DatagramSocket(0)) { port = s.getLocalPort(); }
        MapRun.startWeb();
        map = MapRun.open();
        // set up as the pilot does: no address (listen for datagrams), the port
        map.exe_Command(64);
        AlertDialog d = MapRun.dialog(map, "frag_Dialog_BT_GPS");
        ((EditText) d.findViewById(R.id.et_IP)).setText("");
        ((EditText) d.findViewById(R.id.et_Port)).setText(String.valueOf(port));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The network source is picked only after the port is saved, so the receiver binds to it.
        choose(3);
        // Started after the receiver is bound, so the first datagrams have a listener.
        standIn = new ProcessBuilder("java", "stubs/gps/java/gpsstandin/NmeaSender.java", "udp", "127.0.0.1",
                String.valueOf(port), "-22.9", "-43.2", "270", "90", "600", "60").redirectErrorStream(true).start();
        MapRun.waitWithClock(() -> gps_Map.cur_T_mc >= T0 + 2000 && gps_Map.cur_T_mc < T0 + 60000);
        // Whole seconds flown; as in the TCP test, the fix must be at least 2 s in and on a whole
        // second.
        int t = (int) ((gps_Map.cur_T_mc - T0) / 1000);
        assertTrue("fix time " + gps_Map.cur_T_mc, t >= 2 && gps_Map.cur_T_mc % 1000 == 0);
        // At course 270 the north part is about 0 and the east part is -d, so only the longitude
        // falls, and the cosine of -22.9° widens the change in degrees.
        double[] p = after(-22.9, -43.2, 270, 90, t); // west at 46.3 m/s, south and west of Greenwich
        assertEquals(p[0], gps_Map.cur_GP.getLatitude(), 2e-5);
        assertEquals(p[1], gps_Map.cur_GP.getLongitude(), 2e-5);
        assertEquals(90 * 1852 / 3600.0, gps_Map.cur_W, 0.01);
        assertEquals(270, gps_Map.cur_K, 1e-6);
        assertEquals(600, gps_Map.cur_H, 1e-6);
    }

    @Test
    public void setupDialogListsThePairedReceiversAndSavesTheChosenOne() throws Exception {
        paired("00:1A:7D:DA:71:13", "GNS 5890", "00:1B:DC:0F:22:01", "XGPS160");
        MapRun.startWeb();
        map = MapRun.open();
        map.exe_Command(64);
        AlertDialog d = MapRun.dialog(map, "frag_Dialog_BT_GPS");
        // Its rows are read through the adapter, so the names are checked in the order they were
        // paired.
        Spinner sp = d.findViewById(R.id.sp_BT);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sp.getCount(); i++)
            names.add(((TextView) sp.getAdapter().getView(i, null, sp)).getText().toString());
        assertEquals(List.of("GNS 5890", "XGPS160"), names);
        // Picks the second receiver; its address is expected under BT_GPS_MAC.
        sp.setSelection(1);
        ((EditText) d.findViewById(R.id.et_IP)).setText("192.168.4.1");
        ((EditText) d.findViewById(R.id.et_Port)).setText("10110");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // read as EXT_GPS reads them
        assertEquals("00:1B:DC:0F:22:01", IxsaVio.Options.getString("BT_GPS_MAC", ""));
        assertEquals("192.168.4.1", IxsaVio.Options.getString("UDP_IP", "127.0.0.1"));
        assertEquals("10110", IxsaVio.Options.getString("UDP_Port", "12345"));
        // With a saved address, the receiver reports Bluetooth as possible.
        assertTrue(map.ext_GPS.is_BT_PossibleEnabled());
    }

    @Test
    public void garbledSentenceIsSkippedAndTheNextOneRead() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            serve(ss,
                    "$GPGGA,000512.00,55#0.0000,N,03730.0000,E,1,05,1.0,300.0,M,14.0,M,,*00",
                    "$GPRMC,000513.00,A,56",
                    "$GPGGA,000514.00,5700.0000,N,03800.0000,E,1,05,1.0,500.0,M,14.0,M,,*00");
            openWithNetworkSource(ss.getLocalPort());
            // Also ends if the receiver stops, so a parser that gives up on the bad lines makes
            // the check below fail instead of hanging.
            MapRun.waitWithClock(() -> gps_Map.cur_GP.getLatitude() > 56.9 || !map.ext_GPS.work);
            assertEquals(57.0, gps_Map.cur_GP.getLatitude(), 1e-9);
        }
    }
}
