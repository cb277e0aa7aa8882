// Stands in for the GAIA client SDK's AudioResource subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface AudioResourceSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.AUDIO_RESOURCE;
    }

    void onInfo(AudioResourceInfo info, Object value);

    void onError(AudioResourceInfo info, Reason reason);
}
