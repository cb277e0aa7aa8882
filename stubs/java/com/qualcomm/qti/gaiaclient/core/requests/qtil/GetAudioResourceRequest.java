// Stands in for the GAIA client SDK's GetAudioResourceRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioResourcePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for AudioResource information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetAudioResourceRequest extends Request<Void, Void, Reason> {
    private final AudioResourceInfo info;

    public GetAudioResourceRequest(final AudioResourceInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        AudioResourcePlugin plugin = GaiaClientService.getQtilManager().getAudioResourcePlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
