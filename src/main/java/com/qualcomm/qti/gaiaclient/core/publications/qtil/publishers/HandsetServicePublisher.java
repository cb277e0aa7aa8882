/*
 * Delivers handset-service events to HandsetServiceSubscriber instances registered under the
 * HANDSET_SERVICE subscription. It can also hand the same events to one given subscriber. Each
 * publish method wraps its data in an event object and passes it to the inherited
 * forEachSubscriber. Each static notify method forwards to a private deliver method that calls
 * onError or onInfo on the subscriber it is given. Two kinds of event are handled: an error paired
 * with a Reason, and the multipoint type, which is reported through onInfo under the
 * MULTIPOINT_TYPE key.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.MultipointType;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.HandsetServiceSubscriber;

import unnamed.MultipointTypeEvent;
import unnamed.PublisherDispatcher;

public class HandsetServicePublisher extends Publisher<HandsetServiceSubscriber> {

    /**
     * Returns a fixed constant, so every instance of this publisher reports the same subscription.
     */
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.HANDSET_SERVICE;
    }

    /***********************************************************
     *               PUBLISH EVENT METHODS                     *
     ***********************************************************/

    public void publishError(HandsetServiceInfo handsetServiceInfo, Reason reason) {
        // The number 17 goes in the leading slot, ahead of the info and reason, and
        // PublisherDispatcher receives it unchanged. The other publishers in this package fill the
        // same slot with their own numbers.
        forEachSubscriber(new PublisherDispatcher(17, handsetServiceInfo, reason));
    }

    public void publishMultiPointType(MultipointType multipointType) {
        // The value comes before the number 22 here, which is the reverse of the
        // PublisherDispatcher argument order above.
        forEachSubscriber(new MultipointTypeEvent(multipointType, 22));
    }

    /***********************************************************
     *              NOTIFY EVENT METHODS                       *
     ***********************************************************/

    public static void notifyError(HandsetServiceInfo handsetServiceInfo, Reason reason, HandsetServiceSubscriber subscriber) {
        // Being static, this needs no publisher instance and reaches only the subscriber passed
        // in, without going through forEachSubscriber.
        deliverError(handsetServiceInfo, reason, subscriber);
    }

    public static void notifyMultiPointType(MultipointType multipointType, HandsetServiceSubscriber subscriber) {
        deliverMultiPointType(multipointType, subscriber);
    }

    /***********************************************************
     *               PRIVATE DELIVERY METHODS                  *
     ***********************************************************/

    private static void deliverError(HandsetServiceInfo handsetServiceInfo, Reason reason, HandsetServiceSubscriber subscriber) {
        subscriber.onError(handsetServiceInfo, reason);
    }

    private static void deliverMultiPointType(MultipointType multipointType, HandsetServiceSubscriber subscriber) {
        // The multipoint type reaches the subscriber through the generic onInfo, keyed by
        // MULTIPOINT_TYPE, rather than through a dedicated callback.
        subscriber.onInfo(HandsetServiceInfo.MULTIPOINT_TYPE, multipointType);
    }
}
