// Stands in for the GAIA client SDK's SetPowerTimeoutRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerTimeoutPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets a power timeout on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetPowerTimeoutRequest extends PluginRequest<PowerTimeoutPlugin> {
    public SetPowerTimeoutRequest(final RequestListener<Void, Void, Reason> listener, final PowerTimeoutInfo info, final byte[] data) {
        super(listener, QTILManager::getPowerTimeoutPlugin, plugin -> plugin.setInfo(info, data));
    }
}
