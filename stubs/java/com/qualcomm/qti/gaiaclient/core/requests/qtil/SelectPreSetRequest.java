// Stands in for the GAIA client SDK's SelectPreSetRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Selects an EQ set on the device; NOT_SUPPORTED without the plugin. */
public class SelectPreSetRequest extends Request<Void, Void, Reason> {
    private final PreSet preSet;

    public SelectPreSetRequest(final PreSet preSet) {
        super(null);
        this.preSet = preSet;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        MusicProcessingPlugin plugin = GaiaClientService.getQtilManager().getMusicProcessingPlugin();
        if (plugin != null) {
            plugin.selectSet(preSet.getValue());
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
