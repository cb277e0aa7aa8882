// Stands in for the GAIA client SDK's Protocol publisher (outside code; only the error path this app's dispatcher names).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ProtocolSubscriber;

import unnamed.PublisherDispatcher;

public class ProtocolPublisher extends Publisher<ProtocolSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.PROTOCOL;
    }

    public void publishError(Object info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(23, info, reason));
    }

    public static void notifyError(Object info, Reason reason, ProtocolSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
