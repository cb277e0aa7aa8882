/*
 * Mutable record for one GATT connection; the context, BluetoothGatt and transport are fixed at
 * construction, while MTU, connection time and the GattSession stay assignable.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

public final class BleDevice {
    public final Context context;
    public final BluetoothGatt gatt;
    public final int transport;
    /**
     * Starts at 20 until a caller stores another value.
     */
    public int mtu = 20;
    public long connectedTime;
    public GattSession sendDataThread;

    public BleDevice(Context context, BluetoothGatt gatt, int transport) {
        this.context = context;
        this.gatt = gatt;
        this.transport = transport;
    }

    @Override
    public String toString() {
        return "BleDevice{context=" + this.context + ", gatt=" + this.gatt + ", transport=" + this.transport + ", mtu=" + this.mtu + ", connectedTime=" + this.connectedTime + ", sendDataThread=" + this.sendDataThread + "}";
    }
}
