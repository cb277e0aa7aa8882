package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BleEqProtocolClient;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.identity.BleDeviceIdentityProtocolClient;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.mic.BleMicGainProtocolClient;

/**
 * GATT client of the source switch: connects, finds the service, enables notifications on the
 * notification characteristic and is then ready. Each command is one request frame written to the
 * command characteristic; its response comes back as a notification with the same id, and ids
 * 134-136 are the device's own notifications, handed to the listener. One command is in flight
 * at a time. GATT callbacks are handled on the main thread.
 */
public final class BleSourceSwitchClient implements BleProtocolCommandExecutor {
    /** How long a command waits for its response. */
    private static final long COMMAND_TIMEOUT_MS = 5000L;
    /** How often setAudioSourceAndWait reads the source back while it waits. */
    private static final long SOURCE_POLL_INTERVAL_MS = 200L;

    /**
     * The course of one connection. Every callback may arrive after the client was replaced or
     * closed; onDisconnected comes once, when the link ends without being asked to or before it
     * was ready.
     */
    public interface ConnectionCallback {
        void onReady(BleSourceSwitchClient client);

        void onDisconnected();

        void onError(BleSourceSwitchError error, String message);
    }

    private final Context context;
    private final BleSourceSwitchListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BleEqProtocolClient eq = new BleEqProtocolClient(this);
    private final BleMicGainProtocolClient micGain = new BleMicGainProtocolClient(this);
    private final BleDeviceIdentityProtocolClient deviceIdentity = new BleDeviceIdentityProtocolClient(this);
    private ConnectionCallback connectionCallback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic commandCharacteristic;
    private boolean ready;
    private BleSourceCommand pendingCommand;
    private BleSourceSwitchCallback<BleSourceResponse> pendingCallback;
    private final Runnable commandTimeout = () -> finishPending(BleSourceSwitchError.TIMEOUT, "No response within " + COMMAND_TIMEOUT_MS + " ms");

    public BleSourceSwitchClient(Context context, BleSourceSwitchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public BleEqProtocolClient getEq() {
        return eq;
    }

    public BleMicGainProtocolClient getMicGain() {
        return micGain;
    }

    public BleDeviceIdentityProtocolClient getDeviceIdentity() {
        return deviceIdentity;
    }

    /** True once notifications are enabled, until the link ends. */
    public boolean isConnected() {
        return ready;
    }

    public void connect(String address, ConnectionCallback callback) {
        connectionCallback = callback;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            failSetup(BleSourceSwitchError.BLUETOOTH_UNAVAILABLE, "Bluetooth is unavailable or off");
            return;
        }
        if (!BleSourceSwitchPermissions.INSTANCE.hasConnectPermission(context)) {
            failSetup(BleSourceSwitchError.PERMISSION_DENIED, "Bluetooth connect permission is not granted");
            return;
        }
        try {
            gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (IllegalArgumentException e) {
            failSetup(BleSourceSwitchError.CONNECTION_FAILED, "Invalid BLE address " + address);
            return;
        } catch (SecurityException e) {
            failSetup(BleSourceSwitchError.PERMISSION_DENIED, e.getMessage());
            return;
        }
        if (gatt == null) {
            failSetup(BleSourceSwitchError.CONNECTION_FAILED, "Could not start a GATT connection to " + address);
        }
    }

    /**
     * Ends the link as asked by the app and releases the GATT client; a pending command fails
     * with NOT_CONNECTED.
     */
    public void disconnect() {
        BluetoothGatt current = gatt;
        if (current != null) {
            current.disconnect();
        }
        drop(false);
    }

    public void close() {
        disconnect();
    }

    public void getFirmwareVersion(BleSourceSwitchCallback<BleSourceFirmwareVersion> callback) {
        BleProtocolCommandExecutorKt.executeTyped(this, BleSourceCommand.GET_FW_VERSION, new byte[0], callback,
                (BleSourceResponse response) -> response instanceof BleSourceResponse.FirmwareVersion ? ((BleSourceResponse.FirmwareVersion) response).getValue() : null);
    }

    public void getCurrentAudioSource(BleSourceSwitchCallback<BleCurrentSource> callback) {
        BleProtocolCommandExecutorKt.executeTyped(this, BleSourceCommand.GET_AUDIO_SOURCE, new byte[0], callback,
                (BleSourceResponse response) -> response instanceof BleSourceResponse.CurrentSource ? ((BleSourceResponse.CurrentSource) response).getValue() : null);
    }

    public void setAudioSource(int targetSource, BleSourceSwitchCallback<BleSourceStatus> callback) {
        BleProtocolCommandExecutorKt.executeTyped(this, BleSourceCommand.SET_AUDIO_SOURCE, new byte[] {(byte) targetSource}, callback,
                BleSourceSwitchClient::extractStatus);
    }

    /**
     * Nothing on the wire tells that a switch has finished, so after an OK the source is read back
     * until it is the target (then OK), or TIMEOUT after timeoutSeconds. Any other status of the
     * set is reported as it is.
     */
    public void setAudioSourceAndWait(int targetSource, int timeoutSeconds, BleSourceSwitchCallback<BleSourceStatus> callback) {
        long deadline = SystemClock.uptimeMillis() + timeoutSeconds * 1000L;
        setAudioSource(targetSource, new BleSourceSwitchCallback<BleSourceStatus>() {
            @Override
            public void onSuccess(BleSourceStatus status) {
                if (status.isStableSuccess()) {
                    awaitSource(targetSource, deadline, timeoutSeconds, callback);
                } else {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onError(BleSourceSwitchError error, String message) {
                callback.onError(error, message);
            }
        });
    }

    private void awaitSource(int targetSource, long deadline, int timeoutSeconds, BleSourceSwitchCallback<BleSourceStatus> callback) {
        getCurrentAudioSource(new BleSourceSwitchCallback<BleCurrentSource>() {
            @Override
            public void onSuccess(BleCurrentSource current) {
                if (current.getSource() == targetSource) {
                    callback.onSuccess(new BleSourceStatus(current.getStatusCode()));
                } else if (SystemClock.uptimeMillis() >= deadline) {
                    callback.onError(BleSourceSwitchError.TIMEOUT, "Source is still " + current.getSource() + " after " + timeoutSeconds + " s");
                } else {
                    mainHandler.postDelayed(() -> awaitSource(targetSource, deadline, timeoutSeconds, callback), SOURCE_POLL_INTERVAL_MS);
                }
            }

            @Override
            public void onError(BleSourceSwitchError error, String message) {
                callback.onError(error, message);
            }
        });
    }

    public void getCapability(BleSourceSwitchCallback<BleSourceCapability> callback) {
        BleProtocolCommandExecutorKt.executeTyped(this, BleSourceCommand.GET_CAPABILITY, new byte[0], callback,
                (BleSourceResponse response) -> response instanceof BleSourceResponse.Capability ? ((BleSourceResponse.Capability) response).getValue() : null);
    }

    public void setPowerOff(BleSourceSwitchCallback<BleSourceStatus> callback) {
        BleProtocolCommandExecutorKt.executeTyped(this, BleSourceCommand.SET_POWER_OFF, new byte[0], callback,
                BleSourceSwitchClient::extractStatus);
    }

    public void getDeviceVolume(BleSourceSwitchCallback<BleDeviceVolumeStatus> callback) {
        BleProtocolCommandExecutorKt.executeTyped(this, BleSourceCommand.GET_DEVICE_VOLUME, new byte[0], callback,
                (BleSourceResponse response) -> response instanceof BleSourceResponse.DeviceVolume ? ((BleSourceResponse.DeviceVolume) response).getValue() : null);
    }

    public void setDeviceVolume(int volume, BleSourceSwitchCallback<BleSourceStatus> callback) {
        BleProtocolCommandExecutorKt.executeTyped(this, BleSourceCommand.SET_DEVICE_VOLUME, new byte[] {(byte) volume}, callback,
                BleSourceSwitchClient::extractStatus);
    }

    private static BleSourceStatus extractStatus(BleSourceResponse response) {
        return response instanceof BleSourceResponse.Status ? ((BleSourceResponse.Status) response).getValue() : null;
    }

    @Override
    public void executeProtocolCommand(BleSourceCommand command, byte[] payload, BleSourceSwitchCallback<BleSourceResponse> callback) {
        if (!ready) {
            callback.onError(BleSourceSwitchError.NOT_CONNECTED, "BLE source service is not connected");
            return;
        }
        if (pendingCallback != null) {
            callback.onError(BleSourceSwitchError.OPERATION_IN_PROGRESS, pendingCommand.name() + " is still waiting for its response");
            return;
        }
        pendingCommand = command;
        pendingCallback = callback;
        mainHandler.postDelayed(commandTimeout, COMMAND_TIMEOUT_MS);
        commandCharacteristic.setValue(BleSourceSwitchFrames.INSTANCE.buildCommand(command, payload));
        commandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(commandCharacteristic)) {
            finishPending(BleSourceSwitchError.GATT_OPERATION_FAILED, "Writing " + command.name() + " failed");
        }
    }

    /** Answers the pending command, if any, with an error. */
    private void finishPending(BleSourceSwitchError error, String message) {
        BleSourceSwitchCallback<BleSourceResponse> callback = pendingCallback;
        clearPending();
        if (callback != null) {
            callback.onError(error, message);
        }
    }

    private void clearPending() {
        mainHandler.removeCallbacks(commandTimeout);
        pendingCommand = null;
        pendingCallback = null;
    }

    private void failSetup(BleSourceSwitchError error, String message) {
        ConnectionCallback callback = connectionCallback;
        connectionCallback = null;
        BluetoothGatt current = gatt;
        gatt = null;
        ready = false;
        if (current != null) {
            current.disconnect();
            current.close();
        }
        if (callback != null) {
            callback.onError(error, message);
        }
    }

    /**
     * Ends the session. The connection callback hears onDisconnected (posted) when the link ended
     * on its own (report) or before it was ready, so that a waiting connect is answered.
     */
    private void drop(boolean report) {
        BluetoothGatt current = gatt;
        boolean wasReady = ready;
        gatt = null;
        ready = false;
        commandCharacteristic = null;
        if (current != null) {
            current.close();
        }
        finishPending(BleSourceSwitchError.NOT_CONNECTED, "BLE source service disconnected");
        ConnectionCallback callback = connectionCallback;
        connectionCallback = null;
        if (callback != null && (report || !wasReady)) {
            mainHandler.post(callback::onDisconnected);
        }
    }

    private void onConnectionState(BluetoothGatt from, int status, int newState) {
        if (from != gatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (!from.discoverServices()) {
                failSetup(BleSourceSwitchError.GATT_OPERATION_FAILED, "Service discovery could not start");
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            drop(true);
        }
    }

    private void onServicesDiscovered(BluetoothGatt from, int status) {
        if (from != gatt) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failSetup(BleSourceSwitchError.GATT_OPERATION_FAILED, "Service discovery failed: " + status);
            return;
        }
        BleSourceSwitchUuids uuids = BleSourceSwitchUuids.INSTANCE;
        BluetoothGattService service = from.getService(uuids.getSERVICE());
        if (service == null) {
            failSetup(BleSourceSwitchError.SERVICE_NOT_FOUND, "Service " + uuids.getSERVICE() + " not found");
            return;
        }
        BluetoothGattCharacteristic command = service.getCharacteristic(uuids.getCOMMAND());
        BluetoothGattCharacteristic notification = service.getCharacteristic(uuids.getNOTIFICATION());
        BluetoothGattDescriptor cccd = notification != null ? notification.getDescriptor(uuids.getCCCD()) : null;
        if (command == null || cccd == null) {
            failSetup(BleSourceSwitchError.CHARACTERISTIC_NOT_FOUND, "Command or notification characteristic not found");
            return;
        }
        commandCharacteristic = command;
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!from.setCharacteristicNotification(notification, true) || !from.writeDescriptor(cccd)) {
            failSetup(BleSourceSwitchError.GATT_OPERATION_FAILED, "Could not enable notifications");
        }
    }

    private void onNotificationsEnabled(BluetoothGatt from, int status) {
        if (from != gatt) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failSetup(BleSourceSwitchError.GATT_OPERATION_FAILED, "Enabling notifications failed: " + status);
            return;
        }
        ready = true;
        if (connectionCallback != null) {
            connectionCallback.onReady(this);
        }
    }

    /** A frame from the notification characteristic: a device notification or a response. */
    private void onFrame(BluetoothGatt from, byte[] frame) {
        if (from != gatt) {
            return;
        }
        int id = frame.length > 2 ? frame[2] & 0xff : -1;
        if (BleSourceNotificationId.fromId(id) != null) {
            BleSourceNotification notification;
            try {
                notification = BleSourceSwitchFrames.INSTANCE.parseNotification(frame);
            } catch (RuntimeException e) {
                listener.onError(BleSourceSwitchError.PROTOCOL_ERROR, "Bad notification: " + e.getMessage());
                return;
            }
            listener.onNotification(notification);
            return;
        }
        BleSourceSwitchCallback<BleSourceResponse> callback = pendingCallback;
        if (callback == null || pendingCommand.getId() != id) {
            listener.onError(BleSourceSwitchError.PROTOCOL_ERROR, "Unexpected frame with id " + id);
            return;
        }
        BleSourceResponse response;
        try {
            // A short payload throws in the codecs, or hands a null to a non-null field.
            response = BleSourceSwitchFrames.INSTANCE.parseResponse(frame);
        } catch (RuntimeException e) {
            finishPending(BleSourceSwitchError.PROTOCOL_ERROR, pendingCommand.name() + ": " + e.getMessage());
            return;
        }
        clearPending();
        callback.onSuccess(response);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt from, int status, int newState) {
            mainHandler.post(() -> onConnectionState(from, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt from, int status) {
            mainHandler.post(() -> BleSourceSwitchClient.this.onServicesDiscovered(from, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, int status) {
            mainHandler.post(() -> onNotificationsEnabled(from, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mainHandler.post(() -> {
                    if (from == gatt) {
                        finishPending(BleSourceSwitchError.GATT_OPERATION_FAILED, "Command write failed: " + status);
                    }
                });
            }
        }

        /** Before API 33 the value is read from the characteristic. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            onCharacteristicChanged(from, characteristic, value != null ? value : new byte[0]);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] frame = value.clone();
            mainHandler.post(() -> onFrame(from, frame));
        }
    };
}
