// Stands in for the GAIA client SDK's ANC publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ANCSubscriber;

import unnamed.PublisherDispatcher;

public class ANCPublisher extends Publisher<ANCSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.ANC;
    }

    public void publishError(ANCInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(0, info, reason));
    }

    public static void notifyError(ANCInfo info, Reason reason, ANCSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
