// Stands in for the GAIA client SDK's Connection subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface ConnectionSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.CONNECTION;
    }

    void onConnectionStateChanged(Device device, ConnectionState state);

    void onConnectionError(Device device, BluetoothStatus status);
}
