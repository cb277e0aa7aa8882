// Stands in for the GAIA client SDK's SetPowerControlRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.PowerControlInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerControlPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets PowerControl information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetPowerControlRequest extends PluginRequest<PowerControlPlugin> {
    public SetPowerControlRequest(final RequestListener<Void, Void, Reason> listener, final PowerControlInfo info, final int value) {
        super(listener, QTILManager::getPowerControlPlugin, plugin -> plugin.setInfo(info, value));
    }
}
