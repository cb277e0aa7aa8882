/*
 * Stand-in plumbing, not a device: Robolectric's UsbManager shadow, extended with the system's
 * permission dialog. A request for a device that already has permission is answered at once, as
 * the system does; any other waits for UsbStandIn.answerPermission (the user's answer).
 */
package standins;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(UsbManager.class)
public class ShadowStandInUsbManager extends ShadowUsbManager {
    private static final Map<String, PendingIntent> REQUESTS = new ConcurrentHashMap<>();

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
        if (hasPermission(device)) {
            answer(pendingIntent, device, true);
        } else {
            REQUESTS.put(device.getDeviceName(), pendingIntent);
        }
    }

    static PendingIntent takeRequest(UsbDevice device) {
        return REQUESTS.remove(device.getDeviceName());
    }

    static boolean answer(PendingIntent request, UsbDevice device, boolean granted) {
        Intent answer = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        try {
            request.send(RuntimeEnvironment.getApplication(), 0, answer);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }
}
