/*
 * Asks the music processing plugin to set the Airoha NV id, then reports completion to the
 * listener given at construction.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Request to set the Airoha NV id.
 */
public class SetAirohaNvIdRequest extends Request<Void, Void, Void> {

    /**
     * Constructor.
     *
     * @param listener The request listener.
     */
    public SetAirohaNvIdRequest(final RequestListener<Void, Void, Void> listener) {
        // Other requests pass null here, so a null listener is accepted and simply receives no
        // callbacks.
        super(listener);
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        MusicProcessingPlugin plugin = GaiaClientService.getQtilManager().getMusicProcessingPlugin();
        if (plugin != null) {
            plugin.setAirohaNvId();
        }
        // Completion is reported even when no music processing plugin is available, because this
        // call sits outside the null check.
        onComplete(null);
    }

}
