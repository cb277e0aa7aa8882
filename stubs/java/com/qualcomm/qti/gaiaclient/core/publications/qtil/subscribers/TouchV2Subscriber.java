// Stands in for the GAIA client SDK's TouchV2 subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV2Info;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface TouchV2Subscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.TOUCHV2;
    }

    void onInfo(TouchV2Info info, Object value);

    void onError(TouchV2Info info, Reason reason);
}
