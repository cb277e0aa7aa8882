/*
 * Wraps a UUID parsed from a prefix joined to a suffix. Subclasses call the marker constructor
 * with null, and it simply delegates.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import java.util.UUID;

import unnamed.SyntheticMarker;

public abstract class GattUuid {

    private final UUID uuid;

    private GattUuid(final String prefix, final String suffix) {
        // UUID.fromString throws IllegalArgumentException on malformed text, so a bad prefix or
        // suffix fails when the instance is constructed.
        this.uuid = UUID.fromString(prefix + suffix);
    }

    public GattUuid(final String prefix, final String suffix, final SyntheticMarker marker) {
        this(prefix, suffix);
    }

    public final UUID getUuid() {
        return uuid;
    }
}
