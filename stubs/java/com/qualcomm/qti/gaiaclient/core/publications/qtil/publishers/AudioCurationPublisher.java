// Stands in for the GAIA client SDK's AudioCuration publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioCurationSubscriber;

import unnamed.PublisherDispatcher;

public class AudioCurationPublisher extends Publisher<AudioCurationSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.AUDIO_CURATION;
    }

    public void publishInfo(ACInfo info, Object value) {
        forEachSubscriber(subscriber -> subscriber.onInfo(info, value));
    }

    public void publishError(ACInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(1, info, reason));
    }

    public static void notifyError(ACInfo info, Reason reason, AudioCurationSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
