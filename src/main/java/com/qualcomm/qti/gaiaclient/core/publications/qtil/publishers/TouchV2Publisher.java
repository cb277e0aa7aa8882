package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.TouchV2Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV2Subscriber;

import unnamed.TouchInfoDispatcher;

/**
 * This class notifies all plugged V2 touch subscribers when touch info is sent to this device.
 */
public class TouchV2Publisher extends Publisher<TouchV2Subscriber> {

    /**
     * Notifies all the plugged {@link TouchV2Subscriber} that there is a V2 touch default action.
     *
     * @param defaultAction the default action.
     */
    public static void notifyDefaultAction(TouchNewInfo defaultAction, TouchV2Subscriber subscriber) {
        // Reaches only the given subscriber. The action is tagged DefaultAction and reaches onInfo
        // unchanged, null included.
        TouchV2Publisher.deliverDefaultAction(defaultAction, subscriber);
    }

    /**
     * Notifies all the plugged {@link TouchV2Subscriber} with the current V2 touch action.
     *
     * @param currentAction the current action.
     */
    public static void notifyCurrentAction(TouchNewInfo currentAction, TouchV2Subscriber subscriber) {
        // Same path as the default action, but tagged CurrentAction.
        TouchV2Publisher.deliverCurrentAction(currentAction, subscriber);
    }

    private static void deliverDefaultAction(TouchNewInfo defaultAction, TouchV2Subscriber subscriber) {
        subscriber.onInfo(TouchV2Info.DefaultAction, defaultAction);
    }

    private static void deliverCurrentAction(TouchNewInfo currentAction, TouchV2Subscriber subscriber) {
        subscriber.onInfo(TouchV2Info.CurrentAction, currentAction);
    }

    @Override
    public Subscription getSubscription() {
        // TOUCHV2 is separate from the V3 and V4 keys, so each touch version has its own
        // subscribers.
        return CoreSubscription.TOUCHV2;
    }

    /**
     * Notifies the plugged {@link TouchV2Subscriber} with the default action.
     *
     * @param defaultAction the default action.
     */
    public void publishDefaultAction(TouchNewInfo defaultAction) {
        // This publisher uses 0 for the default action and 1 for the current action. The V4
        // publisher uses 2 and 3 with the same dispatcher class and the same TouchNewInfo type.
        forEachSubscriber(new TouchInfoDispatcher(defaultAction, 0));
    }

    /**
     * Notifies the plugged {@link TouchV2Subscriber} with the current action.
     *
     * @param currentAction the current action.
     */
    public void publishCurrentAction(TouchNewInfo currentAction) {
        forEachSubscriber(new TouchInfoDispatcher(currentAction, 1));
    }
}
