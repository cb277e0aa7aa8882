// Stands in for the GAIA client SDK's SetLedRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LedPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets Led information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetLedRequest extends Request<Void, Void, Reason> {
    private final LedInfo info;
    private final int value;

    public SetLedRequest(final RequestListener<Void, Void, Reason> listener, final LedInfo info, final int value) {
        super(listener);
        this.info = info;
        this.value = value;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        LedPlugin plugin = GaiaClientService.getQtilManager().getLedPlugin();
        if (plugin != null) {
            plugin.setInfo(info, value);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
