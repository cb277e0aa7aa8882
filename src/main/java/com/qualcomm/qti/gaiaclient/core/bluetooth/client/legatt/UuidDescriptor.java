/*
 * Base for GATT descriptor UUIDs, with one singleton per known descriptor. Like ServiceUuid, it
 * forwards the prefix and suffix to GattUuid for parsing.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import unnamed.SyntheticMarker;

public abstract class UuidDescriptor extends GattUuid {

    private UuidDescriptor(final String prefix, final String suffix) {
        super(prefix, suffix, null);
    }

    public UuidDescriptor(final String prefix, final String suffix, final SyntheticMarker marker) {
        this(prefix, suffix);
    }

    // The CCCD UUID is a standard Bluetooth SIG UUID.
    public static final class ClientCharacteristicConfiguration extends UuidDescriptor {
        public static final UuidDescriptor.ClientCharacteristicConfiguration INSTANCE =
                new UuidDescriptor.ClientCharacteristicConfiguration();

        private ClientCharacteristicConfiguration() {
            // The joined text "00002902-0000-1000-8000-00805f9b34fb" places the 16-bit value
            // 0x2902 inside the Bluetooth base UUID.
            super("00002902", "-0000-1000-8000-00805f9b34fb", null);
        }
    }
}
