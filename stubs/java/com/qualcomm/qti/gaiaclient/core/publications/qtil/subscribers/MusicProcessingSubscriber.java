// Stands in for the GAIA client SDK's MusicProcessing subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface MusicProcessingSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.MUSIC_PROCESSING;
    }

    void onInfo(MusicProcessingInfo info, Object value);

    void onError(MusicProcessingInfo info, Reason reason);
}
