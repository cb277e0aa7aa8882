// Stands in for the GAIA client SDK's AudioResource publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioResourceSubscriber;

import unnamed.PublisherDispatcher;

public class AudioResourcePublisher extends Publisher<AudioResourceSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.AUDIO_RESOURCE;
    }

    public void publishAudioResource(int resource) {
        forEachSubscriber(subscriber -> notifyAudioResource(resource, subscriber));
    }

    public static void notifyAudioResource(int resource, AudioResourceSubscriber subscriber) {
        subscriber.onInfo(AudioResourceInfo.AudioResource, resource);
    }

    public void publishError(AudioResourceInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(2, info, reason));
    }

    public static void notifyError(AudioResourceInfo info, Reason reason, AudioResourceSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
