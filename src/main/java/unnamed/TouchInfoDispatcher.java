package unnamed;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV2Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV4Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV2Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV4Subscriber;

import java.util.function.Consumer;

/**
 * Hands captured touch actions to each subscriber: kind 0 TouchV2 default, 1 TouchV2 current,
 * 2 TouchV4 default, any other TouchV4 current.
 */
public final class TouchInfoDispatcher implements Consumer {
    public final TouchNewInfo info;
    public final int kind;

    public TouchInfoDispatcher(TouchNewInfo info, int kind) {
        this.info = info;
        this.kind = kind;
    }

    @Override
    public final void accept(Object subscriber) {
        switch (kind) {
            case 0:
                TouchV2Publisher.notifyDefaultAction(info, (TouchV2Subscriber) subscriber);
                return;
            case 1:
                TouchV2Publisher.notifyCurrentAction(info, (TouchV2Subscriber) subscriber);
                return;
            case 2:
                TouchV4Publisher.notifyDefaultAction(info, (TouchV4Subscriber) subscriber);
                return;
            default:
                TouchV4Publisher.notifyCurrentAction(info, (TouchV4Subscriber) subscriber);
        }
    }
}
