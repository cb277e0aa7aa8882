// Stands in for the GAIA client SDK's LrChannel subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface LrChannelSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.LR_CHANNEL;
    }

    void onInfo(LrChannelInfo info, Object value);

    void onError(LrChannelInfo info, Reason reason);
}
