// Stands in for the GAIA client SDK's features repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.features;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.QTILFeaturesSubscriber;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FeaturesRepositoryImpl implements FeaturesRepository {
    private volatile Set<QTILFeature> available = Collections.emptySet();

    private final QTILFeaturesSubscriber subscriber = new QTILFeaturesSubscriber() {
        @Override
        public void onFeatures(Set<QTILFeature> features) {
            available = features.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(features));
        }

        @Override
        public void onError(QTILFeature feature, Reason reason) {
        }
    };

    @Override
    public void init() {
        GaiaClientService.getPublicationManager().subscribe(subscriber);
    }

    @Override
    public void reset() {
        available = Collections.emptySet();
    }

    @Override
    public boolean isFeatureAvailable(QTILFeature feature) {
        return available.contains(feature);
    }
}
