package unnamed;

import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.OnebringtwoPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.SpatialAudioPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV4Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.OnebringtwoSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.SpatialAudioSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV4Subscriber;

import java.util.function.Consumer;

/**
 * Hands a captured int to each subscriber through a publisher's notify call: kind 8 one-brings-two
 * timeout, 9 head tracking state, 10 spatial audio state, any other the TouchV4 knock state.
 */
public final class IntInfoDispatcher implements Consumer {
    public final int value;
    public final int kind;

    public IntInfoDispatcher(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void accept(Object subscriber) {
        switch (kind) {
            case 8:
                OnebringtwoPublisher.notifyOnebringtwoTimeout(value, (OnebringtwoSubscriber) subscriber);
                return;
            case 9:
                SpatialAudioPublisher.notifyHeadTrackingState(value, (SpatialAudioSubscriber) subscriber);
                return;
            case 10:
                SpatialAudioPublisher.notifySpatialAudioState(value, (SpatialAudioSubscriber) subscriber);
                return;
            default:
                TouchV4Publisher.notifyKnockState(value, (TouchV4Subscriber) subscriber);
        }
    }
}
