/*
 * Stand-in plumbing, not a device: Robolectric's UsbDeviceConnection shadow, extended so that a
 * connection to a device plugged in as a UsbDeviceStandIn has its transfers answered by that
 * stand-in, and a file descriptor of its own. Connections to other devices keep Robolectric's
 * behaviour.
 */
package standins;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbConnection extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection connection;
    private int fileDescriptor = -1;

    @Implementation
    protected synchronized int getFileDescriptor() {
        if (fileDescriptor < 0) {
            fileDescriptor = UsbDeviceStandIn.fileDescriptorOf(connection);
        }
        return fileDescriptor;
    }

    @Override
    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        UsbDeviceStandIn standIn = UsbDeviceStandIn.of(connection);
        return standIn != null ? standIn.onClaimInterface(usbInterface) : super.claimInterface(usbInterface, force);
    }

    @Override
    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        UsbDeviceStandIn standIn = UsbDeviceStandIn.of(connection);
        return standIn != null ? standIn.onReleaseInterface(usbInterface) : super.releaseInterface(usbInterface);
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
        UsbDeviceStandIn standIn = UsbDeviceStandIn.of(connection);
        if (standIn == null) {
            return super.controlTransfer(requestType, request, value, index, buffer, offset, length, timeout);
        }
        return standIn.onControlTransfer(requestType, request, value, index, buffer, offset, length);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbDeviceStandIn standIn = UsbDeviceStandIn.of(connection);
        if (standIn == null) {
            return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        }
        return standIn.onBulkTransfer(endpoint, buffer, offset, length);
    }

    /** The request whose read completed last on this thread (reads complete in queue()). */
    @Override
    @Implementation
    protected UsbRequest requestWait() {
        UsbRequest completed = ShadowStandInUsbRequest.completedOnThisThread();
        return completed != null ? completed : super.requestWait();
    }
}
