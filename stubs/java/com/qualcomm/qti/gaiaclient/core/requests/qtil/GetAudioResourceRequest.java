// Stands in for the GAIA client SDK's GetAudioResourceRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioResourcePlugin;

/** Asks the device for AudioResource information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetAudioResourceRequest extends PluginRequest<AudioResourcePlugin> {
    public GetAudioResourceRequest(final AudioResourceInfo info) {
        super(null, QTILManager::getAudioResourcePlugin, plugin -> plugin.fetch(info));
    }
}
