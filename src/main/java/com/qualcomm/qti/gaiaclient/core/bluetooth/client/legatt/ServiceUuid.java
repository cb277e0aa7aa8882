/*
 * Base for GATT service UUIDs, with one singleton per known service.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import unnamed.SyntheticMarker;

public abstract class ServiceUuid extends GattUuid {

    private ServiceUuid(final String prefix, final String suffix) {
        super(prefix, suffix, null);
    }

    public ServiceUuid(final String prefix, final String suffix, final SyntheticMarker marker) {
        this(prefix, suffix);
    }

    public static final class Gaia extends ServiceUuid {
        public static final ServiceUuid.Gaia INSTANCE = new ServiceUuid.Gaia();

        private Gaia() {
            // The joined text is "00001100-d102-11e1-9b23-00025b00a5a5", which GattUuid parses
            // once when INSTANCE is created.
            super("00001100", "-d102-11e1-9b23-00025b00a5a5", null);
        }
    }
}
