/*
 * Stand-in plumbing, not a device: Robolectric's UsbDeviceConnection shadow, extended so that a
 * connection to a device that has a UsbStandIn is answered by it (interface claims succeed while
 * it is attached; bulk and control transfers go to it; each connection has a file descriptor of
 * its own, and an interrupt read through ShadowStandInUsbRequest completes on the reading thread).
 * Other devices keep Robolectric's default.
 */
package standins;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbConnection extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection connection;
    private int fileDescriptor = -1;

    private UsbStandIn standIn() {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        return UsbStandIn.find(device);
    }

    @Override
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        UsbStandIn standIn = standIn();
        return standIn != null ? standIn.isAttached() : super.claimInterface(intf, force);
    }

    @Override
    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return standIn() != null || super.releaseInterface(intf);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbStandIn standIn = standIn();
        return standIn != null ? standIn.transfer(endpoint, buffer, offset, length, timeout)
                : super.bulkTransfer(endpoint, buffer, offset, length, timeout);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
            int timeout) {
        return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset,
            int length, int timeout) {
        UsbStandIn standIn = standIn();
        if (standIn == null) {
            return super.controlTransfer(requestType, request, value, index, buffer, offset, length, timeout);
        }
        return standIn.isAttached()
                ? standIn.controlTransfer(requestType, request, value, index, buffer, offset, length, timeout) : -1;
    }

    @Implementation
    protected synchronized int getFileDescriptor() {
        if (fileDescriptor < 0) {
            fileDescriptor = UsbStandIn.fileDescriptorOf(connection);
        }
        return fileDescriptor;
    }

    /** The request whose read completed last on this thread (reads complete in queue()). */
    @Override
    @Implementation
    protected UsbRequest requestWait() {
        UsbRequest completed = ShadowStandInUsbRequest.completedOnThisThread();
        return completed != null ? completed : super.requestWait();
    }
}
