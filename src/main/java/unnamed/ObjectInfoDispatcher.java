package unnamed;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceAssistant;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceEnhancementConfiguration;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoiceProcessingPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoiceUIPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceProcessingSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceUISubscriber;

import java.util.function.Consumer;

/**
 * Hands a captured value to each subscriber: kind 0 a voice-processing configuration, any other
 * the selected voice assistant.
 */
public final class ObjectInfoDispatcher implements Consumer {
    public final Object value;
    public final int kind;

    public ObjectInfoDispatcher(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void accept(Object subscriber) {
        if (kind == 0) {
            VoiceProcessingPublisher.notifyConfiguration((VoiceEnhancementConfiguration) value, (VoiceProcessingSubscriber) subscriber);
        } else {
            VoiceUIPublisher.notifySelectedAssistant((VoiceAssistant) value, (VoiceUISubscriber) subscriber);
        }
    }
}
