// Stands in for the GAIA client SDK's AudioFileStorage subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.AudioFileStorageCommand;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface AudioFileStorageSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.AUDIO_FILE_STORAGE;
    }

    void onResponse(AudioFileStorageCommand command, byte[] payload);

    void onNotification(AudioFileStorageCommand command, byte[] payload);

    void onError(AudioFileStorageCommand command, Reason reason, int statusValue, byte[] payload);
}
