/*
 * Has the voice plugin fetch its V2Voice configuration, then completes the request without a
 * result value.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoicePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to get the V2Voice configuration.
 */
public class GetV2VoiceConfRequest extends Request<Void, Void, Void> {

    /**
     * Constructor.
     */
    public GetV2VoiceConfRequest() {
        super(null);
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        VoicePlugin plugin = GaiaClientService.getQtilManager().getVoicePlugin();

        // onComplete is reached only inside this branch, when the manager returns a voice plugin;
        // the plugin is looked up again on every run.
        if (plugin != null) {
            plugin.fetchVoiceConf();
            onComplete(null);
        }
    }
}
