package unnamed;

import android.bluetooth.BluetoothDevice;

/** The end of the firmware load of an OTA step (step 1: startOTA): the upgrade goes on, or the OTA fails. */
public final class LoadResultCallback {
    public final JieliOtaManager manager;
    public final BluetoothDevice device;
    public final int step;

    public LoadResultCallback(JieliOtaManager manager, BluetoothDevice device, int step) {
        this.manager = manager;
        this.device = device;
        this.step = step;
    }

    public void onSuccess(Object loaded) {
        manager.onFirmwareLoaded(device);
    }

    public void onError(OtaErrorInfo error) {
        manager.handleError("startOTA", error);
    }
}
