// Stand-in for the USB serial driver library (usb-serial-for-android API, package usbserial), so the
// program's code runs without that library or a device: only what EXT_GPS and frag_Dialog_BT_GPS use,
// over Android's USB host API.
package usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * The serial port of a device: data is read from the bulk IN endpoint of the first interface that
 * has one. Line parameters are sent as a CDC-ACM SET_LINE_CODING request when the device's first
 * interface is a CDC communication interface; other chips keep their own settings.
 */
public class UsbSerialPort {
    // CDC line coding values: bCharFormat 0 = 1 stop bit, bParityType 0 = none
    public static final int STOPBITS_1 = 0;
    public static final int PARITY_NONE = 0;

    private final UsbSerialDriver driver;
    private UsbDeviceConnection connection;
    private UsbInterface dataInterface;
    private UsbEndpoint readEndpoint;

    UsbSerialPort(UsbSerialDriver driver) {
        this.driver = driver;
    }

    public UsbSerialDriver getDriver() {
        return driver;
    }

    /**
     * A second open is not refused here, while the library throws IOException("Already open") on a
     * port that is open.
     */
    public void open(UsbDeviceConnection connection) throws IOException {
        UsbDevice device = driver.getDevice();
        for (int i = 0; i < device.getInterfaceCount() && readEndpoint == null; i++) {
            UsbInterface intf = device.getInterface(i);
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    dataInterface = intf;
                    readEndpoint = ep;
                    break;
                }
            }
        }
        if (readEndpoint == null || !connection.claimInterface(dataInterface, true)) {
            readEndpoint = null;
            throw new IOException("No USB serial data interface");
        }
        this.connection = connection;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (driver.getDevice().getInterface(0).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
            byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) stopBits, (byte) parity, (byte) dataBits};
            // class request to the interface: SET_LINE_CODING
            if (connection.controlTransfer(0x21, 0x20, 0, 0, lineCoding, lineCoding.length, 1000) < 0) {
                throw new IOException("SET_LINE_CODING failed");
            }
        }
    }

    /**
     * Reads what the device sent within the timeout; 0 when nothing came. A failed transfer (-1,
     * also given by a timeout) is checked with a GET_STATUS request: a device that no longer
     * answers it is gone, and that is an IOException.
     */
    public int read(byte[] buf, int timeoutMs) throws IOException {
        int len = connection.bulkTransfer(readEndpoint, buf, buf.length, timeoutMs);
        if (len < 0 && connection.controlTransfer(0x80, 0, 0, 0, new byte[2], 2, 200) < 0) {
            throw new IOException("USB device lost");
        }
        return len < 0 ? 0 : len;
    }

    /**
     * Closing a closed port does nothing here, while the library throws IOException("Already
     * closed").
     */
    public void close() throws IOException {
        if (connection != null) {
            connection.releaseInterface(dataInterface);
            connection.close();
            connection = null;
        }
        readEndpoint = null;
    }
}
