/*
 * Stand-in plumbing, not a device: Robolectric's UsbRequest shadow, extended so that an interrupt
 * read on a device that has a UsbStandIn takes the next report the stand-in queues, placed at the
 * start of the buffer as the platform does, and cancel() ends a read that waits. Requests on other
 * devices keep Robolectric's behaviour.
 */
package standins;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbRequest;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

@Implements(UsbRequest.class)
public class ShadowStandInUsbRequest extends ShadowUsbRequest {
    private static final ThreadLocal<UsbRequest> completed = new ThreadLocal<>();

    @RealObject
    private UsbRequest request;
    private volatile UsbStandIn standIn;

    static UsbRequest completedOnThisThread() {
        UsbRequest last = completed.get();
        completed.remove();
        return last;
    }

    @Override
    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.standIn = UsbStandIn.find(ReflectionHelpers.getField(connection, "mDevice"));
        return standIn != null || super.initialize(connection, endpoint);
    }

    @Override
    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        UsbStandIn device = standIn;
        if (device == null) {
            return super.queue(buffer, length);
        }
        try {
            byte[] report = device.takeReport();
            if (report == UsbStandIn.CANCELLED) {
                return false;
            }
            int n = Math.min(Math.min(length, report.length), buffer.capacity());
            for (int i = 0; i < n; i++) {
                buffer.put(i, report[i]);
            }
            completed.set(request);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Implementation
    protected boolean cancel() {
        UsbStandIn device = standIn;
        if (device != null) {
            device.cancelRead();
        }
        return true;
    }
}
