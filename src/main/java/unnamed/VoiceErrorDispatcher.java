package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.core.data.VoiceProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoiceProcessingPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoicePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceProcessingSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceSubscriber;

import java.util.function.Consumer;

/** Hands a captured error to each subscriber: kind 0 voice processing, any other voice prompts. */
public final class VoiceErrorDispatcher implements Consumer {
    public final Object info;
    public final Reason reason;
    public final int kind;

    public VoiceErrorDispatcher(Object info, Reason reason, int kind) {
        this.info = info;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public final void accept(Object subscriber) {
        if (kind == 0) {
            VoiceProcessingPublisher.notifyError((VoiceProcessingInfo) info, reason, (VoiceProcessingSubscriber) subscriber);
        } else {
            VoicePublisher.notifyError((VoiceInfo) info, reason, (VoiceSubscriber) subscriber);
        }
    }
}
