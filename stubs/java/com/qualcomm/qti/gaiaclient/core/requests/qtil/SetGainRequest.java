// Stands in for the GAIA client SDK's SetGainRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.GainPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets Gain information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetGainRequest extends Request<Void, Void, Reason> {
    private final GainInfo info;
    private final int value;

    public SetGainRequest(final RequestListener<Void, Void, Reason> listener, final GainInfo info, final int value) {
        super(listener);
        this.info = info;
        this.value = value;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        GainPlugin plugin = GaiaClientService.getQtilManager().getGainPlugin();
        if (plugin != null) {
            plugin.setInfo(info, value);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
