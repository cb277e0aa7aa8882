package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

/** Releases the dongle connection when its device is unplugged (USB_DEVICE_DETACHED). */
public final class UsbDetachReceiver extends BroadcastReceiver {
    public final UsbConnectionManager usb;

    public UsbDetachReceiver(UsbConnectionManager usb) {
        this.usb = usb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice detached = (UsbDevice) IntentExtras.getUsbDevice(intent);
        UsbDevice current = (UsbDevice) usb.device;
        // Another device going away leaves the connection alone.
        if (detached != null && current != null && detached.getDeviceName().equals(current.getDeviceName())) {
            Log.d("UsbConnectionManager", "device detached: ".concat(UsbConnectionManager.describeDevice(detached)));
            usb.releaseConnection();
        }
    }
}
