/*
 * Stands in for the vendor USB SDK's interface of a headset's feature configuration.
 */
package com.obdelix.genericfeature;

public interface IFreeman {
    int getFeatureConfigFM3(FeatureConfigFM3 featureConfigFM3);
}
