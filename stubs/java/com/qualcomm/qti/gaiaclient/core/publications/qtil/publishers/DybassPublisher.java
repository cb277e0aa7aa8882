// Stands in for the GAIA client SDK's Dybass publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DybassSubscriber;

import unnamed.PublisherDispatcher;

public class DybassPublisher extends Publisher<DybassSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.DYBASS;
    }

    public void publishDybassState(boolean state) {
        forEachSubscriber(subscriber -> notifyDybassState(state, subscriber));
    }

    public static void notifyDybassState(boolean state, DybassSubscriber subscriber) {
        subscriber.onInfo(DybassInfo.DYBASS_STATE, state);
    }

    public void publishError(DybassInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(11, info, reason));
    }

    public static void notifyError(DybassInfo info, Reason reason, DybassSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
