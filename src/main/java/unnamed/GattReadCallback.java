/*
 * Deferred callback that carries captured arguments in three generic slots plus an int and replays
 * them to a listener. onResult forwards a GATT descriptor or characteristic read. accept forwards
 * a dispatch whose slots hold a pair, info and data.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public final class GattReadCallback implements ValueConsumer, CallbackAction {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int number;

    public GattReadCallback(int number, int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.number = number;
    }

    @Override
    public void onResult(Object listener) {
        // kind 0 means a descriptor read and any other kind a characteristic read. The two
        // listener methods take the status and the byte value in opposite order.
        switch (this.kind) {
            case 0:
                ((GattCallbackListener) listener).onDescriptorRead((BluetoothGatt) this.first, (BluetoothGattDescriptor) this.second, this.number, (byte[]) this.third);
                return;
            default:
                ((GattCallbackListener) listener).onCharacteristicRead((BluetoothGatt) this.first, (BluetoothGattCharacteristic) this.second, (byte[]) this.third, this.number);
                return;
        }
    }

    /**
     * Descriptor-read shortcut that fixes kind to 0 and keeps the status in number.
     */
    public GattReadCallback(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status, byte[] value) {
        this.kind = 0;
        this.first = bluetoothGatt;
        this.second = bluetoothGattDescriptor;
        this.number = status;
        this.third = value;
    }

    @Override
    public void accept(Object listener) {
        // Works only for instances built with a ValuePair, DispatchInfo and DispatchData in the
        // slots; otherwise the casts fail.
        ValuePair pair = (ValuePair) this.first;
        DispatchInfo dispatchInfo = (DispatchInfo) this.second;
        DispatchData dispatchData = (DispatchData) this.third;
        ((DispatchListener) listener).onDispatch(pair.first, pair.second, dispatchInfo, dispatchData, this.number);
    }
}
