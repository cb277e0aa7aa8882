// Stands in for the GAIA client SDK's Codec publisher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.CodecSubscriber;

import unnamed.PublisherDispatcher;

public class CodecPublisher extends Publisher<CodecSubscriber> {
    @Override
    public Subscription getSubscription() {
        return CoreSubscription.CODEC;
    }

    public void publishLc3State(boolean state) {
        forEachSubscriber(subscriber -> notifyLc3State(state, subscriber));
    }

    public static void notifyLc3State(boolean state, CodecSubscriber subscriber) {
        subscriber.onInfo(CodecInfo.CODEC_LC3, state);
    }

    public void publishLdacState(boolean state) {
        forEachSubscriber(subscriber -> notifyLdacState(state, subscriber));
    }

    public static void notifyLdacState(boolean state, CodecSubscriber subscriber) {
        subscriber.onInfo(CodecInfo.CODEC_LDAC, state);
    }

    public void publishLhdcState(boolean state) {
        forEachSubscriber(subscriber -> notifyLhdcState(state, subscriber));
    }

    public static void notifyLhdcState(boolean state, CodecSubscriber subscriber) {
        subscriber.onInfo(CodecInfo.CODEC_LHDC, state);
    }

    public void publishError(CodecInfo info, Reason reason) {
        forEachSubscriber(new PublisherDispatcher(4, info, reason));
    }

    public static void notifyError(CodecInfo info, Reason reason, CodecSubscriber subscriber) {
        subscriber.onError(info, reason);
    }
}
