// Stands in for the GAIA client SDK's features publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.QTILFeaturesSubscriber;

import java.util.Set;

import unnamed.PublisherDispatcher;

/** Publishes which features have running plugins. */
public class QTILFeaturesPublisher extends Publisher<QTILFeaturesSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.QTIL_FEATURES;
    }

    public void publishFeatures(Set<QTILFeature> features) {
        forEachSubscriber(subscriber -> subscriber.onFeatures(features));
    }

    public void publishError(QTILFeature feature, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(25, feature, reason));
    }

    public static void notifyError(QTILFeature feature, Reason reason, QTILFeaturesSubscriber subscriber) {
        subscriber.onError(feature, reason);
    }
}
