// Stands in for the GAIA client SDK's SetPowerTimeoutRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerTimeoutPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets a power timeout on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetPowerTimeoutRequest extends Request<Void, Void, Reason> {
    private final PowerTimeoutInfo info;
    private final byte[] data;

    public SetPowerTimeoutRequest(final RequestListener<Void, Void, Reason> listener, final PowerTimeoutInfo info, final byte[] data) {
        super(listener);
        this.info = info;
        this.data = data;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        PowerTimeoutPlugin plugin = GaiaClientService.getQtilManager().getPowerTimeoutPlugin();
        if (plugin != null) {
            plugin.setInfo(info, data);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
