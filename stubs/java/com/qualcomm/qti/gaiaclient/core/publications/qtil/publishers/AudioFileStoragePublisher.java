// Stands in for the GAIA client SDK's audio-file-storage publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.AudioFileStorageCommand;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioFileStorageSubscriber;

public class AudioFileStoragePublisher extends Publisher<AudioFileStorageSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.AUDIO_FILE_STORAGE;
    }

    public void publishResponse(AudioFileStorageCommand command, byte[] payload) {
        forEachSubscriber(subscriber -> subscriber.onResponse(command, payload));
    }

    public void publishNotification(AudioFileStorageCommand command, byte[] payload) {
        forEachSubscriber(subscriber -> subscriber.onNotification(command, payload));
    }

    public void publishError(AudioFileStorageCommand command, Reason reason, int statusValue, byte[] payload) {
        forEachSubscriber(subscriber -> subscriber.onError(command, reason, statusValue, payload));
    }
}
