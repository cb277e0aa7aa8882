package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth events of a Jieli OTA manager, delivered on the main thread through its event bus.
 * Connection status: 0 disconnected, 1 connected (RCSP ready), 2 connection failed.
 */
public abstract class BtEventCallback {
    public void onConnection(BluetoothDevice device, int status) {
    }

    public void onError(OtaErrorInfo error) {
    }
}
