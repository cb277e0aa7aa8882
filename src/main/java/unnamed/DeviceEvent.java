/*
 * Carries a Bluetooth device, a status code and a result list, and passes all three, as stored, to
 * a DeviceCallback through onDeviceResults when dispatched.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public final class DeviceEvent extends DeviceEventBase {
    public final BluetoothDevice device;
    public final int status;
    public final List results;

    public DeviceEvent(BluetoothDevice bluetoothDevice, int i, List list) {
        this.device = bluetoothDevice;
        this.status = i;
        this.results = list;
    }

    @Override
    public final void dispatchTo(DeviceCallback deviceCallback) {
        deviceCallback.onDeviceResults(this.device, this.status, this.results);
    }
}
