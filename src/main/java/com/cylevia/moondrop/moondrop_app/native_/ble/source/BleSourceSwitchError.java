/*
 * Failure categories passed to BleSourceSwitchCallback.onError. executeTyped produces
 * PROTOCOL_ERROR when a response cannot be extracted.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import unnamed.CompactList;
import unnamed.EnumEntries;

public enum BleSourceSwitchError {
   BLUETOOTH_UNAVAILABLE,
   PERMISSION_DENIED,
   CONNECTION_FAILED,
   SERVICE_NOT_FOUND,
   CHARACTERISTIC_NOT_FOUND,
   OPERATION_IN_PROGRESS,
   GATT_OPERATION_FAILED,
   TIMEOUT,
   PROTOCOL_ERROR,
   NOT_CONNECTED;

   private static final CompactList ENTRIES = EnumEntries.of(values());

   public static CompactList getEntries() {
      return ENTRIES;
   }
}
