package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.CopyOnWriteArrayList;

/** The Bluetooth events of a Jieli OTA manager, handed to each registered callback. */
public final class BtEventBus {
    private final CopyOnWriteArrayList<BtEventCallback> callbacks = new CopyOnWriteArrayList<>();

    public void register(BtEventCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    public void unregister(BtEventCallback callback) {
        callbacks.remove(callback);
    }

    public void clear() {
        callbacks.clear();
    }

    public void onConnection(BluetoothDevice device, int status) {
        for (BtEventCallback callback : callbacks) {
            callback.onConnection(device, status);
        }
    }

    public void onError(OtaErrorInfo error) {
        for (BtEventCallback callback : callbacks) {
            callback.onError(error);
        }
    }
}
