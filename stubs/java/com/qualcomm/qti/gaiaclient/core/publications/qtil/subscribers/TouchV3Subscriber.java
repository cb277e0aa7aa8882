// Stands in for the GAIA client SDK's TouchV3 subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV3Info;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface TouchV3Subscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.TOUCHV3;
    }

    void onInfo(TouchV3Info info, Object value);

    void onError(TouchV3Info info, Reason reason);
}
