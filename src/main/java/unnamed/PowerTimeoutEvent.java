package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutSetting;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.PowerTimeoutPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.PowerTimeoutSubscriber;

import java.util.function.Consumer;

/** Hands a captured timeout setting to each subscriber: kind 0 the power-off timeout, any other standby. */
public final class PowerTimeoutEvent implements Consumer {
    public final PowerTimeoutSetting setting;
    public final int kind;

    public PowerTimeoutEvent(PowerTimeoutSetting setting, int kind) {
        this.setting = setting;
        this.kind = kind;
    }

    @Override
    public final void accept(Object subscriber) {
        if (kind == 0) {
            PowerTimeoutPublisher.notifyPowerOffTimeout(setting, (PowerTimeoutSubscriber) subscriber);
        } else {
            PowerTimeoutPublisher.notifyStandbyTimeout(setting, (PowerTimeoutSubscriber) subscriber);
        }
    }
}
