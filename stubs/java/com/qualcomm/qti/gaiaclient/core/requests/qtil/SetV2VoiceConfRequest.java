// Stands in for the GAIA client SDK's SetV2VoiceConfRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoicePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets the voice prompt configuration on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetV2VoiceConfRequest extends Request<Void, Void, Reason> {
    private final boolean enabled;
    private final int volume;
    private final int index;

    public SetV2VoiceConfRequest(final RequestListener<Void, Void, Reason> listener, final boolean enabled, final int volume, final int index) {
        super(listener);
        this.enabled = enabled;
        this.volume = volume;
        this.index = index;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        VoicePlugin plugin = GaiaClientService.getQtilManager().getVoicePlugin();
        if (plugin != null) {
            plugin.setVoiceConf(enabled, volume, index);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
