// Stands in for the GAIA client SDK's SetPowerControlRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.PowerControlInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerControlPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets PowerControl information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetPowerControlRequest extends Request<Void, Void, Reason> {
    private final PowerControlInfo info;
    private final int value;

    public SetPowerControlRequest(final RequestListener<Void, Void, Reason> listener, final PowerControlInfo info, final int value) {
        super(listener);
        this.info = info;
        this.value = value;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        PowerControlPlugin plugin = GaiaClientService.getQtilManager().getPowerControlPlugin();
        if (plugin != null) {
            plugin.setInfo(info, value);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
