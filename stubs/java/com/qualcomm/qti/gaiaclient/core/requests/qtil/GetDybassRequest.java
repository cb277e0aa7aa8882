// Stands in for the GAIA client SDK's GetDybassRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.DybassPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for Dybass information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetDybassRequest extends Request<Void, Void, Reason> {
    private final DybassInfo info;

    public GetDybassRequest(final DybassInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        DybassPlugin plugin = GaiaClientService.getQtilManager().getDybassPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
