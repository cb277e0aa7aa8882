// Stands in for the GAIA client SDK's GetACInfoRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioCurationPlugin;

/** Asks the device for audio-curation information; NOT_SUPPORTED without the plugin. */
public class GetACInfoRequest extends PluginRequest<AudioCurationPlugin> {
    public GetACInfoRequest(final ACInfo info) {
        super(null, QTILManager::getAudioCurationPlugin, plugin -> plugin.fetch(info));
    }
}
