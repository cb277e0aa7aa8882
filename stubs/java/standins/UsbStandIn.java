/*
 * Device stand-in base, not a device: a USB device attached to Robolectric's UsbManager whose
 * connection is answered by this process (through ShadowStandInUsbConnection). A subclass takes
 * what the app writes to an OUT endpoint (onWrite) and queues what the device sends back
 * (reply); a read of an IN endpoint takes the next queued report, waiting up to the transfer's
 * timeout. Control transfers go to controlTransfer. Once detached, every transfer fails.
 */
package standins;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class UsbStandIn {
    private static final Map<String, UsbStandIn> BY_NAME = new ConcurrentHashMap<>();

    public final UsbDevice device;
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private volatile boolean attached;

    protected UsbStandIn(UsbDevice device) {
        this.device = device;
    }

    /** A device with one configuration holding the given interfaces. */
    protected static UsbDevice usbDevice(String name, int vendorId, int productId, String manufacturer,
            String product, String serial, UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 50);
        configuration.setInterfaces(interfaces);
        IUsbSerialReader serialReader = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return serial;
            }
        };
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, manufacturer, product, "1.00",
                new UsbConfiguration[] {configuration}, serial, false, false, false, false, false).build(serialReader);
    }

    /** Plugs the device in, with or without the app's permission to open it. */
    public UsbStandIn attach(boolean permitted) {
        BY_NAME.put(device.getDeviceName(), this);
        attached = true;
        usbManager().addOrUpdateUsbDevice(device, permitted);
        return this;
    }

    /** Unplugs the device and sends the system's USB_DEVICE_DETACHED broadcast. */
    public void detach() {
        attached = false;
        usbManager().removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    static UsbStandIn find(UsbDevice device) {
        return device == null ? null : BY_NAME.get(device.getDeviceName());
    }

    /** The bytes of one OUT transfer; returns how many were taken, or -1 to fail the transfer. */
    protected abstract int onWrite(UsbEndpoint endpoint, byte[] data);

    /** A control transfer on endpoint 0; the default stalls (-1). */
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset,
            int length, int timeout) {
        return -1;
    }

    /** Queues one IN report for the app's next read. */
    protected final void reply(byte[] report) {
        replies.add(report);
    }

    int transfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (!attached) {
            return -1;
        }
        if (endpoint.getDirection() != android.hardware.usb.UsbConstants.USB_DIR_IN) {
            byte[] data = new byte[length];
            System.arraycopy(buffer, offset, data, 0, length);
            return onWrite(endpoint, data);
        }
        byte[] report;
        try {
            report = replies.poll(timeout > 0 ? timeout : 5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        if (report == null) {
            return -1;
        }
        int count = Math.min(report.length, length);
        System.arraycopy(report, 0, buffer, offset, count);
        return count;
    }

    boolean isAttached() {
        return attached;
    }

    private static ShadowUsbManager usbManager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
    }
}
