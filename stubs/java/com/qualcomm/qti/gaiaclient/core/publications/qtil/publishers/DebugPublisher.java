// Stands in for the GAIA client SDK's Debug publisher (outside code; only the error path this app's dispatcher names).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.DebugInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DebugSubscriber;

import unnamed.PublisherDispatcher;

public class DebugPublisher extends Publisher<DebugSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.DEBUG;
    }

    public void publishError(DebugInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(8, info, reason));
    }

    public static void notifyError(DebugInfo info, Reason reason, DebugSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
