// Stands in for the GAIA client SDK's connection publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ConnectionSubscriber;

import unnamed.PublisherDispatcher;

/** Publishes the link's state changes and failures. */
public class ConnectionPublisher extends Publisher<ConnectionSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.CONNECTION;
    }

    public void publishConnectionState(Device device, ConnectionState state) {
        forEachSubscriber(new PublisherDispatcher(7, device, state));
    }

    public void publishConnectionError(Device device, BluetoothStatus status) {
        forEachSubscriber(new PublisherDispatcher(6, device, status));
    }

    public static void notifyConnectionState(Device device, ConnectionState state, ConnectionSubscriber subscriber) {
        subscriber.onConnectionStateChanged(device, state);
    }

    public static void notifyConnectionError(Device device, BluetoothStatus status, ConnectionSubscriber subscriber) {
        subscriber.onConnectionError(device, status);
    }
}
