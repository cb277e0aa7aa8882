package unnamed;

import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoiceProcessingPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceProcessingSubscriber;

import java.util.ArrayList;
import java.util.function.Consumer;

/** Hands captured voice enhancements to each voice-processing subscriber; the kind is kept as given. */
public final class EnhancementsDispatcher implements Consumer {
    public final int kind;
    public final ArrayList enhancements;

    public EnhancementsDispatcher(int kind, ArrayList enhancements) {
        this.kind = kind;
        this.enhancements = enhancements;
    }

    @Override
    public final void accept(Object subscriber) {
        VoiceProcessingPublisher.notifyEnhancements(enhancements, (VoiceProcessingSubscriber) subscriber);
    }
}
