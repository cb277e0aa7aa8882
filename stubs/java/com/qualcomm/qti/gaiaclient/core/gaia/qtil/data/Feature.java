// Stands in for the GAIA client SDK's listed feature (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/** A feature as the device lists it: its id and the version the device implements. */
public final class Feature {
    private final int featureId;
    private final int version;

    public Feature(int featureId, int version) {
        this.featureId = featureId;
        this.version = version;
    }

    public int getFeatureId() {
        return featureId;
    }

    public int getVersion() {
        return version;
    }
}
