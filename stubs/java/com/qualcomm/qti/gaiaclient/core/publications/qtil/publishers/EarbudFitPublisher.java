// Stands in for the GAIA client SDK's EarbudFit publisher (outside code; only the error path this app's dispatcher names).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.FitInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.EarbudFitSubscriber;

import unnamed.PublisherDispatcher;

public class EarbudFitPublisher extends Publisher<EarbudFitSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.EARBUD_FIT;
    }

    public void publishError(FitInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(12, info, reason));
    }

    public static void notifyError(FitInfo info, Reason reason, EarbudFitSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
