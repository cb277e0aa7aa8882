package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV4Subscriber;

import unnamed.IntInfoDispatcher;
import unnamed.PublisherDispatcher;
import unnamed.TouchInfoDispatcher;

/**
 * This class notifies all plugged V4 touch subscribers when touch info is sent to this device.
 */
public class TouchV4Publisher extends Publisher<TouchV4Subscriber> {

    /**
     * Notifies all the plugged {@link TouchV4Subscriber} with the V4 knock state.
     *
     * @param knockState the knock state.
     */
    public static void notifyKnockState(int knockState, TouchV4Subscriber subscriber) {
        // The knock state is a plain int, passed on with no range check.
        TouchV4Publisher.deliverKnockState(knockState, subscriber);
    }

    /**
     * Notifies all the plugged {@link TouchV4Subscriber} with the current V4 touch action.
     *
     * @param currentAction the current action.
     */
    public static void notifyCurrentAction(TouchNewInfo currentAction, TouchV4Subscriber subscriber) {
        // Reaches only the given subscriber, tagged CurrentAction.
        TouchV4Publisher.deliverCurrentAction(currentAction, subscriber);
    }

    /**
     * Notifies all the plugged {@link TouchV4Subscriber} that there is a V4 touch default action.
     *
     * @param defaultAction the default action.
     */
    public static void notifyDefaultAction(TouchNewInfo defaultAction, TouchV4Subscriber subscriber) {
        TouchV4Publisher.deliverDefaultAction(defaultAction, subscriber);
    }

    private static void deliverKnockState(int knockState, TouchV4Subscriber subscriber) {
        // The same onInfo name carries an int here and a TouchNewInfo for the two actions.
        subscriber.onInfo(TouchV4Info.KnockState, knockState);
    }

    private static void deliverDefaultAction(TouchNewInfo defaultAction, TouchV4Subscriber subscriber) {
        subscriber.onInfo(TouchV4Info.DefaultAction, defaultAction);
    }

    private static void deliverCurrentAction(TouchNewInfo currentAction, TouchV4Subscriber subscriber) {
        subscriber.onInfo(TouchV4Info.CurrentAction, currentAction);
    }

    /**
     * Notifies an error to the plugged {@link TouchV4Subscriber}.
     *
     * @param info   Source of the error.
     * @param reason Reason of the error.
     */
    public static void notifyError(TouchV4Info info, Reason reason, TouchV4Subscriber subscriber) {
        // The error reaches only this subscriber through onError. Neither info nor reason is
        // checked for null.
        TouchV4Publisher.deliverError(info, reason, subscriber);
    }

    private static void deliverError(TouchV4Info info, Reason reason, TouchV4Subscriber subscriber) {
        subscriber.onError(info, reason);
    }

    @Override
    public Subscription getSubscription() {
        // TOUCHV4 is separate from the V2 and V3 keys.
        return CoreSubscription.TOUCHV4;
    }

    /**
     * Notifies the plugged {@link TouchV4Subscriber} with the default action.
     *
     * @param defaultAction the default action.
     */
    public void publishDefaultAction(TouchNewInfo defaultAction) {
        // Constants 2 and 3 follow the 0 and 1 used by the V2 publisher with the same dispatcher
        // class.
        forEachSubscriber(new TouchInfoDispatcher(defaultAction, 2));
    }

    /**
     * Notifies the plugged {@link TouchV4Subscriber} with the current action.
     *
     * @param currentAction the current action.
     */
    public void publishCurrentAction(TouchNewInfo currentAction) {
        forEachSubscriber(new TouchInfoDispatcher(currentAction, 3));
    }

    /**
     * Notifies the plugged {@link TouchV4Subscriber} with the knock state.
     *
     * @param knockState the knock state.
     */
    public void publishKnockState(int knockState) {
        // 11 follows the 9 and 10 that the spatial audio publisher uses with this dispatcher
        // class.
        forEachSubscriber(new IntInfoDispatcher(knockState, 11));
    }

    /**
     * Notifies an error to the plugged {@link TouchV4Subscriber}.
     *
     * @param info   Source of the error.
     * @param reason Reason of the error.
     */
    public void publishError(TouchV4Info info, Reason reason) {
        // Error constant 29. Spatial audio and statistics use 27 and 28 on this same class.
        forEachSubscriber(new PublisherDispatcher(29, info, reason));
    }
}
