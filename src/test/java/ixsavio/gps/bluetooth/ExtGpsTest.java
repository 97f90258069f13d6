package ixsavio.gps.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.MapScreenRun;
import ixsavio.gps.gps_Map;

/** External receivers: the network (TCP) source chosen by map command 30, and the parser's error paths. */
@RunWith(RobolectricTestRunner.class)
public class ExtGpsTest {
    private Process standIn;
    private gps_Map map;

    @After
    public void tearDown() {
        if (map != null && map.ext_GPS != null) map.ext_GPS.stop_GPS();
        if (standIn != null) standIn.destroy();
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** Starts IxsaVio with the network settings as frag_Dialog_BT_GPS saves them, opens the map, chooses source 3. */
    gps_Map openWithNetworkSource(int port, Object... more) throws Exception {
        Object[] prefs = new Object[4 + more.length];
        prefs[0] = "UDP_IP"; prefs[1] = "127.0.0.1"; prefs[2] = "UDP_Port"; prefs[3] = String.valueOf(port);
        System.arraycopy(more, 0, prefs, 4, more.length);
        MapScreenRun.start(prefs);
        map = MapScreenRun.open();
        map.exe_Command(30);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return map;
    }

    /** Lets the reader thread work and the source's timer tick, until the condition holds (at most 20 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void networkReceiverMovesTheAircraft() throws Exception {
        int port = freePort();
        standIn = new ProcessBuilder("java", "stubs/gps/java/gpsstandin/NmeaSender.java", "tcp", String.valueOf(port),
                "55.5", "37.5", "90", "120", "300", "60").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        assertTrue(out.readLine().startsWith("listening"));
        openWithNetworkSource(port);
        waitFor(() -> gps_Map.cur_T_mc >= 1700000002000L && gps_Map.cur_T_mc < 1700000060000L);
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
        waitFor(() -> !map.ext_GPS.work);
        assertTrue(!map.ext_GPS.work);
    }

    /** Writes lines to the program's TCP client. */
    static Thread serve(ServerSocket ss, String... lines) {
        Thread th = new Thread(() -> {
            try (Socket s = ss.accept(); OutputStream o = s.getOutputStream()) {
                for (String l : lines) { o.write((l + "\r\n").getBytes(StandardCharsets.US_ASCII)); o.flush(); Thread.sleep(300); }
                Thread.sleep(20000);
            } catch (Exception ignored) { }
        });
        th.start();
        return th;
    }

    @Test
    public void shortSentencesAndMidnightHourAreParsed() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            serve(ss,
                    "$GPRMC,000512.00,A,5530.0000,N,03730.0000,E,100.0,45.0,151123,,,A*00",
                    "$GPGSA,A,3,3,7,12,24,,,,,*00",           // 13 fields: shorter than a full GSA
                    "$GPGGA,000512.00,5530.0000,N,03730.0000,E,1,05,1.0,300.0*00", // no geoid field
                    "$GPGGA,000513.00,5600.0000,N,03800.0000,E,1,05,1.0,500.0,M,14.0,M,,*00");
            openWithNetworkSource(ss.getLocalPort(), "ext_GPS_H_UM", false);
            waitFor(() -> gps_Map.cur_GP.getLatitude() > 55.9);
            // 2023-11-15 00:05:12 UTC, not 01:23:04
            assertEquals(1700006712000L, gps_Map.cur_T_mc);
            assertEquals(56.0, gps_Map.cur_GP.getLatitude(), 1e-9);
            assertEquals(514.0, gps_Map.cur_H, 0.01); // 500 m plus the geoid 14 m above the ellipsoid
        }
    }
}
