// Stands in for the GAIA client SDK's AncV2 subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface AncV2Subscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.ANC_V2;
    }

    void onAncMode(int mode);

    void onAncSwitchConf(byte[] configuration);

    void onError(Reason reason);
}
