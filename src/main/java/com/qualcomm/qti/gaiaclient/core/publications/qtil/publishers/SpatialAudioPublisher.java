/*
 * Sends spatial audio state, head tracking state and errors to subscribers. Each publish method
 * wraps its values with a numeric literal in a dispatcher object and passes it to
 * forEachSubscriber, inherited from Publisher. Each static notify method instead goes through a
 * private deliver helper straight to one given subscriber's onInfo or onError.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.SpatialAudioSubscriber;

import unnamed.IntInfoDispatcher;
import unnamed.PublisherDispatcher;

public class SpatialAudioPublisher extends Publisher<SpatialAudioSubscriber> {
    /**
     * Reaches only the subscriber passed in, because it never goes through forEachSubscriber.
     */
    public static void notifySpatialAudioState(int state, SpatialAudioSubscriber subscriber) {
        SpatialAudioPublisher.deliverSpatialAudioState(state, subscriber);
    }

    private static void deliverSpatialAudioState(int state, SpatialAudioSubscriber subscriber) {
        // The state integer is passed on unchanged, tagged as SpatialAudioState.
        subscriber.onInfo(SpatialAudioInfo.SpatialAudioState, state);
    }

    public static void notifyHeadTrackingState(int state, SpatialAudioSubscriber subscriber) {
        SpatialAudioPublisher.deliverHeadTrackingState(state, subscriber);
    }

    private static void deliverHeadTrackingState(int state, SpatialAudioSubscriber subscriber) {
        subscriber.onInfo(SpatialAudioInfo.HeadTrackingState, state);
    }

    public static void notifyError(SpatialAudioInfo info, Reason reason, SpatialAudioSubscriber subscriber) {
        SpatialAudioPublisher.deliverError(info, reason, subscriber);
    }

    private static void deliverError(SpatialAudioInfo info, Reason reason, SpatialAudioSubscriber subscriber) {
        subscriber.onError(info, reason);
    }

    @Override
    public Subscription getSubscription() {
        return CoreSubscription.SPATIAL_AUDIO;
    }

    public void publishSpatialAudioState(int state) {
        // The literal 10 goes to the dispatcher with the state, while head tracking passes 9, so
        // these literals are the only thing that tells the two publications apart here.
        forEachSubscriber(new IntInfoDispatcher(state, 10));
    }

    public void publishHeadTrackingState(int headTrackingState) {
        forEachSubscriber(new IntInfoDispatcher(headTrackingState, 9));
    }

    public void publishError(SpatialAudioInfo info, Reason reason) {
        // Here the literal 27 comes first, and the info and reason are passed with it.
        forEachSubscriber(new PublisherDispatcher(27, info, reason));
    }
}
