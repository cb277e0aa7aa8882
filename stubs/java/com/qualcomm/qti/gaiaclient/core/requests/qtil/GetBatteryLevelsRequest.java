// Stands in for the GAIA client SDK's GetBatteryLevelsRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BatteryPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

import java.util.Set;

/** Asks the device for the levels of the given batteries; NOT_SUPPORTED without the plugin. */
public class GetBatteryLevelsRequest extends Request<Void, Void, Reason> {
    private final Set<Battery> batteries;

    public GetBatteryLevelsRequest(final Set<Battery> batteries) {
        super(null);
        this.batteries = batteries;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        BatteryPlugin plugin = GaiaClientService.getQtilManager().getBatteryPlugin();
        if (plugin != null) {
            plugin.fetchBatteryLevels(batteries);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
