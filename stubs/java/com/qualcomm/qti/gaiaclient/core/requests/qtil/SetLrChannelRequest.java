// Stands in for the GAIA client SDK's SetLrChannelRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LrChannelPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets LrChannel information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetLrChannelRequest extends PluginRequest<LrChannelPlugin> {
    public SetLrChannelRequest(final RequestListener<Void, Void, Reason> listener, final LrChannelInfo info, final int value) {
        super(listener, QTILManager::getLrChannelPlugin, plugin -> plugin.setInfo(info, value));
    }
}
