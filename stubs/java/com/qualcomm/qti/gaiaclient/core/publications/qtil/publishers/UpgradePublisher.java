// Stands in for the GAIA client SDK's upgrade publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UpgradeSubscriber;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;

public class UpgradePublisher extends Publisher<UpgradeSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.UPGRADE;
    }

    public void publishProgress(UpgradeProgress progress) {
        forEachSubscriber(subscriber -> subscriber.onProgress(progress));
    }

    public void publishComplete(UpgradeProgress progress) {
        forEachSubscriber(subscriber -> subscriber.onComplete(progress));
    }

    public void publishFailure(UpgradeProgress progress, UpgradeFail fail) {
        forEachSubscriber(subscriber -> subscriber.onFailure(progress, fail));
    }
}
