// Stands in for the GAIA client SDK's Onebringtwo subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface OnebringtwoSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.ONEBRINGTWO;
    }

    void onInfo(OnebringtwoInfo info, Object value);

    void onError(OnebringtwoInfo info, Reason reason);
}
