// Stand-in for an external GPS receiver (Bluetooth, USB or network NMEA device): it computes a
// flight moving along a course at a speed and sends its NMEA sentences (GGA, RMC, GSV, GSA, with
// checksums) once a second, over UDP to a port, as a TCP server on 127.0.0.1, or prints them.
//
//   java stubs/gps/java/gpsstandin/NmeaSender.java tcp  PORT [LAT LON COURSE KNOTS ALT_M SECONDS]
//   java stubs/gps/java/gpsstandin/NmeaSender.java udp  HOST PORT [LAT LON COURSE KNOTS ALT_M SECONDS]
//   java stubs/gps/java/gpsstandin/NmeaSender.java print [LAT LON COURSE KNOTS ALT_M SECONDS]
//
// Defaults: 55.5 37.5, course 90, 120 kt, 300 m, 600 s; the flight starts 2023-11-14 22:13:20 UTC.
// "print" writes the sentences of every second without waiting, for tests to feed elsewhere.
package gpsstandin;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NmeaSender {
    /** 2023-11-14 22:13:20 UTC. */
    public static final long T0 = 1700000000000L;
    /** The satellites in view: talker, id, elevation °, azimuth °, SNR dB, used in the fix. */
    public static final Object[][] SATS = {
            {"GP", 3, 45, 120, 40, true}, {"GP", 7, 30, 200, 35, true}, {"GP", 12, 60, 310, 42, true},
            {"GP", 19, 15, 45, 28, false}, {"GP", 24, 70, 90, 45, true},
            {"GL", 70, 25, 250, 33, true}, {"GL", 71, 50, 10, 38, false}};

    final double lat0, lon0, course, knots, alt;

    public NmeaSender(double lat0, double lon0, double course, double knots, double alt) {
        this.lat0 = lat0; this.lon0 = lon0; this.course = course; this.knots = knots; this.alt = alt;
    }

    /** Position after t seconds along the great circle of the course: {lat, lon}. */
    public double[] position(double t) {
        double d = knots * 1852.0 / 3600.0 * t / 6371008.8, c = Math.toRadians(course);
        double f1 = Math.toRadians(lat0), l1 = Math.toRadians(lon0);
        double f2 = Math.asin(Math.sin(f1) * Math.cos(d) + Math.cos(f1) * Math.sin(d) * Math.cos(c));
        double l2 = l1 + Math.atan2(Math.sin(c) * Math.sin(d) * Math.cos(f1), Math.cos(d) - Math.sin(f1) * Math.sin(f2));
        return new double[]{Math.toDegrees(f2), Math.toDegrees(l2)};
    }

    /** "*HH" checksum appended: XOR of the characters between '$' and '*'. */
    public static String withSum(String body) {
        int x = 0;
        for (int i = 1; i < body.length(); i++) x ^= body.charAt(i);
        return body + String.format("*%02X", x);
    }

    static String coord(double v, boolean lat) {
        double a = Math.abs(v);
        int deg = (int) a;
        String s = String.format(Locale.ROOT, lat ? "%02d%07.4f" : "%03d%07.4f", deg, (a - deg) * 60);
        return s + "," + (lat ? (v < 0 ? "S" : "N") : (v < 0 ? "W" : "E"));
    }

    /** The sentences of second t: GGA, RMC, the GSV of each system, GSA. */
    public List<String> sentences(int t) {
        double[] p = position(t);
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(T0 + t * 1000L);
        String hms = String.format(Locale.ROOT, "%02d%02d%02d.00", c.get(11), c.get(12), c.get(13));
        String dmy = String.format(Locale.ROOT, "%02d%02d%02d", c.get(5), c.get(2) + 1, c.get(1) % 100);
        int used = 0;
        StringBuilder gsa = new StringBuilder("$GPGSA,A,3");
        for (Object[] s : SATS) if ((Boolean) s[5]) used++;
        int n = 0;
        for (Object[] s : SATS) if ((Boolean) s[5] && n++ < 12) gsa.append(',').append(s[1]);
        for (; n < 12; n++) gsa.append(',');
        // PDOP, HDOP and VDOP are fixed, whatever satellites are used. GGA also fixes HDOP at 1.0
        // and geoid separation at 14.0 m. A real receiver derives them from satellite geometry and
        // a geoid model.
        gsa.append(",1.8,1.0,1.5");
        List<String> out = new ArrayList<>();
        out.add(withSum(String.format(Locale.ROOT, "$GPGGA,%s,%s,%s,1,%02d,1.0,%.1f,M,14.0,M,,", hms,
                coord(p[0], true), coord(p[1], false), used, alt)));
        out.add(withSum(String.format(Locale.ROOT, "$GPRMC,%s,A,%s,%s,%.1f,%.1f,%s,,,A", hms,
                coord(p[0], true), coord(p[1], false), knots, course, dmy)));
        for (String talker : new String[]{"GP", "GL"}) {
            List<Object[]> sys = new ArrayList<>();
            for (Object[] s : SATS) if (s[0].equals(talker)) sys.add(s);
            int msgs = (sys.size() + 3) / 4;
            for (int m = 0; m < msgs; m++) {
                StringBuilder b = new StringBuilder(String.format(Locale.ROOT, "$%sGSV,%d,%d,%02d", talker, msgs, m + 1, sys.size()));
                for (int i = m * 4; i < Math.min(sys.size(), m * 4 + 4); i++)
                    b.append(String.format(Locale.ROOT, ",%02d,%02d,%03d,%02d", sys.get(i)[1], sys.get(i)[2], sys.get(i)[3], sys.get(i)[4]));
                out.add(withSum(b.toString()));
            }
        }
        out.add(withSum(gsa.toString()));
        return out;
    }

    public static void main(String[] a) throws Exception {
        String mode = a.length > 0 ? a[0] : "print";
        int k = mode.equals("udp") ? 3 : mode.equals("tcp") ? 2 : 1;
        double[] v = {55.5, 37.5, 90, 120, 300, 600};
        for (int i = 0; i < v.length && k + i < a.length; i++) v[i] = Double.parseDouble(a[k + i]);
        NmeaSender g = new NmeaSender(v[0], v[1], v[2], v[3], v[4]);
        int secs = (int) v[5];
        if (mode.equals("print")) {
            for (int t = 0; t <= secs; t++) for (String s : g.sentences(t)) System.out.print(s + "\r\n");
            System.out.flush();
        } else if (mode.equals("udp")) {
            InetAddress host = InetAddress.getByName(a[1]);
            int port = Integer.parseInt(a[2]);
            try (DatagramSocket ds = new DatagramSocket()) {
                for (int t = 0; t <= secs; t++) {
                    byte[] b = (String.join("\r\n", g.sentences(t)) + "\r\n").getBytes(StandardCharsets.US_ASCII);
                    ds.send(new DatagramPacket(b, b.length, host, port));
                    Thread.sleep(1000);
                }
            }
        } else if (mode.equals("tcp")) {
            try (ServerSocket ss = new ServerSocket(Integer.parseInt(a[1]), 1, InetAddress.getByName("127.0.0.1"))) {
                System.out.println("listening on 127.0.0.1:" + ss.getLocalPort());
                System.out.flush();
                while (true) {
                    try (Socket s = ss.accept(); OutputStream o = s.getOutputStream()) {
                        PrintStream ps = new PrintStream(o, true, "US-ASCII");
                        for (int t = 0; t <= secs && !ps.checkError(); t++) {
                            for (String line : g.sentences(t)) ps.print(line + "\r\n");
                            ps.flush();
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) { System.err.println(e); }
                }
            }
        } else System.err.println("modes: tcp PORT | udp HOST PORT | print");
    }
}
