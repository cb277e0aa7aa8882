package unnamed;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.MultipointType;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.HandsetServicePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.HandsetServiceSubscriber;

import java.util.function.Consumer;

/** Hands a captured multipoint type to each handset-service subscriber; the kind is kept as given. */
public final class MultipointTypeEvent implements Consumer {
    public final MultipointType type;
    public final int kind;

    public MultipointTypeEvent(MultipointType type, int kind) {
        this.type = type;
        this.kind = kind;
    }

    @Override
    public final void accept(Object subscriber) {
        HandsetServicePublisher.notifyMultiPointType(type, (HandsetServiceSubscriber) subscriber);
    }
}
