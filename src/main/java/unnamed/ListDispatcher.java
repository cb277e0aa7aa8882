package unnamed;

import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.StatisticsPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoiceUIPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.StatisticsSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceUISubscriber;

import java.util.List;
import java.util.function.Consumer;

/** Hands a captured list to each subscriber: kind 2 statistics categories, any other voice assistants. */
public final class ListDispatcher implements Consumer {
    public final int kind;
    public final List list;

    public ListDispatcher(int kind, List list) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public final void accept(Object subscriber) {
        if (kind == 2) {
            StatisticsPublisher.notifyCategories(list, (StatisticsSubscriber) subscriber);
        } else {
            VoiceUIPublisher.notifyAssistants(list, (VoiceUISubscriber) subscriber);
        }
    }
}
