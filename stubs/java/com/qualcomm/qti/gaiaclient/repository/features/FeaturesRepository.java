// Stands in for the GAIA client SDK's features repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.features;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;

public interface FeaturesRepository {
    void init();

    void reset();

    /** True while the linked device has listed the feature and its plugin runs. */
    boolean isFeatureAvailable(QTILFeature feature);
}
