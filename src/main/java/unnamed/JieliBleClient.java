package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * The GATT link of a Jieli OTA manager, over LE (transport 0) or classic Bluetooth (2): packets go
 * to the write characteristic in pieces of the MTU less 3, one write at a time, and the device's
 * come as notifications. The link is up once notifications are on and the MTU is settled.
 */
public final class JieliBleClient {
    private static final String TAG = "JieliBleClient";
    /** The OTA service and its characteristics, which the checkout does not name: chosen here and in the stand-in. */
    public static final UUID SERVICE = UUID.fromString("6A1E0000-3B7C-4C2D-9E51-0F4A2B8C7D10");
    public static final UUID WRITE = UUID.fromString("6A1E0001-3B7C-4C2D-9E51-0F4A2B8C7D10");
    public static final UUID NOTIFY = UUID.fromString("6A1E0002-3B7C-4C2D-9E51-0F4A2B8C7D10");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final int MTU = 247;

    public volatile BluetoothDevice connectedDevice;
    private final Context context;
    private final JieliConnection connection;
    private final JieliConnection.LinkListener listener;
    private final ArrayDeque<byte[]> pieces = new ArrayDeque<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private int pieceSize = 20;
    private boolean writing;

    public JieliBleClient(Context context, JieliConnection connection, JieliConnection.LinkListener listener) {
        this.context = context;
        this.connection = connection;
        this.listener = listener;
    }

    public synchronized void connect(BluetoothDevice device) {
        disconnect();
        Context appContext = AppContextHolder.appContext != null ? AppContextHolder.appContext : context;
        int transport = connection.transport == 2 ? BluetoothDevice.TRANSPORT_BREDR : BluetoothDevice.TRANSPORT_LE;
        try {
            gatt = device.connectGatt(appContext, false, callback, transport);
        } catch (SecurityException e) {
            gatt = null;
        }
        if (gatt == null) {
            listener.onLinkFailed(device);
        }
    }

    /** Connects again to the address the device gave, which may be a new one. */
    public void reconnect(String address, boolean isNewAdvAddr) {
        Log.d(TAG, "reconnect " + address + ", new address: " + isNewAdvAddr);
        connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    public synchronized boolean write(byte[] data) {
        if (connectedDevice == null || writeCharacteristic == null) {
            return false;
        }
        for (int from = 0; from < data.length; from += pieceSize) {
            byte[] piece = new byte[Math.min(pieceSize, data.length - from)];
            System.arraycopy(data, from, piece, 0, piece.length);
            pieces.add(piece);
        }
        return writing || writeNext();
    }

    public synchronized void disconnect() {
        BluetoothGatt current = gatt;
        gatt = null;
        connectedDevice = null;
        writeCharacteristic = null;
        pieces.clear();
        writing = false;
        if (current != null) {
            try {
                current.disconnect();
                current.close();
            } catch (SecurityException ignored) {
                // nothing more to release
            }
        }
    }

    private boolean writeNext() {
        byte[] piece = pieces.poll();
        writing = piece != null;
        if (piece == null) {
            return true;
        }
        writeCharacteristic.setValue(piece);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            pieces.clear();
            writing = false;
            return false;
        }
        return true;
    }

    private synchronized void lost(BluetoothGatt from) {
        if (from != gatt) {
            return;
        }
        BluetoothDevice device = from.getDevice();
        boolean wasUp = connectedDevice != null;
        disconnect();
        if (wasUp) {
            listener.onLinkLost(device);
        } else {
            listener.onLinkFailed(device);
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt from, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                from.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                lost(from);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt from, int status) {
            BluetoothGattService service = from.getService(SERVICE);
            BluetoothGattCharacteristic write = service != null ? service.getCharacteristic(WRITE) : null;
            BluetoothGattCharacteristic notify = service != null ? service.getCharacteristic(NOTIFY) : null;
            BluetoothGattDescriptor cccd = notify != null ? notify.getDescriptor(CCCD) : null;
            if (status != BluetoothGatt.GATT_SUCCESS || write == null || cccd == null) {
                Log.w(TAG, "OTA service not found on " + from.getDevice().getAddress());
                lost(from);
                return;
            }
            synchronized (JieliBleClient.this) {
                writeCharacteristic = write;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!from.setCharacteristicNotification(notify, true) || !from.writeDescriptor(cccd)) {
                lost(from);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS || !from.requestMtu(MTU)) {
                onMtuChanged(from, 23, BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt from, int mtu, int status) {
            synchronized (JieliBleClient.this) {
                if (from != gatt || connectedDevice != null) {
                    return;
                }
                pieceSize = (status == BluetoothGatt.GATT_SUCCESS ? mtu : 23) - 3;
                connectedDevice = from.getDevice();
            }
            listener.onLinkConnected(from.getDevice());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (JieliBleClient.this) {
                if (from == gatt) {
                    writeNext();
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(from, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (from == gatt && NOTIFY.equals(characteristic.getUuid()) && value != null) {
                listener.onLinkData(value.clone());
            }
        }
    };
}
