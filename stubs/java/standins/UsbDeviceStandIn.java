/*
 * Device stand-in base, not a device: a USB device plugged into the phone under Robolectric. The
 * system's part is played here: attach() and detach() update UsbManager's device list and send the
 * system's broadcasts, answerPermission() answers the app's permission request as the user does in
 * the system dialog, and every transfer the app makes on a connection to the device is handed to
 * the subclass (through ShadowStandInUsbManager, ShadowStandInUsbConnection and
 * ShadowStandInUsbRequest, registered in src/test/resources/robolectric.properties). A subclass
 * answers from the state it keeps; each answer runs on the app's calling thread.
 */
package standins;

import android.app.PendingIntent;
import android.content.Context;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class UsbDeviceStandIn {
    private static final Map<String, UsbDeviceStandIn> ATTACHED = new ConcurrentHashMap<>();
    private static final Map<Integer, UsbDeviceConnection> OPEN = new ConcurrentHashMap<>();
    private static final AtomicInteger nextFileDescriptor = new AtomicInteger(100);
    static final byte[] CANCELLED = new byte[0];

    public final UsbDevice device;
    private final Map<Integer, LinkedBlockingQueue<byte[]>> interruptIn = new ConcurrentHashMap<>();

    protected UsbDeviceStandIn(UsbDevice device) {
        this.device = device;
    }

    /** A device with one configuration holding the given interfaces. */
    protected static UsbDevice buildDevice(String name, int vendorId, int productId, String manufacturer,
            String product, String serial, UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 50);
        configuration.setInterfaces(interfaces);
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, manufacturer, product, "1.00",
                new UsbConfiguration[] {configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    /** An interface holding the given endpoints. */
    protected static UsbInterface buildInterface(int id, int interfaceClass, UsbEndpoint... endpoints) {
        UsbInterface usbInterface = new UsbInterface(id, 0, "", interfaceClass, 0, 0);
        usbInterface.setEndpoints(endpoints);
        return usbInterface;
    }

    /** Plugs the device in, with or without the app's permission to open it, as the system announces it. */
    public UsbDeviceStandIn attach(boolean permission) {
        ATTACHED.put(device.getDeviceName(), this);
        manager().addOrUpdateUsbDevice(device, permission);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        return this;
    }

    /** Unplugs the device: interrupt reads waiting on it end, and the system announces it. */
    public void detach() {
        ATTACHED.remove(device.getDeviceName());
        for (LinkedBlockingQueue<byte[]> queue : interruptIn.values()) {
            queue.add(CANCELLED);
        }
        manager().removeUsbDevice(device);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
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
            usbManager().grantPermission(device);
        }
        return ShadowStandInUsbManager.answer(request, device, granted);
    }

    /** Control transfer on endpoint 0; returns the byte count moved, or -1 to stall. */
    protected int onControlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length) {
        return -1;
    }

    /** Bulk or interrupt transfer on the endpoint; returns the byte count moved, or -1. */
    protected int onBulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        return -1;
    }

    protected boolean onClaimInterface(UsbInterface usbInterface) {
        return true;
    }

    protected boolean onReleaseInterface(UsbInterface usbInterface) {
        return true;
    }

    /** Queues a report for the app's next interrupt read (UsbRequest) on the IN endpoint. */
    protected final void sendInterrupt(int endpointAddress, byte[] report) {
        interruptQueue(endpointAddress).add(report.clone());
    }

    /** Blocks until a report for the endpoint, or CANCELLED. */
    byte[] takeInterrupt(int endpointAddress) throws InterruptedException {
        return interruptQueue(endpointAddress).take();
    }

    void cancelInterrupt(int endpointAddress) {
        interruptQueue(endpointAddress).add(CANCELLED);
    }

    private LinkedBlockingQueue<byte[]> interruptQueue(int endpointAddress) {
        return interruptIn.computeIfAbsent(endpointAddress, address -> new LinkedBlockingQueue<>());
    }

    /** The stand-in plugged in as the connection's device, or null. */
    static UsbDeviceStandIn of(UsbDeviceConnection connection) {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        return device == null ? null : ATTACHED.get(device.getDeviceName());
    }

    /** A file descriptor for the connection, as the kernel gives one to each opened device. */
    static int fileDescriptorOf(UsbDeviceConnection connection) {
        int fd = nextFileDescriptor.getAndIncrement();
        OPEN.put(fd, connection);
        return fd;
    }

    /**
     * The connection whose file descriptor this is, or null: what a native library handed the
     * descriptor reaches the device through.
     */
    public static UsbDeviceConnection connectionOf(int fileDescriptor) {
        return OPEN.get(fileDescriptor);
    }

    /** The device the file descriptor's connection was opened on, or null. */
    public static UsbDevice deviceOf(int fileDescriptor) {
        UsbDeviceConnection connection = OPEN.get(fileDescriptor);
        return connection == null ? null : ReflectionHelpers.getField(connection, "mDevice");
    }

    private static UsbManager usbManager() {
        return (UsbManager) context().getSystemService(Context.USB_SERVICE);
    }

    private static ShadowStandInUsbManager manager() {
        return Shadow.extract(usbManager());
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private void broadcast(String action) {
        context().sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
    }
}
