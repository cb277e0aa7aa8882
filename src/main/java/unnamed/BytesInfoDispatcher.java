package unnamed;

import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoicePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceSubscriber;

import java.util.function.Consumer;

/** Hands captured voice bytes to each subscriber: kind 3 the V2 configuration, any other the index. */
public final class BytesInfoDispatcher implements Consumer {
    public final int kind;
    public final byte[] data;

    public BytesInfoDispatcher(int kind, byte[] data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void accept(Object subscriber) {
        if (kind == 3) {
            VoicePublisher.notifyV2VoiceConf(data, (VoiceSubscriber) subscriber);
        } else {
            VoicePublisher.notifyVoiceIndex(data, (VoiceSubscriber) subscriber);
        }
    }
}
