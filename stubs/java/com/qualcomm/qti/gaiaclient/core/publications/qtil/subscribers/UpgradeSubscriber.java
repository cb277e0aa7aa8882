// Stands in for the GAIA client SDK's upgrade subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;

public interface UpgradeSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.UPGRADE;
    }

    /** A step of a running upgrade. */
    void onProgress(UpgradeProgress progress);

    /** The upgrade completed. */
    void onComplete(UpgradeProgress progress);

    /** The upgrade ended without completing, in the given state. */
    void onFailure(UpgradeProgress progress, UpgradeFail fail);
}
