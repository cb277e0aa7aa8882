// Stands in for the GAIA client SDK's ANC v2 publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AncV2Subscriber;

public class AncV2Publisher extends Publisher<AncV2Subscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.ANC_V2;
    }

    public void publishAncMode(int mode) {
        forEachSubscriber(subscriber -> subscriber.onAncMode(mode));
    }

    public void publishAncSwitchConf(byte[] configuration) {
        forEachSubscriber(subscriber -> subscriber.onAncSwitchConf(configuration));
    }

    public void onError(Reason reason) {
        forEachSubscriber(subscriber -> subscriber.onError(reason));
    }
}
