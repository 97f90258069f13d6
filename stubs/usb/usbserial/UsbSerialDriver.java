// Stand-in for the USB serial driver library (usb-serial-for-android API, package usbserial), so the
// program's code runs without that library or a device: only what EXT_GPS and frag_Dialog_BT_GPS use,
// over Android's USB host API.
package usbserial;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

/**
 * One attached USB device with its single serial port.
 */
public class UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    UsbSerialDriver(UsbDevice device) {
        this.device = device;
        // Always one port; in the library a multi-port chip gives several ports.
        this.ports = Collections.singletonList(new UsbSerialPort(this));
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return ports;
    }
}
