/*
 * Asks the battery plugin, looked up through the service's manager on each run, to fetch the
 * supported batteries, then ends the request.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BatteryPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to get the supported batteries.
 */
public class GetSupportedBatteriesRequest extends Request<Void, Void, Void> {

    /**
     * Constructor.
     */
    public GetSupportedBatteriesRequest() {
        super(null);
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        BatteryPlugin plugin = GaiaClientService.getQtilManager().getBatteryPlugin();

        if (plugin != null) {
            // Completion follows right after the fetch is started, and the request carries no
            // result, so the battery details are not delivered by this request.
            plugin.fetchSupportedBatteries();
            onComplete(null);

        } else {
            // Fails with a null reason when the manager has no battery plugin.
            onError(null);
        }
    }
}
