// Stands in for the GAIA client SDK's GetDeviceInfoRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for one piece of its information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetDeviceInfoRequest extends Request<Void, Void, Reason> {
    private final DeviceInfo info;

    public GetDeviceInfoRequest(final DeviceInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        BasicPlugin plugin = GaiaClientService.getQtilManager().getBasicPlugin();
        if (plugin != null) {
            plugin.fetchDeviceInfo(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
