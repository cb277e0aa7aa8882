// Stands in for the GAIA client SDK's publication manager (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications;

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Joins publishers and subscribers by subscription. Subscribers come at start-up, publishers when
 * their plugin starts; both may come in any order. A subscriber subscribed twice gets each event
 * once.
 */
public final class PublicationManager {
    private final Map<Subscription, Set<Subscriber>> subscribers = new ConcurrentHashMap<>();

    public void subscribe(Subscriber subscriber) {
        subscribersOf(subscriber.getSubscription()).add(subscriber);
    }

    public void unsubscribe(Subscriber subscriber) {
        subscribersOf(subscriber.getSubscription()).remove(subscriber);
    }

    public void register(Publisher<?> publisher) {
        publisher.attach(subscribersOf(publisher.getSubscription()));
    }

    public void unregister(Publisher<?> publisher) {
        publisher.detach();
    }

    private Set<Subscriber> subscribersOf(Subscription subscription) {
        return subscribers.computeIfAbsent(subscription, key -> new CopyOnWriteArraySet<>());
    }
}
