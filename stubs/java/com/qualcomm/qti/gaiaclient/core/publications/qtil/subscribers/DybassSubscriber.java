// Stands in for the GAIA client SDK's Dybass subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface DybassSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.DYBASS;
    }

    void onInfo(DybassInfo info, Object value);

    void onError(DybassInfo info, Reason reason);
}
