package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Receives the answer to UsbConnectionManager.createPermissionIntent: a granted device is opened,
 * a refusal is reported to the connection callback.
 */
public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final UsbConnectionManager usb;
    public UsbCallback callback;

    public UsbPermissionReceiver(UsbConnectionManager usb) {
        this.usb = usb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.cylevia.communication.USB_PERMISSION".equals(intent.getAction())) {
            return;
        }
        UsbDevice device = (UsbDevice) IntentExtras.getUsbDevice(intent);
        if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            usb.initDevice(device);
        } else if (callback != null) {
            callback.onFaild("\u7528\u6237\u672a\u6388\u6743USB\u6743\u9650");
        }
    }
}
