package unnamed;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV3Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV3Subscriber;

import java.util.function.Consumer;

/**
 * Hands the captured info and each subscriber to one of two publisher calls. kind 0 selects the
 * current action and any other value the default action, so the kind fixed at construction decides the call for every
 * subscriber.
 */
public final class TouchV3Consumer implements Consumer {
    public final int kind;
    public final TouchNewV3Info info;

    public TouchV3Consumer(TouchNewV3Info touchNewV3Info, int kind) {
        this.kind = kind;
        this.info = touchNewV3Info;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        TouchNewV3Info touchNewV3Info = this.info;
        TouchV3Subscriber touchV3Subscriber = (TouchV3Subscriber) obj;
        switch (kind) {
            case 0:
                TouchV3Publisher.notifyCurrentAction(touchNewV3Info, touchV3Subscriber);
                return;
            default:
                TouchV3Publisher.notifyDefaultAction(touchNewV3Info, touchV3Subscriber);
                return;
        }
    }
}
