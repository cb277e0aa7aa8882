/*
 * Base type for a numeric GATT status whose prefix and details come from subclasses. The name is
 * the runtime class's simple name. The two labels are built on first use and then cached through
 * synchronized lazy holders: the short label is name plus the value in hex, and the full label is
 * the prefix, a dot, then the short label. For example, a subclass named CONN_TIMEOUT with value
 * 255 and prefix P gives "CONN_TIMEOUT(0xFF)" and "P.CONN_TIMEOUT(0xFF)".
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import unnamed.Lazy;
import unnamed.SynchronizedLazy;
import unnamed.StatusInitializer;

public abstract class GattStatus {

    private final int value;

    private final String name;

    private final Lazy shortLabel$delegate;

    private final Lazy label$delegate;

    public GattStatus(final int value) {
        this.value = value;
        // getSimpleName reports the concrete subclass, so each singleton status gets its own name.
        // An anonymous subclass would get an empty name.
        name = getClass().getSimpleName();
        StatusInitializer shortLabelInitializer = new StatusInitializer(this, 0);
        shortLabel$delegate = new SynchronizedLazy(shortLabelInitializer);
        StatusInitializer labelInitializer = new StatusInitializer(this, 1);
        label$delegate = new SynchronizedLazy(labelInitializer);
    }

    public static String createLabel(final GattStatus status) {
        return labelOf(status);
    }

    public static String createShortLabel(final GattStatus status) {
        return shortLabelOf(status);
    }

    private static final String labelOf(final GattStatus status) {
        // Reads getShortLabel, so building the full label also computes and caches the short
        // label.
        return status.getPrefix() + "." + status.getShortLabel();
    }

    private static final String shortLabelOf(final GattStatus status) {
        return status.name + "(" + GattStatusKt.toHex(status.value) + ")";
    }

    public abstract String getDetails();

    public final String getLabel() {
        return (String) label$delegate.getValue();
    }

    public final String getName() {
        return name;
    }

    public abstract String getPrefix();

    public final String getShortLabel() {
        return (String) shortLabel$delegate.getValue();
    }

    public final int getValue() {
        return value;
    }

    public final String message(final boolean displayDetails) {
        // Returns the bare label when details are off or the details string is empty. Otherwise
        // the details follow the label after ": ". getDetails may be called twice.
        if(!displayDetails || getDetails().length() == 0) return getLabel();
        else return getLabel() + ": " + getDetails();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
