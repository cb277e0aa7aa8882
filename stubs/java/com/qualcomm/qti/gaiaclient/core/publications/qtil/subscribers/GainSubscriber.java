// Stands in for the GAIA client SDK's Gain subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface GainSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.GAIN;
    }

    void onInfo(GainInfo info, Object value);

    void onError(GainInfo info, Reason reason);
}
