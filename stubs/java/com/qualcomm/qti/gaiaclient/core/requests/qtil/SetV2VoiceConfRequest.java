// Stands in for the GAIA client SDK's SetV2VoiceConfRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoicePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets the voice prompt configuration on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetV2VoiceConfRequest extends PluginRequest<VoicePlugin> {
    public SetV2VoiceConfRequest(final RequestListener<Void, Void, Reason> listener, final boolean enabled, final int volume, final int index) {
        super(listener, QTILManager::getVoicePlugin, plugin -> plugin.setVoiceConf(enabled, volume, index));
    }
}
