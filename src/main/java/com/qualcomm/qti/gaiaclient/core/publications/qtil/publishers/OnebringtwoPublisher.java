/*
 * Carries Onebringtwo events to OnebringtwoSubscriber instances under the ONEBRINGTWO
 * subscription. There are five kinds of data: the current device and the next device (both
 * DeviceInfo), an error with its Reason, a boolean state and an int timeout. Each publish method
 * wraps its value in an event object and gives it to the inherited forEachSubscriber. Each static
 * notify method reaches one subscriber through a private deliver method. That method calls onError
 * for errors and onInfo with a fixed OnebringtwoInfo key for everything else.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.OnebringtwoSubscriber;

import unnamed.BooleanStateEvent;
import unnamed.DeviceInfoEvent;
import unnamed.IntInfoDispatcher;
import unnamed.PublisherDispatcher;

public class OnebringtwoPublisher extends Publisher<OnebringtwoSubscriber> {

    @Override
    public Subscription getSubscription() {
        return CoreSubscription.ONEBRINGTWO;
    }

    /***********************************************************
     *               PUBLISH EVENT METHODS                     *
     ***********************************************************/

    public void publishCurrentDevice(DeviceInfo deviceInfo) {
        // DeviceInfoEvent serves both device publishers. The 0 here, against the 1 in
        // publishCurrentDeviceNext, is the only argument that differs between them.
        forEachSubscriber(new DeviceInfoEvent(deviceInfo, 0));
    }

    public void publishCurrentDeviceNext(DeviceInfo deviceInfo) {
        forEachSubscriber(new DeviceInfoEvent(deviceInfo, 1));
    }

    public void publishError(OnebringtwoInfo onebringtwoInfo, Reason reason) {
        // The number 21 leads, followed by the info and reason, in the same layout the other
        // publishers use for errors.
        forEachSubscriber(new PublisherDispatcher(21, onebringtwoInfo, reason));
    }

    public void publishOnebringtwoState(boolean z) {
        // This is the same BooleanStateEvent used for LED, LrChannel and sensor state, here with
        // 6.
        forEachSubscriber(new BooleanStateEvent(z, 6));
    }

    public void publishOnebringtwoTimeout(int i) {
        // The timeout int is passed on as given, with no range or sign check in this method,
        // together with 8.
        forEachSubscriber(new IntInfoDispatcher(i, 8));
    }

    /***********************************************************
     *              NOTIFY EVENT METHODS                       *
     ***********************************************************/

    public static void notifyCurrentDevice(DeviceInfo deviceInfo, OnebringtwoSubscriber subscriber) {
        // Static delivery to one subscriber, bypassing forEachSubscriber.
        deliverCurrentDevice(deviceInfo, subscriber);
    }

    public static void notifyError(OnebringtwoInfo onebringtwoInfo, Reason reason, OnebringtwoSubscriber subscriber) {
        deliverError(onebringtwoInfo, reason, subscriber);
    }

    public static void notifyCurrentDeviceNext(DeviceInfo deviceInfo, OnebringtwoSubscriber subscriber) {
        deliverCurrentDeviceNext(deviceInfo, subscriber);
    }

    public static void notifyOnebringtwoState(boolean z, OnebringtwoSubscriber subscriber) {
        deliverOnebringtwoState(z, subscriber);
    }

    public static void notifyOnebringtwoTimeout(int i, OnebringtwoSubscriber subscriber) {
        deliverOnebringtwoTimeout(i, subscriber);
    }

    /***********************************************************
     *               PRIVATE DELIVERY METHODS                  *
     ***********************************************************/

    private static void deliverCurrentDevice(DeviceInfo deviceInfo, OnebringtwoSubscriber subscriber) {
        subscriber.onInfo(OnebringtwoInfo.CurrentDevice, deviceInfo);
    }

    private static void deliverCurrentDeviceNext(DeviceInfo deviceInfo, OnebringtwoSubscriber subscriber) {
        // This carries the same DeviceInfo type as deliverCurrentDevice. The subscriber tells the
        // two apart only by the CurrentDeviceNext key.
        subscriber.onInfo(OnebringtwoInfo.CurrentDeviceNext, deviceInfo);
    }

    private static void deliverError(OnebringtwoInfo onebringtwoInfo, Reason reason, OnebringtwoSubscriber subscriber) {
        subscriber.onError(onebringtwoInfo, reason);
    }

    private static void deliverOnebringtwoState(boolean z, OnebringtwoSubscriber subscriber) {
        subscriber.onInfo(OnebringtwoInfo.OnebringtwoState, z);
    }

    private static void deliverOnebringtwoTimeout(int i, OnebringtwoSubscriber subscriber) {
        // The timeout reaches onInfo unchanged, keyed by OnebringtwoTimeout.
        subscriber.onInfo(OnebringtwoInfo.OnebringtwoTimeout, i);
    }
}
