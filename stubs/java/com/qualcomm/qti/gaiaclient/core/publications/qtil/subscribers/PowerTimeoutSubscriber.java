// Stands in for the GAIA client SDK's PowerTimeout subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface PowerTimeoutSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.POWER_TIMEOUT;
    }

    void onInfo(PowerTimeoutInfo info, Object value);

    void onError(PowerTimeoutInfo info, Reason reason);
}
