// Stands in for the GAIA client SDK's HandsetService subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface HandsetServiceSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.HANDSET_SERVICE;
    }

    void onInfo(HandsetServiceInfo info, Object value);

    void onError(HandsetServiceInfo info, Reason reason);
}
