/*
 * Asks the voice processing plugin to fetch its supported enhancements and ends the request, or
 * fails with NOT_SUPPORTED when the manager has no such plugin.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoiceProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to get the supported voice enhancements.
 */
public class GetSupportedVoiceEnhancementsRequest extends Request<Void, Void, Reason> {

    /**
     * Create the request.
     */
    public GetSupportedVoiceEnhancementsRequest() {
        super(null);
    }

    @Override
    public void onEnd() {
        // Do nothing.
    }

    @Override
    public void run(Context context) {
        VoiceProcessingPlugin plugin = GaiaClientService.getQtilManager().getVoiceProcessingPlugin();

        if (plugin != null) {
            plugin.getSupportedEnhancements();
            // Completes as soon as the fetch is issued, and the request yields no result value, so
            // the enhancement list is not delivered by this request.
            onComplete(null);

        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
