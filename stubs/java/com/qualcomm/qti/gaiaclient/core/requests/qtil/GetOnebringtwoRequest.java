// Stands in for the GAIA client SDK's GetOnebringtwoRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.OnebringtwoPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for Onebringtwo information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetOnebringtwoRequest extends Request<Void, Void, Reason> {
    private final OnebringtwoInfo info;

    public GetOnebringtwoRequest(final OnebringtwoInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        OnebringtwoPlugin plugin = GaiaClientService.getQtilManager().getOnebringtwoPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
