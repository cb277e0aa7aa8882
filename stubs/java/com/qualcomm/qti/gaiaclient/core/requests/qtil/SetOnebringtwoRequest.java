// Stands in for the GAIA client SDK's SetOnebringtwoRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.OnebringtwoPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Sets one-brings-two information on the device, as a value or as bytes (an address to drop).
 * Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin.
 */
public class SetOnebringtwoRequest extends Request<Void, Void, Reason> {
    private final OnebringtwoInfo info;
    private final int value;
    private final byte[] data;

    public SetOnebringtwoRequest(final RequestListener<Void, Void, Reason> listener, final OnebringtwoInfo info, final int value) {
        super(listener);
        this.info = info;
        this.value = value;
        this.data = null;
    }

    public SetOnebringtwoRequest(final RequestListener<Void, Void, Reason> listener, final OnebringtwoInfo info, final byte[] data) {
        super(listener);
        this.info = info;
        this.value = 0;
        this.data = data;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        OnebringtwoPlugin plugin = GaiaClientService.getQtilManager().getOnebringtwoPlugin();
        if (plugin != null) {
            if (data != null) {
                plugin.setInfo(info, data);
            } else {
                plugin.setInfo(info, value);
            }
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
