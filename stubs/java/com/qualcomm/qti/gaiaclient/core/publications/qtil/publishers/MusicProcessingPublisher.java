// Stands in for the GAIA client SDK's MusicProcessing publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.MusicProcessingSubscriber;

import unnamed.PublisherDispatcher;

public class MusicProcessingPublisher extends Publisher<MusicProcessingSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.MUSIC_PROCESSING;
    }

    public void publishInfo(MusicProcessingInfo info, Object value) {
        forEachSubscriber(subscriber -> subscriber.onInfo(info, value));
    }

    public void publishError(MusicProcessingInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(20, info, reason));
    }

    public static void notifyError(MusicProcessingInfo info, Reason reason, MusicProcessingSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
