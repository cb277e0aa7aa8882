/*
 * Publishes power-timeout events to PowerTimeoutSubscriber instances under the POWER_TIMEOUT
 * subscription. There are three kinds: an error for a PowerTimeoutInfo with its Reason, a
 * power-off timeout and a standby timeout. Both timeouts carry a PowerTimeoutSetting. Publish
 * methods build an event object for the inherited forEachSubscriber. The static notify methods
 * call private deliver methods that invoke onError or onInfo on the one subscriber supplied.
 * There, the power-off and standby timeouts are separated only by the PowerOffTimeout or
 * StandbyTimeout key.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutSetting;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.PowerTimeoutSubscriber;

import unnamed.PowerTimeoutEvent;
import unnamed.PublisherDispatcher;

public class PowerTimeoutPublisher extends Publisher<PowerTimeoutSubscriber> {

    @Override
    public Subscription getSubscription() {
        return CoreSubscription.POWER_TIMEOUT;
    }

    /***********************************************************
     *               PUBLISH EVENT METHODS                     *
     ***********************************************************/

    public void publishError(PowerTimeoutInfo powerTimeoutInfo, Reason reason) {
        // The number 22 here sits in PublisherDispatcher's leading slot. HandsetServicePublisher
        // also passes 22, but to MultipointTypeEvent, so the same number appears with different
        // event classes.
        forEachSubscriber(new PublisherDispatcher(22, powerTimeoutInfo, reason));
    }

    public void publishPowerOffTimeout(PowerTimeoutSetting powerTimeoutSetting) {
        // Both timeouts go through PowerTimeoutEvent with the same setting type. Among its
        // arguments, only the 0 here and the 1 in publishStandbyTimeout separate power-off from
        // standby.
        forEachSubscriber(new PowerTimeoutEvent(powerTimeoutSetting, 0));
    }

    public void publishStandbyTimeout(PowerTimeoutSetting powerTimeoutSetting) {
        forEachSubscriber(new PowerTimeoutEvent(powerTimeoutSetting, 1));
    }

    /***********************************************************
     *              NOTIFY EVENT METHODS                       *
     ***********************************************************/

    public static void notifyStandbyTimeout(PowerTimeoutSetting powerTimeoutSetting, PowerTimeoutSubscriber subscriber) {
        // Reaches just the given subscriber, with no instance or subscriber list needed.
        deliverStandbyTimeout(powerTimeoutSetting, subscriber);
    }

    public static void notifyError(PowerTimeoutInfo powerTimeoutInfo, Reason reason, PowerTimeoutSubscriber subscriber) {
        deliverError(powerTimeoutInfo, reason, subscriber);
    }

    public static void notifyPowerOffTimeout(PowerTimeoutSetting powerTimeoutSetting, PowerTimeoutSubscriber subscriber) {
        deliverPowerOffTimeout(powerTimeoutSetting, subscriber);
    }

    /***********************************************************
     *               PRIVATE DELIVERY METHODS                  *
     ***********************************************************/

    private static void deliverError(PowerTimeoutInfo powerTimeoutInfo, Reason reason, PowerTimeoutSubscriber subscriber) {
        subscriber.onError(powerTimeoutInfo, reason);
    }

    private static void deliverPowerOffTimeout(PowerTimeoutSetting powerTimeoutSetting, PowerTimeoutSubscriber subscriber) {
        // The setting is passed under the PowerOffTimeout key. deliverStandbyTimeout sends the
        // same type under StandbyTimeout, so the key is what a subscriber must check.
        subscriber.onInfo(PowerTimeoutInfo.PowerOffTimeout, powerTimeoutSetting);
    }

    private static void deliverStandbyTimeout(PowerTimeoutSetting powerTimeoutSetting, PowerTimeoutSubscriber subscriber) {
        // The setting goes unchanged to onInfo, keyed by StandbyTimeout.
        subscriber.onInfo(PowerTimeoutInfo.StandbyTimeout, powerTimeoutSetting);
    }
}
