// Stands in for the GAIA client SDK's GetSensorRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SensorPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for Sensor information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetSensorRequest extends Request<Void, Void, Reason> {
    private final SensorInfo info;

    public GetSensorRequest(final SensorInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        SensorPlugin plugin = GaiaClientService.getQtilManager().getSensorPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
