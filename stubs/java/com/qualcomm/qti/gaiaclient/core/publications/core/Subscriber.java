// Stands in for the GAIA client SDK's subscriber base type (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.core;

/** Gets the events of the publishers of its subscription. */
public interface Subscriber {
    Subscription getSubscription();
}
