package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.TouchV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV3Subscriber;

import unnamed.TouchV3Consumer;

/**
 * This class notifies all plugged V3 touch subscribers when touch info is sent to this device.
 */
public class TouchV3Publisher extends Publisher<TouchV3Subscriber> {

    /**
     * Notifies all the plugged {@link TouchV3Subscriber} that there is a V3 touch current action.
     *
     * @param currentAction the current action.
     */
    public static void notifyCurrentAction(TouchNewV3Info currentAction, TouchV3Subscriber subscriber) {
        // Only this subscriber is notified. The V3 action goes to onInfo tagged CurrentAction,
        // unchanged.
        TouchV3Publisher.deliverCurrentAction(currentAction, subscriber);
    }

    private static void deliverCurrentAction(TouchNewV3Info currentAction, TouchV3Subscriber subscriber) {
        subscriber.onInfo(TouchV3Info.CurrentAction, currentAction);
    }

    /**
     * Notifies all the plugged {@link TouchV3Subscriber} with the default V3 touch action.
     *
     * @param defaultAction the default action.
     */
    public static void notifyDefaultAction(TouchNewV3Info defaultAction, TouchV3Subscriber subscriber) {
        // Tagged DefaultAction. A null action is not caught here.
        TouchV3Publisher.deliverDefaultAction(defaultAction, subscriber);
    }

    private static void deliverDefaultAction(TouchNewV3Info defaultAction, TouchV3Subscriber subscriber) {
        subscriber.onInfo(TouchV3Info.DefaultAction, defaultAction);
    }

    @Override
    public Subscription getSubscription() {
        // TOUCHV3 is separate from the V2 and V4 keys.
        return CoreSubscription.TOUCHV3;
    }

    /**
     * Notifies the plugged {@link TouchV3Subscriber} with the default action.
     *
     * @param defaultAction the default action.
     */
    public void publishDefaultAction(TouchNewV3Info defaultAction) {
        // The default action uses 1 and the current action uses 0, the reverse of the V2
        // publisher's order. The two numbering schemes cannot be copied across.
        forEachSubscriber(new TouchV3Consumer(defaultAction, 1));
    }

    /**
     * Notifies the plugged {@link TouchV3Subscriber} with the current action.
     *
     * @param currentAction the current action.
     */
    public void publishCurrentAction(TouchNewV3Info currentAction) {
        // The current action uses 0 here, where V2 uses 1 for its current action.
        forEachSubscriber(new TouchV3Consumer(currentAction, 0));
    }
}
