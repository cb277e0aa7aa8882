// Stands in for the GAIA client SDK's GetEarbudButtonActionsRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EarbudPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for the current or the default button actions; NOT_SUPPORTED without the plugin. */
public class GetEarbudButtonActionsRequest extends Request<Void, Void, Reason> {
    private final boolean current;

    public GetEarbudButtonActionsRequest(final boolean current) {
        super(null);
        this.current = current;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        EarbudPlugin plugin = GaiaClientService.getQtilManager().getEarbudPlugin();
        if (plugin == null) {
            onError(Reason.NOT_SUPPORTED);
            return;
        }
        if (current) {
            plugin.fetchCurrentEarbudButtonActions();
        } else {
            plugin.fetchDefaultEarbudButtonActions();
        }
        onComplete(null);
    }
}
