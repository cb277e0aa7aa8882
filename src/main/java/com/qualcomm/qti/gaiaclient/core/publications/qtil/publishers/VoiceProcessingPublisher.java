package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.VoiceProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceEnhancement;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceEnhancementConfiguration;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceProcessingSubscriber;

import java.util.ArrayList;

import unnamed.EnhancementsDispatcher;
import unnamed.ObjectInfoDispatcher;
import unnamed.VoiceErrorDispatcher;

/**
 * This class notifies all plugged voice processing subscribers when voice processing info is
 * sent to this device.
 */
public class VoiceProcessingPublisher extends Publisher<VoiceProcessingSubscriber> {

    /**
     * Each delivery helper calls the subscriber directly, so a null subscriber throws
     * NullPointerException.
     */
    private static void deliverConfiguration(VoiceEnhancementConfiguration data, VoiceProcessingSubscriber subscriber) {
        subscriber.onConfiguration(data);
    }

    /**
     * This method takes ArrayList, not List. Callers holding another List type must copy it into
     * an ArrayList first.
     */
    private static void deliverEnhancements(ArrayList<VoiceEnhancement> data, VoiceProcessingSubscriber subscriber) {
        subscriber.onEnhancements(data);
    }

    private static void deliverError(VoiceProcessingInfo info, Reason reason, VoiceProcessingSubscriber subscriber) {
        subscriber.onError(info, reason);
    }

    /**
     * Notifies the plugged {@link VoiceProcessingSubscriber}s with a new voice enhancement
     * configuration.
     *
     * @param data Voice enhancement configuration.
     */
    public static void notifyConfiguration(VoiceEnhancementConfiguration data, VoiceProcessingSubscriber subscriber) {
        // Only the given subscriber receives the configuration.
        VoiceProcessingPublisher.deliverConfiguration(data, subscriber);
    }

    /**
     * Notifies the plugged {@link VoiceProcessingSubscriber}s with a list of enhancements activated.
     *
     * @param enhancements List of enhancements activated on the remote device.
     */
    public static void notifyEnhancements(ArrayList<VoiceEnhancement> enhancements, VoiceProcessingSubscriber subscriber) {
        // A null or empty list is passed on unchanged.
        VoiceProcessingPublisher.deliverEnhancements(enhancements, subscriber);
    }

    /**
     * Notifies an error to the plugged {@link VoiceProcessingSubscriber}s.
     *
     * @param info   Source of the error.
     * @param reason Reason of the error.
     */
    public static void notifyError(VoiceProcessingInfo info, Reason reason, VoiceProcessingSubscriber subscriber) {
        VoiceProcessingPublisher.deliverError(info, reason, subscriber);
    }

    @Override
    public Subscription getSubscription() {
        // The subscription key this publisher is registered under.
        return CoreSubscription.VOICE_PROCESSING;
    }

    /**
     * Notifies the {@link VoiceProcessingSubscriber}s with a new enhancements configuration.
     *
     * @param configuration The new enhancements configuration.
     */
    public void publishConfiguration(VoiceEnhancementConfiguration configuration) {
        // The configuration uses constant 0 on this dispatcher class. The voice UI publisher uses
        // 1 on the same class for the selected assistant.
        forEachSubscriber(new ObjectInfoDispatcher(configuration, 0));
    }

    /**
     * Notifies the {@link VoiceProcessingSubscriber}s with an updated list of enhancements
     * enabled on their remote devices.
     *
     * @param enhancements The list of the enhancements currently activated.
     */
    public void publishEnhancements(ArrayList<VoiceEnhancement> enhancements) {
        // Unlike ObjectInfoDispatcher, this dispatcher takes the constant first (3), then the
        // list.
        forEachSubscriber(new EnhancementsDispatcher(3, enhancements));
    }

    /**
     * Notifies an error to the {@link VoiceProcessingSubscriber}.
     *
     * @param info   Source of the error.
     * @param reason Reason of the error.
     */
    public void publishError(VoiceProcessingInfo info, Reason reason) {
        // Errors here go through VoiceErrorDispatcher with 0, not PublisherDispatcher. The voice
        // publisher uses 1 on this same class.
        forEachSubscriber(new VoiceErrorDispatcher(info, reason, 0));
    }
}
