// Stands in for the GAIA client SDK's SelectPreSetRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;

/** Selects an EQ set on the device; NOT_SUPPORTED without the plugin. */
public class SelectPreSetRequest extends PluginRequest<MusicProcessingPlugin> {
    public SelectPreSetRequest(final PreSet preSet) {
        super(null, QTILManager::getMusicProcessingPlugin, plugin -> plugin.selectSet(preSet.getValue()));
    }
}
