// Stands in for the GAIA client SDK's BtAddress subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface BtAddressSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.BT_ADDRESS;
    }

    void onInfo(BtAddressInfo info, Object value);

    void onError(BtAddressInfo info, Reason reason);
}
