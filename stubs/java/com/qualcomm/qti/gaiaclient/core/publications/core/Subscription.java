// Stands in for the GAIA client SDK's subscription key (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.core;

/** What a publisher publishes and a subscriber listens to. */
public interface Subscription {
}
