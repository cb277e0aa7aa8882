// Stands in for the GAIA client SDK's AudioCuration subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface AudioCurationSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.AUDIO_CURATION;
    }

    void onInfo(ACInfo info, Object value);

    void onError(ACInfo info, Reason reason);
}
