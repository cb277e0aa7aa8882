// Stands in for the GAIA client SDK's ANC subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface ANCSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.ANC;
    }

    void onInfo(ANCInfo info, Object value);

    void onError(ANCInfo info, Reason reason);
}
