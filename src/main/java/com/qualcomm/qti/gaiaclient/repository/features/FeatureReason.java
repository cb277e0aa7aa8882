package com.qualcomm.qti.gaiaclient.repository.features;

import android.content.Context;

import com.cylevia.moondrop.moondrop_app.R;

/**
 * An enumeration of reasons that the specific feature is not available.
 */
public enum FeatureReason {

    NOT_FOUND,
    NOT_AVAILABLE,
    FAILED,
    NOTIFICATION_NOT_SUPPORTED,
    UNKNOWN;

    private int getResourceID() {
        switch (this) {
            case NOT_FOUND: return R.string.features_not_found;
            case NOT_AVAILABLE: return R.string.features_not_available;
            case NOTIFICATION_NOT_SUPPORTED: return R.string.features_notification_not_supported;
            // default falls through to FAILED, so UNKNOWN and any value without its own string
            // show the failed label.
            default:
            case FAILED: return R.string.features_failed;
        }
    }

    /**
     * Gets the label that describe the reason.
     * @param context the context.
     * @return the label.
     */
    public String getLabel(Context context) {
        // Returns null without a context, so callers must cope with a missing label.
        if (context == null) return null;
        return context.getString(getResourceID());
    }
}
