// Stands in for the GAIA client SDK's sending parameters (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.sending;

/**
 * How one packet is sent. A packet that expects an answer is kept until the answer comes; with a
 * timeout it fails after timeoutMs without one. onSent, if given, runs once the packet is queued
 * on the link. The flushed and urgent flags are kept as given: this client sends every packet in
 * order.
 */
public final class Parameters {
    /** The answer timeout of packets sent without parameters. */
    public static final long DEFAULT_TIMEOUT_MS = 5_000L;
    public static final Parameters DEFAULT = new Parameters(true, true, false, false, null, DEFAULT_TIMEOUT_MS);

    private final boolean expectsAnswer;
    private final boolean hasTimeout;
    private final boolean isFlushed;
    private final boolean isUrgent;
    private final Runnable onSent;
    private final long timeoutMs;

    public Parameters(boolean expectsAnswer, boolean hasTimeout, boolean isFlushed, boolean isUrgent,
                      Runnable onSent, long timeoutMs) {
        this.expectsAnswer = expectsAnswer;
        this.hasTimeout = hasTimeout;
        this.isFlushed = isFlushed;
        this.isUrgent = isUrgent;
        this.onSent = onSent;
        this.timeoutMs = timeoutMs;
    }

    public boolean expectsAnswer() {
        return expectsAnswer;
    }

    public boolean hasTimeout() {
        return hasTimeout;
    }

    public boolean isFlushed() {
        return isFlushed;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    public Runnable getOnSent() {
        return onSent;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }
}
