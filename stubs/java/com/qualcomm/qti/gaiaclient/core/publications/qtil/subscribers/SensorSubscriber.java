// Stands in for the GAIA client SDK's Sensor subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface SensorSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.LIGHT_SENSOR;
    }

    void onInfo(SensorInfo info, Object value);

    void onError(SensorInfo info, Reason reason);
}
