// Stands in for the GAIA client SDK's GetLrChannelRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LrChannelPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for LrChannel information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetLrChannelRequest extends Request<Void, Void, Reason> {
    private final LrChannelInfo info;

    public GetLrChannelRequest(final LrChannelInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        LrChannelPlugin plugin = GaiaClientService.getQtilManager().getLrChannelPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
