/*
 * Drives the map's external-receiver path from end to end under Robolectric. Fake USB devices are
 * registered with the shadow UsbManager, then the settings dialog and the source chooser are
 * clicked. A shadow of UsbDeviceConnection answers the reader's bulk reads with bytes printed by a
 * separate Java process. Its answers depend on whether the device is still in the manager's device
 * list, so once a device is removed, every IN read and control request returns -1. Tests poll with
 * waitFor while pumping the main looper until the map's static state shows the data. tearDown
 * stops the reader, empties the static queue that all tests share, and resets MapRun.
 */
package ixsavio.gps.bluetooth;

import static ixsavio.gps.MapRun.cell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import ixsavio.base.R;
import ixsavio.gps.MapRun;
import ixsavio.gps.gps_Map;

/** The USB receiver: set up in frag_Dialog_BT_GPS, chosen by map command 30, read through the usbserial stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = UsbGpsTest.ShadowSerialDevice.class)
public class UsbGpsTest {
    /** A CDC-ACM GPS receiver (VID 0x1546, PID 0x01A7) and a mouse (VID 0x046D, PID 0xC077). */
    static final UsbDevice GPS = device("/dev/bus/usb/001/004", 5446, 423,
            usbInterface(0, UsbConstants.USB_CLASS_COMM, new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)),
            usbInterface(1, UsbConstants.USB_CLASS_CDC_DATA, new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                    new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)));
    static final UsbDevice MOUSE = device("/dev/bus/usb/001/005", 1133, 49271,
            usbInterface(0, UsbConstants.USB_CLASS_HID, new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10)));

    /**
     * Set by openMap so that tearDown can stop the external reader; it stays null if a test fails
     * before openMap.
     */
    private gps_Map map;

    /**
     * What an attached device does on the wire: its bulk IN endpoint gives the bytes it sent (a
     * timeout gives -1), its control endpoint takes requests; a detached device answers nothing.
     */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowSerialDevice extends ShadowUsbDeviceConnection {
        /**
         * Static, so it is shared by every connection and every test; reads take from the head,
         * and unread remainders go back to the head so byte order is kept.
         */
        static final LinkedBlockingDeque<byte[]> sent = new LinkedBlockingDeque<>();
        /**
         * Holds a copy of the last line-coding payload the app sent; null until one is sent.
         */
        static volatile byte[] lineCoding;
        @RealObject UsbDeviceConnection real;

        boolean attached() {
            // Reads the connection's private device field by reflection, then looks its name up in
            // the shadow manager's list, so removeUsbDevice in a test turns this false.
            UsbDevice d = ReflectionHelpers.getField(real, "mDevice");
            return ((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
                    .getDeviceList().containsKey(d.getDeviceName());
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint ep, byte[] buf, int length, int timeout) {
            // Only IN reads are emulated; writes towards the device fall through to the default
            // shadow whether or not it is attached.
            if (ep.getDirection() != UsbConstants.USB_DIR_IN) return super.bulkTransfer(ep, buf, length, timeout);
            if (!attached()) return -1;
            byte[] b;
            // Blocks for at most timeout ms, like a real read timing out; an empty queue or an
            // interrupt both give -1.
            try { b = sent.poll(timeout, TimeUnit.MILLISECONDS); } catch (InterruptedException e) { return -1; }
            if (b == null) return -1;
            // Example: a 100-byte chunk read into a 64-byte buffer copies 64 bytes and puts the
            // other 36 back at the head, so the next read continues the same data.
            int n = Math.min(length, b.length);
            System.arraycopy(b, 0, buf, 0, n);
            if (n < b.length) sent.addFirst(java.util.Arrays.copyOfRange(b, n, b.length));
            return n;
        }

        @Implementation
        @Override
        protected int controlTransfer(int type, int request, int value, int index, byte[] buf, int length, int timeout) {
            // A detached device refuses control requests as well.
            if (!attached()) return -1;
            // Cloned so the recorded value does not change if the app later reuses its buffer.
            if (type == 0x21 && request == 0x20) lineCoding = buf.clone(); // CDC SET_LINE_CODING
            // Reports every requested byte as transferred.
            return length;
        }
    }

    static UsbInterface usbInterface(int id, int cls, UsbEndpoint... eps) {
        UsbInterface i = new UsbInterface(id, 0, null, cls, 0, 0);
        i.setEndpoints(eps);
        return i;
    }

    static UsbDevice device(String name, int vid, int pid, UsbInterface... intfs) {
        // The device gets a single configuration that holds all the given interfaces.
        UsbConfiguration c = new UsbConfiguration(1, null, 0x80, 50);
        c.setInterfaces(intfs);
        // The builder takes a serial-number reader; this one answers "1" for any package.
        return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, "maker", "product", "1.0",
                new UsbConfiguration[]{c}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "1"; }
                });
    }

    @After
    public void tearDown() {
        // Stops the reader started by the test before the shared queue is cleared and MapRun is
        // reset.
        if (map != null && map.ext_GPS != null) map.ext_GPS.stop_GPS();
        ShadowSerialDevice.sent.clear();
        MapRun.reset();
    }

    /** Both devices plugged in with permission; the map opened from IxsaVio. */
    gps_Map openMap() throws Exception {
        MapRun.startWeb("cbp_GPS_UTC", true);
        UsbManager um = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true flag grants permission, so the app can open both devices without asking the
        // user.
        Shadows.shadowOf(um).addOrUpdateUsbDevice(MOUSE, true);
        Shadows.shadowOf(um).addOrUpdateUsbDevice(GPS, true);
        return map = MapRun.openLocked();
    }

    /** Settings of the external receiver (command 64): picks the USB device and the bit rate shown so, saves. */
    void setUp(String device, String bitRate) {
        map.exe_Command(64);
        AlertDialog d = MapRun.dialog(map, "frag_Dialog_BT_GPS");
        pick(d.findViewById(R.id.sp_USB), device);
        pick(d.findViewById(R.id.sp_Bit), bitRate);
        // Idling the main looper runs the OK handler and any work it posts before the next step
        // starts.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pick(Spinner sp, String label) {
        for (int i = 0; i < sp.getCount(); i++)
            if (((TextView) sp.getAdapter().getView(i, null, sp)).getText().toString().endsWith(label)) {
                sp.setSelection(i);
                return;
            }
        throw new AssertionError("no " + label);
    }

    /** Command 30, source 2 (USB), Enable. */
    void chooseUsb() {
        map.exe_Command(30);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        // Positions are 0-based, so item 2 is the third row, the USB source.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The receiver stand-in's sentences of seconds 0..secs, 120 kt east from 55.5 N 37.5 E at 300 m. */
    static byte[] flight(int secs) throws Exception {
        // Launches a separate JVM in single-source-file mode, which needs java on the PATH and a
        // working directory where the relative script path resolves.
        Process p = new ProcessBuilder("java", "stubs/gps/java/gpsstandin/NmeaSender.java", "print",
                "55.5", "37.5", "90", "120", "300", String.valueOf(secs)).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All of stdout is read before waitFor, so the child cannot block on a full pipe.
        try (InputStream in = p.getInputStream()) { in.transferTo(out); }
        p.waitFor();
        return out.toByteArray();
    }

    /** The device sends these bytes in 100-byte pieces (lines split across reads). */
    static void send(byte[] b) {
        // Example: 1,250 bytes become 13 chunks, the last one 50 bytes long; chunk borders ignore
        // line ends.
        for (int i = 0; i < b.length; i += 100)
            ShadowSerialDevice.sent.add(java.util.Arrays.copyOfRange(b, i, Math.min(b.length, i + 100)));
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Tries at most 200 times, about 10 s of sleep in all, and returns quietly on timeout so
        // the assertions that follow report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Advances the main looper 100 ms, running UI updates posted by the reader thread.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void usbReceiverMovesTheAircraftUntilUnplugged() throws Exception {
        openMap();
        setUp("VID_5446, PID_423", "4800");
        chooseUsb();
        // the port was opened at the rate saved: 4800 baud, 1 stop bit, no parity, 8 data bits
        assertArrayEquals(new byte[]{(byte) 0xC0, 0x12, 0, 0, 0, 0, 8}, ShadowSerialDevice.lineCoding);
        send(flight(10));
        // The flight covers seconds 0 to 10, so the clock reaching T0 plus 10,000 ms means the
        // last sentence has been handled.
        waitFor(() -> gps_Map.cur_T_mc == MapRun.T0 + 10000);
        MapRun.draw(map);
        MapRun.pictureAfterTiles(map, "usb_gps");
        // 10 s east at 120 kt = 617.33 m along the parallel of 55.5° (radius 6371008.8 m)
        double dLon = Math.toDegrees(617.333 / (6371008.8 * Math.cos(Math.toRadians(55.5))));
        assertEquals(55.5, gps_Map.cur_GP.getLatitude(), 2e-6);
        assertEquals(37.5 + dLon, gps_Map.cur_GP.getLongitude(), 2e-6);
        // The longitude shown is 37.5 plus about 0.009802°, rounded to six decimals and followed
        // by a space.
        assertEquals("N55.500000° E37.509802° ", ((TextView) map.findViewById(R.id.tv_Info)).getText().toString());
        // While the receiver drives the clock, the time carries an "S: " prefix; after unplugging,
        // a "D: " prefix is expected.
        assertEquals("S: 22:13:30", map.tv_Time.getText().toString());
        assertEquals("090.0°", cell("TRK").get("V"));
        assertEquals("222", cell("GS km/h").get("V")); // 120 kt = 222.24 km/h
        assertEquals("300", cell("H m").get("V"));
        assertEquals(5, gps_Map.useSats);
        // unplugged: the reader stops, the map takes the fix as lost and shows the phone's clock
        Shadows.shadowOf((UsbManager) map.getSystemService(Context.USB_SERVICE)).removeUsbDevice(GPS);
        // Waits for both conditions, the reader stopped and accuracy set to 9999, before asserting
        // them.
        waitFor(() -> !map.ext_GPS.work && gps_Map.cur_Acc == 9999);
        assertFalse(map.ext_GPS.work);
        assertEquals(9999, gps_Map.cur_Acc, 0);
        assertTrue(map.tv_Time.getText().toString(), map.tv_Time.getText().toString().startsWith("D: "));
    }

    @Test
    public void aDeviceThatCannotBeOpenedGivesThePhoneGpsBack() throws Exception {
        openMap();
        setUp("VID_1133, PID_49271", "9600"); // the mouse: no bulk IN endpoint to read from
        chooseUsb();
        // The sleep gives the reader's thread time to try the mouse and fail; idling a second of
        // looper time then runs whatever it posts back.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(map.ext_GPS.work);
        // Accepting a phone fix at 56 N 38 E shows the phone's position source is used again.
        MapRun.fix(map, 1, 56, 38, 50, 30, 1000);
        assertEquals(56.0, gps_Map.cur_GP.getLatitude(), 1e-9);
        assertEquals(38.0, gps_Map.cur_GP.getLongitude(), 1e-9);
    }
}
