/*
 * Sends sensor events to SensorSubscriber instances under the LIGHT_SENSOR subscription: an error
 * for a SensorInfo with its Reason, and the sensor state as a boolean. Publish methods wrap their
 * data for the inherited forEachSubscriber. The static notify methods go to one subscriber through
 * private deliver methods that call onError or onInfo.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.SensorSubscriber;

import unnamed.BooleanStateEvent;
import unnamed.PublisherDispatcher;

public class SensorPublisher extends Publisher<SensorSubscriber> {

    @Override
    public Subscription getSubscription() {
        // The subscription returned is LIGHT_SENSOR, not a constant matching the class name, so
        // lookups by subscription go by that constant.
        return CoreSubscription.LIGHT_SENSOR;
    }

    /***********************************************************
     *               PUBLISH EVENT METHODS                     *
     ***********************************************************/

    public void publishError(SensorInfo sensorInfo, Reason reason) {
        // The number 26 leads the PublisherDispatcher arguments, ahead of the info and reason.
        forEachSubscriber(new PublisherDispatcher(26, sensorInfo, reason));
    }

    public void publishSensorState(boolean z) {
        // This is the shared BooleanStateEvent with 7, the last of the values 4 to 7 that this
        // package's boolean publishers pass.
        forEachSubscriber(new BooleanStateEvent(z, 7));
    }

    /***********************************************************
     *              NOTIFY EVENT METHODS                       *
     ***********************************************************/

    public static void notifyError(SensorInfo sensorInfo, Reason reason, SensorSubscriber subscriber) {
        deliverError(sensorInfo, reason, subscriber);
    }

    public static void notifySensorState(boolean z, SensorSubscriber subscriber) {
        // This delivers directly to the subscriber passed in, outside forEachSubscriber.
        deliverSensorState(z, subscriber);
    }

    /***********************************************************
     *               PRIVATE DELIVERY METHODS                  *
     ***********************************************************/

    private static void deliverError(SensorInfo sensorInfo, Reason reason, SensorSubscriber subscriber) {
        subscriber.onError(sensorInfo, reason);
    }

    private static void deliverSensorState(boolean z, SensorSubscriber subscriber) {
        // The state boolean reaches onInfo under the SENSOR_STATE key.
        subscriber.onInfo(SensorInfo.SENSOR_STATE, z);
    }

}
