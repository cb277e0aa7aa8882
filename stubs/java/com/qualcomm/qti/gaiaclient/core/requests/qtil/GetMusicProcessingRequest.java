// Stands in for the GAIA client SDK's GetMusicProcessingRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Asks the device for EQ information; for the user set, bandCount bands (0: all of them).
 * NOT_SUPPORTED without the plugin.
 */
public class GetMusicProcessingRequest extends Request<Void, Void, Reason> {
    private final MusicProcessingInfo info;
    private final int bandCount;

    public GetMusicProcessingRequest(final MusicProcessingInfo info, final int bandCount) {
        super(null);
        this.info = info;
        this.bandCount = bandCount;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        MusicProcessingPlugin plugin = GaiaClientService.getQtilManager().getMusicProcessingPlugin();
        if (plugin == null) {
            onError(Reason.NOT_SUPPORTED);
            return;
        }
        if (info == MusicProcessingInfo.USER_SET_CONFIGURATION) {
            plugin.fetchUserSetConfiguration(bandCount);
        } else {
            plugin.fetch(info);
        }
        onComplete(null);
    }
}
