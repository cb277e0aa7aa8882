/*
 * Has the gesture configuration plugin reset its configurations to defaults, completing when the
 * plugin exists and failing with a null reason when it does not.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.GestureConfigurationPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to reset the gesture configurations to defaults.
 */
public class ResetGestureConfigurationsToDefaultsRequest extends Request<Void, Void, Void> {

    /**
     * Constructor.
     */
    public ResetGestureConfigurationsToDefaultsRequest() {
        super(null);
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        GestureConfigurationPlugin plugin = GaiaClientService.getQtilManager().getGestureConfigurationPlugin();

        if (plugin != null) {
            // Completion follows the reset call directly, and the request carries no result and no
            // progress.
            plugin.resetToDefault();
            onComplete(null);
        } else {
            onError(null);
        }
    }
}
