// Stands in for the GAIA client SDK's battery repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.battery;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.BatteryLevel;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.BatterySubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetBatteryLevelsRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetSupportedBatteriesRequest;

import java.util.Map;
import java.util.Set;

/**
 * Fetches the supported batteries and their levels. Each time levels come, the callback gets the
 * kept level of the single device, the left and right earbuds and the case, in that order (the
 * order in which the app hands them to Flutter); a battery with no level gives null.
 */
public final class BatteryRepositoryImpl extends BatteryRepositoryData {
    private final BatterySubscriber subscriber = new BatterySubscriber() {
        @Override
        public void onSupportedBatteries(Set<Battery> batteries) {
            updateSupportedBatteries(batteries);
        }

        @Override
        public void onBatteryLevels(Set<BatteryLevel> received) {
            Map<Battery, Integer> levels = updateLevels(received);
            if (callback != null) {
                callback.onBatteryLevelReceived(levels.get(Battery.SINGLE_DEVICE), levels.get(Battery.LEFT_DEVICE),
                        levels.get(Battery.RIGHT_DEVICE), levels.get(Battery.CHARGER_CASE));
            }
        }

        @Override
        public void onError(Reason reason) {
        }
    };

    @Override
    protected Subscriber subscriber() {
        return subscriber;
    }

    @Override
    public void fetchSupportedBatteries(Context context) {
        GaiaClientService.getRequestManager().execute(context, new GetSupportedBatteriesRequest());
    }

    @Override
    public void fetchBatteryLevels(Context context, Set<Battery> batteries) {
        GaiaClientService.getRequestManager().execute(context, new GetBatteryLevelsRequest(batteries));
    }
}
