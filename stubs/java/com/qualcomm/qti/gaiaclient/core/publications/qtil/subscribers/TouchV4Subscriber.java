// Stands in for the GAIA client SDK's TouchV4 subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface TouchV4Subscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.TOUCHV4;
    }

    void onInfo(TouchV4Info info, Object value);

    void onError(TouchV4Info info, Reason reason);
}
