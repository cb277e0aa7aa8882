/*
 * Turns a space-separated hex string into bytes, so "09 0B" gives {0x09, 0x0B}; the MicCommand
 * payloads are built with it.
 */
package com.cylevia.moondrop.moondrop_app.native_.factoryspp;

import java.util.ArrayList;

import unnamed.ByteUtils;
import unnamed.CollectionUtils;
import unnamed.RadixUtils;
import unnamed.StringUtils;

public final class FactorySppPluginKt {
    static final byte[] hexToBytes(String hex) {
        Iterable parts = StringUtils.split(hex, new char[]{' '});
        ArrayList destination = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(parts, 10));
        for (String part : (Iterable<String>) parts) {
            RadixUtils.checkRadix(16);
            // Each token is parsed in base 16, then narrowed to a byte, so "CC" (204) is stored as
            // -52.
            destination.add(Byte.valueOf((byte) Integer.parseInt(part, 16)));
        }
        return ByteUtils.toByteArray(destination);
    }
}
