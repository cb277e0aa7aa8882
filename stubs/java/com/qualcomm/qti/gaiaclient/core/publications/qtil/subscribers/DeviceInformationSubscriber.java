// Stands in for the GAIA client SDK's DeviceInformation subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

public interface DeviceInformationSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.DEVICE_INFORMATION;
    }

    void onInfo(DeviceInfo info, Object value);

    void onError(DeviceInfo info, Reason reason);
}
