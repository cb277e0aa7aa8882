// Stands in for the GAIA client SDK's SetSensorRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SensorPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets Sensor information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetSensorRequest extends PluginRequest<SensorPlugin> {
    public SetSensorRequest(final RequestListener<Void, Void, Reason> listener, final SensorInfo info, final int value) {
        super(listener, QTILManager::getSensorPlugin, plugin -> plugin.setInfo(info, value));
    }
}
