// Stands in for the GAIA client SDK's Led subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface LedSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.LED;
    }

    void onInfo(LedInfo info, Object value);

    void onError(LedInfo info, Reason reason);
}
