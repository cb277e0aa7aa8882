/*
 * Maps a GATT connection status to the client's BluetoothStatus and holds the connection timing
 * constants and log tag. bluetoothStatus checks the given status against each ConnectionStatus
 * singleton in turn and returns on the first match.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;

import unnamed.EqualityUtils;

public final class GattConnectionKt {

    /**
     * 15,000 ms, that is 15 seconds.
     */
    static final long HANDSHAKE_TIMEOUT_MS = 15_000L;

    /**
     * 400 ms.
     */
    static final long CONNECT_SETTLE_DELAY_MS = 400L;

    static final String TAG = "GattConnection";

    private static final boolean LOG_METHODS = false;

    /**
     * Only CONN_LMP_TIMEOUT and CONN_TIMEOUT yield TIME_OUT. Each other listed status returns
     * CONNECTION_FAILED, which is also the fallback for any status not listed, so those branches
     * give the same result as the default.
     */
    static final BluetoothStatus bluetoothStatus(final GattStatus gattStatus) {
        if(EqualityUtils.areEqual(gattStatus, ConnectionStatus.CONN_FAILED_ESTABLISHMENT.INSTANCE))
            return BluetoothStatus.CONNECTION_FAILED;

        else if(EqualityUtils.areEqual(gattStatus, ConnectionStatus.CONN_L2C_FAILURE.INSTANCE))
            return BluetoothStatus.CONNECTION_FAILED;

        else if(EqualityUtils.areEqual(gattStatus, ConnectionStatus.CONN_LMP_TIMEOUT.INSTANCE))
            return BluetoothStatus.TIME_OUT;

        else if(EqualityUtils.areEqual(gattStatus, ConnectionStatus.CONN_NONE.INSTANCE))
            return BluetoothStatus.CONNECTION_FAILED;

        else if(EqualityUtils.areEqual(gattStatus, ConnectionStatus.CONN_TERMINATED_POWER_OFF.INSTANCE))
            return BluetoothStatus.CONNECTION_FAILED;

        else if(EqualityUtils.areEqual(gattStatus, ConnectionStatus.CONN_TERMINATE_LOCAL_HOST.INSTANCE))
            return BluetoothStatus.CONNECTION_FAILED;

        else if(EqualityUtils.areEqual(gattStatus, ConnectionStatus.CONN_TERMINATE_PEER_USER.INSTANCE))
            return BluetoothStatus.CONNECTION_FAILED;

        else if(EqualityUtils.areEqual(gattStatus, ConnectionStatus.CONN_TIMEOUT.INSTANCE))
            return BluetoothStatus.TIME_OUT;

        else return BluetoothStatus.CONNECTION_FAILED;
    }
}
