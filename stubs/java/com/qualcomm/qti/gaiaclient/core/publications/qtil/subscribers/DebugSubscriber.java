// Stands in for the GAIA client SDK's Debug subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.DebugInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface DebugSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.DEBUG;
    }

    void onError(DebugInfo info, Reason reason);
}
