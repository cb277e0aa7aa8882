// Stands in for the GAIA client SDK's SetTouchV4ActionRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV4Plugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets the TouchV4 actions on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetTouchV4ActionRequest extends Request<Void, Void, Reason> {
    private final TouchNewInfo info;

    public SetTouchV4ActionRequest(final RequestListener<Void, Void, Reason> listener, final TouchNewInfo info) {
        super(listener);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        TouchV4Plugin plugin = GaiaClientService.getQtilManager().getTouchV4Plugin();
        if (plugin != null) {
            plugin.setButtonAction(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
