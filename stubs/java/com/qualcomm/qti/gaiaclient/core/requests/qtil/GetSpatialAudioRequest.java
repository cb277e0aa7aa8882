// Stands in for the GAIA client SDK's GetSpatialAudioRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SpatialAudioPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for SpatialAudio information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetSpatialAudioRequest extends Request<Void, Void, Reason> {
    private final SpatialAudioInfo info;

    public GetSpatialAudioRequest(final SpatialAudioInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        SpatialAudioPlugin plugin = GaiaClientService.getQtilManager().getSpatialAudioPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
