// Stands in for the GAIA client SDK's SetACModeRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioCurationPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Sets the ANC mode on the device; NOT_SUPPORTED without the plugin. */
public class SetACModeRequest extends Request<Void, Void, Reason> {
    private final int mode;

    public SetACModeRequest(final int mode) {
        super(null);
        this.mode = mode;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        AudioCurationPlugin plugin = GaiaClientService.getQtilManager().getAudioCurationPlugin();
        if (plugin != null) {
            plugin.setMode(mode);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
