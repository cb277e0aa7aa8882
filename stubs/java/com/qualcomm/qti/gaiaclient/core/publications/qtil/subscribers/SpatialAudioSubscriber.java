// Stands in for the GAIA client SDK's SpatialAudio subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface SpatialAudioSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.SPATIAL_AUDIO;
    }

    void onInfo(SpatialAudioInfo info, Object value);

    void onError(SpatialAudioInfo info, Reason reason);
}
