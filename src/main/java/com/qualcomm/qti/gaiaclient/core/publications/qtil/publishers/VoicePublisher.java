package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceSubscriber;

import unnamed.BytesInfoDispatcher;
import unnamed.VoiceErrorDispatcher;

/**
 * This class notifies all plugged voice subscribers when voice info is sent to this device.
 */
public class VoicePublisher extends Publisher<VoiceSubscriber> {

    /**
     * Notifies the plugged {@link VoiceSubscriber} with the new V2 voice configuration.
     *
     * @param configuration new selected V2 voice configuration.
     */
    public static void notifyV2VoiceConf(byte[] configuration, VoiceSubscriber subscriber) {
        // The array reference goes straight to the subscriber. Later writes to it by either the
        // caller or the subscriber are seen by the other.
        VoicePublisher.deliverV2VoiceConf(configuration, subscriber);
    }

    /**
     * Notifies the plugged {@link VoiceSubscriber} with the new voice index.
     *
     * @param index new selected voice index.
     */
    public static void notifyVoiceIndex(byte[] index, VoiceSubscriber subscriber) {
        // The index arrives as a byte array, not an int. Its length is not checked here.
        VoicePublisher.deliverVoiceIndex(index, subscriber);
    }

    private static void deliverV2VoiceConf(byte[] configuration, VoiceSubscriber subscriber) {
        // Tagged V2_VOICE_CONF. A null array is passed on unchanged.
        subscriber.onInfo(VoiceInfo.V2_VOICE_CONF, configuration);
    }

    private static void deliverVoiceIndex(byte[] index, VoiceSubscriber subscriber) {
        subscriber.onInfo(VoiceInfo.VOICE_INDEX, index);
    }

    /**
     * Notifies an error to the plugged {@link VoiceSubscriber}.
     *
     * @param info   Source of the error.
     * @param reason Reason of the error.
     */
    public static void notifyError(VoiceInfo info, Reason reason, VoiceSubscriber subscriber) {
        // Only this subscriber is notified. Neither info nor reason is checked for null.
        VoicePublisher.deliverError(info, reason, subscriber);
    }

    private static void deliverError(VoiceInfo info, Reason reason, VoiceSubscriber subscriber) {
        subscriber.onError(info, reason);
    }

    @Override
    public Subscription getSubscription() {
        return CoreSubscription.VOICE;
    }

    /**
     * Notifies the {@link VoiceSubscriber} with the new selected V2 voice configuration.
     *
     * @param configuration new selected V2 voice configuration.
     */
    public void publishV2VoiceConf(byte[] configuration){
        // The constant comes first on this dispatcher class: 3 for the configuration and 4 for the
        // index.
        forEachSubscriber(new BytesInfoDispatcher(3, configuration));
    }

    /**
     * Notifies the {@link VoiceSubscriber} with the new selected voice index.
     *
     * @param index new selected voice index.
     */
    public void publishVoiceIndex(byte[] index){
        forEachSubscriber(new BytesInfoDispatcher(4, index));
    }

    /**
     * Notifies an error to the {@link VoiceSubscriber}.
     *
     * @param info   Source of the error.
     * @param reason Reason of the error.
     */
    public void publishError(VoiceInfo info, Reason reason) {
        // Constant 1. The voice processing publisher uses 0 on the same dispatcher class.
        forEachSubscriber(new VoiceErrorDispatcher(info, reason, 1));
    }
}
