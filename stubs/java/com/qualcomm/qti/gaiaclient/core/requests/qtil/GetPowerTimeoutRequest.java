// Stands in for the GAIA client SDK's GetPowerTimeoutRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerTimeoutPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for PowerTimeout information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetPowerTimeoutRequest extends Request<Void, Void, Reason> {
    private final PowerTimeoutInfo info;

    public GetPowerTimeoutRequest(final PowerTimeoutInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        PowerTimeoutPlugin plugin = GaiaClientService.getQtilManager().getPowerTimeoutPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
