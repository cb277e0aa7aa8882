// Stands in for the GAIA client SDK's gesture-configuration publisher (outside code; only the paths this app's dispatcher names).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.GestureConfigurationInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.gestures.Gesture;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.GestureConfigurationSubscriber;

import java.util.Set;

import unnamed.PublisherDispatcher;

public class GestureConfigurationPublisher extends Publisher<GestureConfigurationSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.GESTURE_CONFIGURATION;
    }

    public void publishError(GestureConfigurationInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(16, info, reason));
    }

    public static void notifyActions(Gesture gesture, Set<?> actions, GestureConfigurationSubscriber subscriber) {
        subscriber.onActions(gesture, actions);
    }

    public static void notifyError(GestureConfigurationInfo info, Reason reason, GestureConfigurationSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
