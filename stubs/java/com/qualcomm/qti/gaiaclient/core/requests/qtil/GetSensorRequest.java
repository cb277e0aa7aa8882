// Stands in for the GAIA client SDK's GetSensorRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SensorPlugin;

/** Asks the device for Sensor information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetSensorRequest extends PluginRequest<SensorPlugin> {
    public GetSensorRequest(final SensorInfo info) {
        super(null, QTILManager::getSensorPlugin, plugin -> plugin.fetch(info));
    }
}
