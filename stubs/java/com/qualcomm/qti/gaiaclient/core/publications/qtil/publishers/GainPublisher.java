// Stands in for the GAIA client SDK's Gain publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.GainSubscriber;

import unnamed.PublisherDispatcher;

public class GainPublisher extends Publisher<GainSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.GAIN;
    }

    public void publishGainIndex(int index) {
        forEachSubscriber(subscriber -> notifyGainIndex(index, subscriber));
    }

    public static void notifyGainIndex(int index, GainSubscriber subscriber) {
        subscriber.onInfo(GainInfo.GAIN_INDEX, index);
    }

    public void publishError(GainInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(14, info, reason));
    }

    public static void notifyError(GainInfo info, Reason reason, GainSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
