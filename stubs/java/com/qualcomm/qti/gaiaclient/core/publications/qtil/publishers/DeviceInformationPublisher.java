// Stands in for the GAIA client SDK's DeviceInformation publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber;

import unnamed.PublisherDispatcher;

public class DeviceInformationPublisher extends Publisher<DeviceInformationSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.DEVICE_INFORMATION;
    }

    public void publishInfo(DeviceInfo info, Object value) {
        forEachSubscriber(new PublisherDispatcher(9, info, value));
    }

    public static void notifyInfo(DeviceInfo info, Object value, DeviceInformationSubscriber subscriber) {
        subscriber.onInfo(info, value);
    }

    public void publishError(DeviceInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(10, info, reason));
    }

    public static void notifyError(DeviceInfo info, Reason reason, DeviceInformationSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
