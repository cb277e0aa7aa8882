// Stands in for the GAIA client SDK's QTILFeatures subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

import java.util.Set;

public interface QTILFeaturesSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.QTIL_FEATURES;
    }

    /** The features whose plugins run, after the device has listed them or the link has gone (empty). */
    void onFeatures(Set<QTILFeature> features);

    void onError(QTILFeature feature, Reason reason);
}
