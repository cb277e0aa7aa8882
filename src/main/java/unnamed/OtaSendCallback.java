/*
 * Handles the result of upgrade step 3, which asks the device to enter upgrade mode. Result 0
 * continues the upgrade; any other result, or an error, goes to the manager's handleStepError with
 * false. It also sends raw bytes through the manager's transport, logs the outcome, and turns
 * exceptions into false.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

public final class OtaSendCallback implements ResultCallback {
    public final OtaManager manager;

    public OtaSendCallback(OtaManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Object obj) {
        Integer result = (Integer) obj;
        OtaManager otaManager = this.manager;
        Logger4.info(otaManager.tag, "upgradeStep03", "Step3. Request to enter upgrade mode. Result : " + result);
        // A null result throws NullPointerException here.
        if (result.intValue() == 0) {
            otaManager.continueUpgrade();
        } else {
            // Nonzero results are wrapped as error 16385 and passed through onError, so both
            // failure paths end in handleStepError.
            onError(ErrorFactory.create(16385, "Device is not allowed to enter the upgrade mode : " + result));
        }
    }

    @Override
    public final void onError(ErrorStatus error) {
        this.manager.handleStepError("upgradeStep03", error, false);
    }

    public final boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        OtaManager otaManager = this.manager;
        // A null target throws NullPointerException before anything is sent.
        otaManager.settings.target.getClass();
        Context context = otaManager.context;
        // Empty data is rejected without touching the transport; a null array throws
        // NullPointerException instead.
        if (data.length == 0) {
            Log.w("OtaManager", "sendDataToDevice: invalid parameters - device: " + device + ", data length: " + data.length);
            return false;
        }
        try {
            boolean sent = otaManager.transport.send(device, data);
            Log.d("OtaManager", "sendDataToDevice - device: " + DeviceFilter.describe(context, device, true) + ", success: " + sent);
            return sent;
        } catch (Exception e) {
            EventBus.logException(e, new StringBuilder("Failed to send data to device: ").append(DeviceFilter.describe(context, device, true)).append(", error: "), "OtaManager", e);
            return false;
        }
    }
}
