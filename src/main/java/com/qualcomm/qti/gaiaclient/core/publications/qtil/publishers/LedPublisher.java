/*
 * Sends LED events to LedSubscriber instances under the LED subscription: an error for a given
 * LedInfo with its Reason, and the LED state as a boolean. Publish methods build an event object
 * and pass it to the inherited forEachSubscriber. The static notify methods deliver straight to a
 * single subscriber through private helpers that call onError or onInfo.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.LedSubscriber;

import unnamed.BooleanStateEvent;
import unnamed.PublisherDispatcher;

public class LedPublisher extends Publisher<LedSubscriber> {

    @Override
    public Subscription getSubscription() {
        return CoreSubscription.LED;
    }

    /***********************************************************
     *               PUBLISH EVENT METHODS                     *
     ***********************************************************/

    public void publishError(LedInfo ledInfo, Reason reason) {
        // The number 18 fills the same leading slot that the handset, LrChannel and other
        // publishers fill with their own values.
        forEachSubscriber(new PublisherDispatcher(18, ledInfo, reason));
    }

    public void publishLedState(boolean z) {
        // BooleanStateEvent is shared by every publisher here that reports a boolean. The 4 passed
        // with the flag differs from the 5, 6 and 7 the others pass, so it is the only argument
        // that sets this event apart from theirs.
        forEachSubscriber(new BooleanStateEvent(z, 4));
    }

    /***********************************************************
     *              NOTIFY EVENT METHODS                       *
     ***********************************************************/

    public static void notifyError(LedInfo ledInfo, Reason reason, LedSubscriber subscriber) {
        // Reaches only the given subscriber; no other registered subscriber is involved.
        deliverError(ledInfo, reason, subscriber);
    }

    public static void notifyLedState(boolean z, LedSubscriber subscriber) {
        deliverLedState(z, subscriber);
    }

    /***********************************************************
     *               PRIVATE DELIVERY METHODS                  *
     ***********************************************************/

    private static void deliverError(LedInfo ledInfo, Reason reason, LedSubscriber subscriber) {
        subscriber.onError(ledInfo, reason);
    }

    private static void deliverLedState(boolean z, LedSubscriber subscriber) {
        // The boolean is passed under the LED_STATE key, so subscribers read it as the value for
        // that key in onInfo.
        subscriber.onInfo(LedInfo.LED_STATE, z);
    }
}
