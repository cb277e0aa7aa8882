// Stands in for the GAIA client SDK's GetACInfoRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioCurationPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for audio-curation information; NOT_SUPPORTED without the plugin. */
public class GetACInfoRequest extends Request<Void, Void, Reason> {
    private final ACInfo info;

    public GetACInfoRequest(final ACInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        AudioCurationPlugin plugin = GaiaClientService.getQtilManager().getAudioCurationPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
