// Stands in for the GAIA client SDK's EarbudFit subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.FitInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface EarbudFitSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.EARBUD_FIT;
    }

    void onError(FitInfo info, Reason reason);
}
