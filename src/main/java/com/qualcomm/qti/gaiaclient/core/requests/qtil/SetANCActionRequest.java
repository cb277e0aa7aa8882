/*
 * Keeps copies of the pre-action and settled-action bytes and hands both to the audio curation
 * plugin when run.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioCurationPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to set ANC profile preActions and settledActions
 */
public class SetANCActionRequest extends Request<Void, Void, Void> {

    private final byte[] mPreActions;

    private final byte[] mSettledActions;

    public SetANCActionRequest(byte[] preActions, byte[] settledActions) {
        super(null);
        // Cloning keeps later edits to the caller's arrays out of this request; a null array
        // throws NullPointerException here.
        mPreActions = preActions.clone();
        mSettledActions = settledActions.clone();
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        AudioCurationPlugin plugin = GaiaClientService.getQtilManager().getAudioCurationPlugin();
        if (plugin != null) {
            plugin.updateANCActions(mPreActions, mSettledActions);
        }
        // Reached whether or not the plugin exists, so the request reports completion in both
        // cases.
        onComplete(null);
    }
}
