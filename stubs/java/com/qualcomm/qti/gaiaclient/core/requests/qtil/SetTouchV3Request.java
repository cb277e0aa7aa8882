// Stands in for the GAIA client SDK's SetTouchV3Request (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV3Plugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets the TouchV3 actions on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetTouchV3Request extends Request<Void, Void, Reason> {
    private final TouchNewV3Info info;

    public SetTouchV3Request(final RequestListener<Void, Void, Reason> listener, final TouchNewV3Info info) {
        super(listener);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        TouchV3Plugin plugin = GaiaClientService.getQtilManager().getTouchV3Plugin();
        if (plugin != null) {
            plugin.setButtonAction(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
