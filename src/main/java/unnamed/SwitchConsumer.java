/*
 * Consumer that routes each value by a type fixed at construction. Type 0 treats the value as a
 * BatteryLevel and passes it with the map to BatteryRepositoryData.keepLevel, and every other type
 * treats it as a StatisticsSubscriber for StatisticsPublisher.notifyStatistics.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.BatteryLevel;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.StatisticsPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.StatisticsSubscriber;
import com.qualcomm.qti.gaiaclient.repository.battery.BatteryRepositoryData;

import java.util.Map;
import java.util.function.Consumer;

public final class SwitchConsumer implements Consumer {
    public final int type;
    public final Map target;

    public SwitchConsumer(int type, Map target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {

        int t = this.type;
        Map m = this.target;
        switch (t) {
            case 0:
                BatteryRepositoryData.keepLevel(m, (BatteryLevel) value);
                break;
            default:
                // A non-null value of the wrong class for the type throws ClassCastException at
                // the cast.
                StatisticsPublisher.notifyStatistics(m, (StatisticsSubscriber) value);
        }

    }
}
