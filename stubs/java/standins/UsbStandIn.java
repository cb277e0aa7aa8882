/*
 * Device stand-in base, not a device: a USB device attached to Robolectric's UsbManager whose
 * connection is answered by this process (through ShadowStandInUsbConnection). A subclass takes
 * what the app writes to an OUT endpoint (onWrite) and queues what the device sends back
 * (reply); a read of an IN endpoint takes the next queued report, waiting up to the transfer's
 * timeout (an interrupt read through UsbRequest waits until one comes or the read is cancelled).
 * Control transfers go to controlTransfer. Once detached, every transfer fails. attach() and
 * detach() send the system's broadcasts, answerPermission() answers the app's permission request
 * as the user does in the system dialog (ShadowStandInUsbManager), and each connection gets a file
 * descriptor of its own, through which a native library reaches the device (connectionOf).
 */
package standins;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class UsbStandIn {
    private static final Map<String, UsbStandIn> BY_NAME = new ConcurrentHashMap<>();
    private static final Map<Integer, UsbDeviceConnection> OPEN = new ConcurrentHashMap<>();
    private static final AtomicInteger nextFileDescriptor = new AtomicInteger(100);
    static final byte[] CANCELLED = new byte[0];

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
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return this;
    }

    /**
     * Answers the app's pending permission request for this device as the user does in the system
     * dialog; false when the app has asked nothing.
     */
    public boolean answerPermission(boolean granted) {
        PendingIntent request = ShadowStandInUsbManager.takeRequest(device);
        if (request == null) {
            return false;
        }
        if (granted) {
            RuntimeEnvironment.getApplication().getSystemService(UsbManager.class).grantPermission(device);
        }
        return ShadowStandInUsbManager.answer(request, device, granted);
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

    /** Blocks until the next queued report, or CANCELLED (an interrupt read through UsbRequest). */
    byte[] takeReport() throws InterruptedException {
        return replies.take();
    }

    void cancelRead() {
        replies.add(CANCELLED);
    }

    /** A file descriptor for the connection, as the kernel gives one to each opened device. */
    static int fileDescriptorOf(UsbDeviceConnection connection) {
        int fd = nextFileDescriptor.getAndIncrement();
        OPEN.put(fd, connection);
        return fd;
    }

    /** The connection whose file descriptor this is, or null. */
    public static UsbDeviceConnection connectionOf(int fileDescriptor) {
        return OPEN.get(fileDescriptor);
    }

    /** The device the file descriptor's connection was opened on, or null. */
    public static UsbDevice deviceOf(int fileDescriptor) {
        UsbDeviceConnection connection = OPEN.get(fileDescriptor);
        return connection == null ? null : ReflectionHelpers.getField(connection, "mDevice");
    }

    private static ShadowUsbManager usbManager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
    }
}
