// Stands in for the GAIA client SDK's Earbud publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.EarbudSubscriber;

import unnamed.PublisherDispatcher;

public class EarbudPublisher extends Publisher<EarbudSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.EARBUD;
    }

    public void publishInfo(EarbudInfo info, Object value) {
        forEachSubscriber(subscriber -> subscriber.onInfo(info, value));
    }

    public void publishError(EarbudInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(13, info, reason));
    }

    public static void notifyError(EarbudInfo info, Reason reason, EarbudSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
