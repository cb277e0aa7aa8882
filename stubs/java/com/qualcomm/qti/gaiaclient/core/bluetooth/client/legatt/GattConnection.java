// Stands in for the GAIA client SDK's LE GATT connection (outside code, written from this app's callers and the legatt files beside it).
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.data.Characteristic;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.data.GattDescription;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.data.Notification;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.UsbContext;

/**
 * The GAIA link to one device over LE GATT. connect opens the GATT connection; once it is up and
 * has settled, it asks for a high connection priority and discovers the services, finds the GAIA
 * service and turns on, one at a time, each notification the GAIA description lists (a mandatory
 * one that cannot be turned on ends the attempt). Then the link is up: GAIA packets are written to
 * the command characteristic, each once the previous write is acknowledged, and each packet the
 * device notifies is handed on. An attempt not up within the handshake time-out ends in TIME_OUT;
 * a connection that ends before it is up ends in the status its disconnection maps to. The GATT
 * work runs on the connection's own thread.
 */
public final class GattConnection {
    /** The GAIA service's characteristics, which the checkout does not name: chosen here and in the earbud stand-in. */
    public static final UUID COMMAND = UUID.fromString("4F1D0001-6A2B-4C8E-9D3F-5B7A1C0E2D40");
    public static final UUID RESPONSE = UUID.fromString("4F1D0002-6A2B-4C8E-9D3F-5B7A1C0E2D40");

    /** What the link tells its owner, on the connection's thread. */
    public interface Listener {
        /** The GAIA service is found and its notifications are on: packets can be written. */
        void onConnected();

        /** A GAIA packet the device notified. */
        void onPacket(byte[] packet);

        /** The connection has ended, with the status it ended in; nothing more comes. */
        void onDisconnected(BluetoothStatus status);
    }

    /** The statuses Android reports when a connection ends, to read one by its value. */
    private static final GattStatus[] CONNECTION_STATUSES = {ConnectionStatus.CONN_NONE.INSTANCE,
            ConnectionStatus.CONN_L2C_FAILURE.INSTANCE, ConnectionStatus.CONN_TIMEOUT.INSTANCE,
            ConnectionStatus.CONN_TERMINATE_PEER_USER.INSTANCE, ConnectionStatus.CONN_TERMINATED_POWER_OFF.INSTANCE,
            ConnectionStatus.CONN_TERMINATE_LOCAL_HOST.INSTANCE, ConnectionStatus.CONN_LMP_TIMEOUT.INSTANCE,
            ConnectionStatus.CONN_FAILED_ESTABLISHMENT.INSTANCE};

    /** The notification type to turn on for a characteristic: notify where it can, else indicate. */
    private static final UsbContext NOTIFY_OR_INDICATE = characteristic ->
            (((BluetoothGattCharacteristic) characteristic).getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;

    private static final UUID SERVICE = ServiceUuid.Gaia.INSTANCE.getUuid();
    private static final Characteristic COMMAND_CHARACTERISTIC = new Characteristic(SERVICE, COMMAND);
    /** Pairing is induced by the first write to the command characteristic; the responses come as notifications. */
    private static final GattDescription DESCRIPTION = new GattDescription(COMMAND_CHARACTERISTIC,
            Collections.singleton(new Notification(SERVICE, RESPONSE, true, NOTIFY_OR_INDICATE)));

    private final BluetoothDevice device;
    private final Listener listener;
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, runnable -> {
        Thread thread = new Thread(runnable, "gaia-gatt");
        thread.setDaemon(true);
        return thread;
    });
    private final ArrayDeque<Notification> enabling = new ArrayDeque<>();
    private final ArrayDeque<byte[]> packets = new ArrayDeque<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic command;
    private boolean settling;
    private boolean up;
    private boolean writing;
    private volatile boolean closed;

    public GattConnection(BluetoothDevice device, Listener listener) {
        this.device = device;
        this.listener = listener;
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    /** Opens the GATT connection; the handshake time-out starts now. */
    @SuppressLint("MissingPermission")
    public void connect(Context context) {
        post(() -> {
            try {
                gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
            } catch (SecurityException e) {
                gatt = null;
            }
            if (gatt == null) {
                end(BluetoothStatus.CONNECTION_FAILED);
            }
        });
        schedule(() -> {
            if (!up) {
                Log.w(GattConnectionKt.TAG, "[connect] no GAIA link to " + device.getAddress() + " in time");
                end(BluetoothStatus.TIME_OUT);
            }
        }, GattConnectionKt.HANDSHAKE_TIMEOUT_MS);
    }

    /** Queues a GAIA packet for the device; false once the connection is closed. */
    public boolean write(byte[] packet) {
        if (closed) {
            return false;
        }
        post(() -> {
            packets.add(packet);
            writeNext();
        });
        return !closed;
    }

    /** Drops the connection, without telling the listener. */
    @SuppressLint("MissingPermission")
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            executor.execute(() -> {
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
            });
        } catch (RejectedExecutionException ignored) {
            // already shut down
        }
        executor.shutdown();
    }

    /** Ends the connection and tells the listener, once. */
    private void end(BluetoothStatus status) {
        if (!closed) {
            close();
            listener.onDisconnected(status);
        }
    }

    private void post(Runnable task) {
        schedule(task, 0);
    }

    /** Runs the task on the connection's thread after the delay, unless the connection is closed by then. */
    private void schedule(Runnable task, long delayMs) {
        try {
            executor.schedule(() -> {
                if (!closed) {
                    task.run();
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException ignored) {
            // closed
        }
    }

    @SuppressLint("MissingPermission")
    private void onConnectionStateChange(int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!up && !settling) {
                settling = true;
                schedule(() -> {
                    gatt.requestConnectionPriority(Priority.HIGH.getValue());
                    if (!gatt.discoverServices()) {
                        end(BluetoothStatus.CONNECTION_FAILED);
                    }
                }, GattConnectionKt.CONNECT_SETTLE_DELAY_MS);
            }
        } else if (!up) {
            end(GattConnectionKt.bluetoothStatus(connectionStatus(status)));
        } else {
            Log.w(GattConnectionKt.TAG, "[onConnectionStateChange] link to " + device.getAddress() + " lost, status " + status);
            end(BluetoothStatus.CONNECTION_LOST);
        }
    }

    private static GattStatus connectionStatus(int value) {
        for (GattStatus status : CONNECTION_STATUSES) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }

    private void onServicesDiscovered(int status) {
        BluetoothGattService service = gatt.getService(COMMAND_CHARACTERISTIC.getService());
        command = service == null ? null : service.getCharacteristic(COMMAND_CHARACTERISTIC.getCharacteristic());
        if (status != BluetoothGatt.GATT_SUCCESS || command == null) {
            Log.w(GattConnectionKt.TAG, "[onServicesDiscovered] no GAIA service on " + device.getAddress());
            end(BluetoothStatus.CONNECTION_FAILED);
            return;
        }
        enabling.addAll(DESCRIPTION.getNotifications());
        enableNext();
    }

    /** Turns on the next notification; once all are on, the link is up. */
    @SuppressLint("MissingPermission")
    private void enableNext() {
        Notification next = enabling.poll();
        if (next == null) {
            up = true;
            listener.onConnected();
            writeNext();
            return;
        }
        BluetoothGattService service = gatt.getService(next.getService());
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(next.getCharacteristic());
        BluetoothGattDescriptor cccd = characteristic == null ? null
                : characteristic.getDescriptor(UuidDescriptor.ClientCharacteristicConfiguration.INSTANCE.getUuid());
        if (cccd != null && gatt.setCharacteristicNotification(characteristic, true)) {
            cccd.setValue((byte[]) next.getNotify().invoke(characteristic));
            if (gatt.writeDescriptor(cccd)) {
                return;
            }
        }
        onEnabled(next, false);
    }

    private void onEnabled(Notification notification, boolean enabled) {
        if (!enabled && notification.getMandatory()) {
            Log.w(GattConnectionKt.TAG, "[onEnabled] notifications of " + notification.getCharacteristic() + " are off");
            end(BluetoothStatus.CONNECTION_FAILED);
        } else {
            enableNext();
        }
    }

    @SuppressLint("MissingPermission")
    private void writeNext() {
        if (!up || writing || packets.isEmpty()) {
            return;
        }
        command.setValue(packets.poll());
        command.setWriteType(WriteType.DEFAULT.getValue());
        writing = gatt.writeCharacteristic(command);
        if (!writing) {
            end(BluetoothStatus.CONNECTION_LOST);
        }
    }

    /** The listed notification of the characteristic, or null. */
    private static Notification notificationOf(BluetoothGattCharacteristic characteristic) {
        return DESCRIPTION.getNotification(characteristic.getService().getUuid(), characteristic.getUuid());
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt from, int status, int newState) {
            post(() -> {
                if (from == gatt) {
                    GattConnection.this.onConnectionStateChange(status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt from, int status) {
            post(() -> {
                if (from == gatt) {
                    GattConnection.this.onServicesDiscovered(status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, int status) {
            Notification notification = notificationOf(descriptor.getCharacteristic());
            post(() -> {
                if (from == gatt && notification != null) {
                    onEnabled(notification, status == BluetoothGatt.GATT_SUCCESS);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int status) {
            post(() -> {
                if (from == gatt) {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.w(GattConnectionKt.TAG, "[onCharacteristicWrite] a packet was refused, status " + status);
                    }
                    writing = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(from, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (value == null || notificationOf(characteristic) == null) {
                return;
            }
            byte[] packet = value.clone();
            post(() -> {
                if (from == gatt && up) {
                    listener.onPacket(packet);
                }
            });
        }
    };
}
