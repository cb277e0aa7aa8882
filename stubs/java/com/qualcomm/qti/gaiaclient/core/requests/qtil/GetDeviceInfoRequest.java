// Stands in for the GAIA client SDK's GetDeviceInfoRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;

/** Asks the device for one piece of its information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetDeviceInfoRequest extends PluginRequest<BasicPlugin> {
    public GetDeviceInfoRequest(final DeviceInfo info) {
        super(null, QTILManager::getBasicPlugin, plugin -> plugin.fetchDeviceInfo(info));
    }
}
