package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceAssistant;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceUISubscriber;

import java.util.List;

import unnamed.ListDispatcher;
import unnamed.ObjectInfoDispatcher;

/**
 * This class handles the publications for the {@link VoiceUISubscriber}s.
 */
public class VoiceUIPublisher extends Publisher<VoiceUISubscriber> {

    private static void deliverAssistants(List<VoiceAssistant> assistants, VoiceUISubscriber subscriber) {
        // The list is handed on as given, so an empty or null list is not caught here.
        subscriber.onSupportedAssistants(assistants);
    }

    private static void deliverSelectedAssistant(VoiceAssistant assistant, VoiceUISubscriber subscriber) {
        // A null assistant reaches onSelectedAssistant unchanged.
        subscriber.onSelectedAssistant(assistant);
    }

    @Override
    public Subscription getSubscription() {
        // The subscription key this publisher is registered under.
        return CoreSubscription.VOICE_UI;
    }

    /**
     * Notifies the plugged {@link VoiceUISubscriber}s with the voice assistants supported.
     *
     * @param assistants List of the voice assistants supported.
     */
    public static void notifyAssistants(List<VoiceAssistant> assistants, VoiceUISubscriber subscriber) {
        // Reaches only the given subscriber, not every subscriber as publishAssistants does.
        VoiceUIPublisher.deliverAssistants(assistants, subscriber);
    }

    /**
     * Notifies the plugged {@link VoiceUISubscriber}s with the assistant currently selected.
     *
     * @param assistant The voice assistant selected.
     */
    public static void notifySelectedAssistant(VoiceAssistant assistant, VoiceUISubscriber subscriber) {
        VoiceUIPublisher.deliverSelectedAssistant(assistant, subscriber);
    }

    /**
     * Notifies the {@link VoiceUISubscriber}s with the updated list of
     * {@link com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceAssistant}s available.
     *
     * @param assistants The voice assistants available.
     */
    public void publishAssistants(List<VoiceAssistant> assistants) {
        // List constant 3. The statistics publisher uses 2 with the same dispatcher class for its
        // categories.
        forEachSubscriber(new ListDispatcher(3, assistants));
    }

    /**
     * Notifies the {@link VoiceUISubscriber}s with the voice assistant currently selected.
     *
     * @param assistant The voice assistant selected.
     */
    public void publishSelectedAssistant(VoiceAssistant assistant) {
        // Constant 1 on this dispatcher class. The voice processing publisher uses 0 for its
        // configuration.
        forEachSubscriber(new ObjectInfoDispatcher(assistant, 1));
    }
}
