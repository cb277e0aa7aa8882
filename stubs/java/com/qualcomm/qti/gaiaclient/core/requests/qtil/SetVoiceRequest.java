// Stands in for the GAIA client SDK's SetVoiceRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoicePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets Voice information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetVoiceRequest extends Request<Void, Void, Reason> {
    private final VoiceInfo info;
    private final int value;

    public SetVoiceRequest(final RequestListener<Void, Void, Reason> listener, final VoiceInfo info, final int value) {
        super(listener);
        this.info = info;
        this.value = value;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        VoicePlugin plugin = GaiaClientService.getQtilManager().getVoicePlugin();
        if (plugin != null) {
            plugin.setInfo(info, value);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
