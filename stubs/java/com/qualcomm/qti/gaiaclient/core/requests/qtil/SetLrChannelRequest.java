// Stands in for the GAIA client SDK's SetLrChannelRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LrChannelPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets LrChannel information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetLrChannelRequest extends Request<Void, Void, Reason> {
    private final LrChannelInfo info;
    private final int value;

    public SetLrChannelRequest(final RequestListener<Void, Void, Reason> listener, final LrChannelInfo info, final int value) {
        super(listener);
        this.info = info;
        this.value = value;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        LrChannelPlugin plugin = GaiaClientService.getQtilManager().getLrChannelPlugin();
        if (plugin != null) {
            plugin.setInfo(info, value);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
