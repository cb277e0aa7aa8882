// Stands in for the GAIA client SDK's BtAddress publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.BtAddressSubscriber;

import unnamed.PublisherDispatcher;

public class BtAddressPublisher extends Publisher<BtAddressSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.BT_ADDRESS;
    }

    public void publishBtAddressData(byte[] data) {
        forEachSubscriber(subscriber -> notifyBtAddressData(data, subscriber));
    }

    public static void notifyBtAddressData(byte[] data, BtAddressSubscriber subscriber) {
        subscriber.onInfo(BtAddressInfo.BT_ADDRESS_DATA, data);
    }

    public void publishError(BtAddressInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(3, info, reason));
    }

    public static void notifyError(BtAddressInfo info, Reason reason, BtAddressSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
