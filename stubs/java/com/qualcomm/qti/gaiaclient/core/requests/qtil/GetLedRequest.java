// Stands in for the GAIA client SDK's GetLedRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LedPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for Led information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetLedRequest extends Request<Void, Void, Reason> {
    private final LedInfo info;

    public GetLedRequest(final LedInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        LedPlugin plugin = GaiaClientService.getQtilManager().getLedPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
