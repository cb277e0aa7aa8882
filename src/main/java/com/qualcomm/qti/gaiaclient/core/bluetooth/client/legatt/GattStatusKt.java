/*
 * Formats an int as upper-case hex with a "0x" prefix.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import java.util.Locale;

import unnamed.Radix;
import unnamed.RadixChecks;

public final class GattStatusKt {

    static final String toHex(final int value) {
        int radix = 16;
        RadixChecks.requireRadix(radix);
        // The mask treats the int as unsigned 32-bit, so -1 gives "0xFFFFFFFF". There is no zero
        // padding, so 8 gives "0x8".
        String toString = Radix.toUnsignedString(radix, (value & 0xFFFFFFFFL));
        String string = toString.toUpperCase(Locale.ROOT);

        return "0x".concat(string);
    }
}
