/*
 * Device stand-in plumbing: the GATT side of a stand-in, one service with a characteristic the app
 * writes to and one that notifies it, served through Robolectric's GATT shadows on the connections
 * the app opens. It sits between the GATT shadow and the app's callback: each value the app writes
 * goes, in order, to the stand-in on the main looper; what the stand-in sends reaches the app as a
 * notification.
 */
package standins;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;

final class GattLink {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final String address;
    private final UUID service;
    private final UUID write;
    private final UUID notify;
    private final Consumer<byte[]> onWrite;
    private final Runnable onDropped;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile BluetoothGatt gatt;
    private volatile boolean notifying;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notification;

    /** onWrite gets each value the app writes; onDropped runs when the link drops. */
    GattLink(String address, UUID service, UUID write, UUID notify, Consumer<byte[]> onWrite, Runnable onDropped) {
        this.address = address;
        this.service = service;
        this.write = write;
        this.notify = notify;
        this.onWrite = onWrite;
        this.onDropped = onDropped;
    }

    /** Serves a GATT connection the app has opened to the stand-in's address. */
    void serve(BluetoothGatt connection) {
        ShadowBluetoothGatt shadow = Shadow.extract(connection);
        BluetoothGattService served = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        served.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notification = new BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notification.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        served.addCharacteristic(notification);
        shadow.addDiscoverableService(served);
        shadow.allowCharacteristicNotification(notification);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        gatt = connection;
        notifying = false;
        handler.post(() -> shadow.notifyConnection(address));
    }

    boolean isConnected() {
        return gatt != null;
    }

    /** Whether the app has turned notifications on over this link. */
    boolean notifying() {
        return notifying;
    }

    /** Sends the value to the app as a notification, while linked. */
    void send(byte[] value) {
        BluetoothGatt current = gatt;
        if (current != null) {
            notification.setValue(value);
            app.onCharacteristicChanged(current, notification, value);
        }
    }

    /** The link drops as if the device went out of range. */
    void drop() {
        BluetoothGatt current = gatt;
        if (current != null) {
            ((ShadowBluetoothGatt) Shadow.extract(current)).notifyDisconnection(address);
        }
    }

    /** Sits between the GATT shadow and the app's callback, to take what the app writes. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt from, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && from == gatt) {
                gatt = null;
                notifying = false;
                onDropped.run();
            }
            app.onConnectionStateChange(from, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt from, int status) {
            app.onServicesDiscovered(from, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(from, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt from, int mtu, int status) {
            app.onMtuChanged(from, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            handler.post(() -> onWrite.accept(value));
            app.onCharacteristicWrite(from, characteristic, status);
        }
    }
}
