package unnamed;

import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.LedPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.LrChannelPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.OnebringtwoPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.SensorPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.LedSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.LrChannelSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.OnebringtwoSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.SensorSubscriber;

import java.util.function.Consumer;

/**
 * Hands a captured on/off state to each subscriber through a publisher's notify call: kind 4 LED,
 * 5 L/R channel reversed, 6 one-brings-two, any other the light sensor.
 */
public final class BooleanStateEvent implements Consumer {
    public final boolean state;
    public final int kind;

    public BooleanStateEvent(boolean state, int kind) {
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void accept(Object subscriber) {
        switch (kind) {
            case 4:
                LedPublisher.notifyLedState(state, (LedSubscriber) subscriber);
                return;
            case 5:
                LrChannelPublisher.notifyLrChannelReversed(state, (LrChannelSubscriber) subscriber);
                return;
            case 6:
                OnebringtwoPublisher.notifyOnebringtwoState(state, (OnebringtwoSubscriber) subscriber);
                return;
            default:
                SensorPublisher.notifySensorState(state, (SensorSubscriber) subscriber);
        }
    }
}
