// Stands in for the GAIA client SDK's battery subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.BatteryLevel;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

import java.util.Set;

public interface BatterySubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.BATTERY;
    }

    void onSupportedBatteries(Set<Battery> batteries);

    void onBatteryLevels(Set<BatteryLevel> levels);

    void onError(Reason reason);
}
