// Stands in for the GAIA client SDK's GestureConfiguration subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.GestureConfigurationInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.gestures.Gesture;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

import java.util.Set;

public interface GestureConfigurationSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.GESTURE_CONFIGURATION;
    }

    void onActions(Gesture gesture, Set<?> actions);

    void onError(GestureConfigurationInfo info, Reason reason);
}
