// Stands in for the GAIA client SDK's Codec subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface CodecSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.CODEC;
    }

    void onInfo(CodecInfo info, Object value);

    void onError(CodecInfo info, Reason reason);
}
