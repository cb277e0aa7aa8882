/*
 * Reports LrChannel events to LrChannelSubscriber instances under the LR_CHANNEL subscription:
 * errors for an LrChannelInfo with a Reason, and a boolean saying whether the channel is reversed.
 * Publish methods wrap the data in an event object for the inherited forEachSubscriber. The static
 * notify methods skip that and call a private deliver method on the one subscriber they are given.
 * That deliver method invokes onError or onInfo.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.LrChannelSubscriber;

import unnamed.BooleanStateEvent;
import unnamed.PublisherDispatcher;

public class LrChannelPublisher extends Publisher<LrChannelSubscriber> {

    @Override
    public Subscription getSubscription() {
        return CoreSubscription.LR_CHANNEL;
    }

    /***********************************************************
     *               PUBLISH EVENT METHODS                     *
     ***********************************************************/

    public void publishError(LrChannelInfo lrChannelInfo, Reason reason) {
        // The number 19 takes the leading slot, before the info and reason, matching the pattern
        // of the other publishers' error events.
        forEachSubscriber(new PublisherDispatcher(19, lrChannelInfo, reason));
    }

    public void publishLrChannelReversed(boolean z) {
        // This reuses the BooleanStateEvent class that LedPublisher uses. The only argument that
        // differs is 5 in place of 4, so changing it could make this event indistinguishable from
        // another publisher's boolean event.
        forEachSubscriber(new BooleanStateEvent(z,5));
    }

    /***********************************************************
     *              NOTIFY EVENT METHODS                       *
     ***********************************************************/

    public static void notifyLrChannelReversed(boolean z, LrChannelSubscriber subscriber) {
        // The notify methods appear in a different order from the publish methods. Order has no
        // effect, since each one only forwards to its deliver method.
        deliverLrChannelReversed(z, subscriber);
    }

    public static void notifyError(LrChannelInfo lrChannelInfo, Reason reason, LrChannelSubscriber subscriber) {
        deliverError(lrChannelInfo, reason, subscriber);
    }

    /***********************************************************
     *               PRIVATE DELIVERY METHODS                  *
     ***********************************************************/

    private static void deliverError(LrChannelInfo lrChannelInfo, Reason reason, LrChannelSubscriber subscriber) {
        subscriber.onError(lrChannelInfo, reason);
    }

    private static void deliverLrChannelReversed(boolean z, LrChannelSubscriber subscriber) {
        // The reversed flag reaches onInfo under the LrChannelReversed key, the one key this
        // publisher uses for non-error data.
        subscriber.onInfo(LrChannelInfo.LrChannelReversed, z);
    }
}
