/*
 * Device stand-in: the Jieli earbud of JieliEarbud reached over GATT instead of RFCOMM (LE, or GATT
 * over classic Bluetooth). Its OTA service, whose UUIDs are chosen here (and in
 * unnamed.JieliBleClient), takes the app's packets on the write characteristic, in pieces, and
 * answers as notifications, through Robolectric's GATT shadows. A reboot drops the GATT link.
 */
package standins;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

public class JieliGattEarbud extends JieliEarbud {
    static final UUID SERVICE = UUID.fromString("6A1E0000-3B7C-4C2D-9E51-0F4A2B8C7D10");
    static final UUID WRITE = UUID.fromString("6A1E0001-3B7C-4C2D-9E51-0F4A2B8C7D10");
    static final UUID NOTIFY = UUID.fromString("6A1E0002-3B7C-4C2D-9E51-0F4A2B8C7D10");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public JieliGattEarbud(String address, String name) {
        super(address, name);
    }

    /** A GATT connection the app opens to this address is served here. */
    @Override
    public RfcommDevice attach() {
        ShadowBluetoothDevice shadow = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onNewGattConnection);
        return this;
    }

    @Override
    public void detach() {
        dropLink();
    }

    @Override
    public boolean isConnected() {
        return gatt != null;
    }

    @Override
    protected void out(byte[] packet) {
        BluetoothGatt current = gatt;
        if (current != null) {
            notify.setValue(packet);
            app.onCharacteristicChanged(current, notify, packet);
        }
    }

    @Override
    protected String bleAddress() {
        return address;
    }

    @Override
    protected void reboot() {
        handler.postDelayed(this::dropLink, REBOOT_MS);
    }

    private void dropLink() {
        BluetoothGatt current = gatt;
        if (current != null) {
            ((ShadowBluetoothGatt) Shadow.extract(current)).notifyDisconnection(address);
        }
    }

    private void onNewGattConnection(BluetoothGatt connection) {
        ShadowBluetoothGatt shadow = Shadow.extract(connection);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        gatt = connection;
        handler.post(() -> shadow.notifyConnection(address));
    }

    /** Sits between the GATT shadow and the app's callback, to take what the app writes. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt from, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && from == gatt) {
                gatt = null;
                onDisconnected();
            }
            app.onConnectionStateChange(from, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt from, int status) {
            app.onServicesDiscovered(from, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(from, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt from, int mtu, int status) {
            app.onMtuChanged(from, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int status) {
            byte[] piece = characteristic.getValue().clone();
            handler.post(() -> onReceive(piece));
            app.onCharacteristicWrite(from, characteristic, status);
        }
    }
}
