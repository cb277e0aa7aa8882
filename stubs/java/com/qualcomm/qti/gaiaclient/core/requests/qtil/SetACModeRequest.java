// Stands in for the GAIA client SDK's SetACModeRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioCurationPlugin;

/** Sets the ANC mode on the device; NOT_SUPPORTED without the plugin. */
public class SetACModeRequest extends PluginRequest<AudioCurationPlugin> {
    public SetACModeRequest(final int mode) {
        super(null, QTILManager::getAudioCurationPlugin, plugin -> plugin.setMode(mode));
    }
}
