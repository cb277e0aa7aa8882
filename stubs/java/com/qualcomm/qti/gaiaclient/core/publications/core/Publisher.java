// Stands in for the GAIA client SDK's publisher base type (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.core;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;

import unnamed.PublisherDispatcher;

/**
 * Publishes one subscription's events. While registered, it reaches the subscribers the
 * publication manager keeps for its subscription, each one on the main thread.
 */
public abstract class Publisher<S extends Subscriber> {
    private volatile Collection<Subscriber> subscribers = Collections.emptySet();

    public abstract Subscription getSubscription();

    /** Called by the publication manager with the live collection of the subscription's subscribers. */
    public void attach(Collection<Subscriber> subscribers) {
        this.subscribers = subscribers;
    }

    public void detach() {
        this.subscribers = Collections.emptySet();
    }

    protected void forEachSubscriber(Consumer<S> action) {
        subscribers.forEach(new PublisherDispatcher(24, this, action));
    }

    /** Delivers one event to one subscriber: posted to the main thread. */
    public static void post(Publisher publisher, Consumer consumer, Subscriber subscriber) {
        new Handler(Looper.getMainLooper()).post(() -> deliver(consumer, subscriber));
    }

    /** The main thread's work for one delivery. */
    public static void deliver(Consumer consumer, Subscriber subscriber) {
        consumer.accept(subscriber);
    }
}
