// Stand-in for the USB serial driver library (usb-serial-for-android API, package usbserial), so the
// program's code runs without that library or a device: only what EXT_GPS and frag_Dialog_BT_GPS use,
// over Android's USB host API.
package usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the USB devices attached to the host; each device is taken as one serial driver with one
 * port.
 */
public class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        // Every attached device is taken, unlike the library's default prober, which keeps only
        // devices of chips it knows.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            drivers.add(new UsbSerialDriver(device));
        }
        return drivers;
    }
}
