package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SupportedFeatures {

    private final List<Feature> features;

    /**
     * The list is stored as given. A null list makes both getFeature and getFeatures throw
     * NullPointerException.
     */
    public SupportedFeatures(List<Feature> features) {
        this.features = features;
    }

    /**
     * Get the {@link Feature} from its ID.
     *
     * @param featureId The ID of the feature to get.
     * @return The {@link Feature} or {@code null} if not found.
     */
    public Feature getFeature(int featureId) {
        // Linear scan. If IDs repeat, the first matching feature wins.
        for (Feature feature : features) {
            if (feature.getFeatureId() == featureId) {
                return feature;
            }
        }
        return null;
    }

    public List<Feature> getFeatures() {
        // Callers get a copy of the list, but the Feature objects in it are shared.
        return new ArrayList<Feature>(features);
    }

}
