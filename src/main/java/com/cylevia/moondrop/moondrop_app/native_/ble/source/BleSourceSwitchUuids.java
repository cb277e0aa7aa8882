/*
 * Holds fixed GATT UUIDs: one service, two characteristics that share its base and differ only in
 * the first group, and the standard Bluetooth descriptor 0x2902.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import java.util.UUID;

public final class BleSourceSwitchUuids {
   /**
    * A single shared instance; the constructor is private.
    */
   public static final BleSourceSwitchUuids INSTANCE = new BleSourceSwitchUuids();
   private static final UUID SERVICE;
   private static final UUID COMMAND;
   private static final UUID NOTIFICATION;
   private static final UUID CCCD;

   static {
      // The strings are parsed once at class load, so a malformed string would fail there rather
      // than at first use.
      UUID service = UUID.fromString("9ECA0000-7F3A-4F32-9A38-A91B2C6E0100");
      SERVICE = service;
      UUID command = UUID.fromString("9ECA0001-7F3A-4F32-9A38-A91B2C6E0100");
      COMMAND = command;
      UUID notification = UUID.fromString("9ECA0003-7F3A-4F32-9A38-A91B2C6E0100");
      NOTIFICATION = notification;
      // The Client Characteristic Configuration Descriptor in the Bluetooth base UUID.
      UUID cccd = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
      CCCD = cccd;
   }

   private BleSourceSwitchUuids() {
   }

   public final UUID getCCCD() {
      return CCCD;
   }

   public final UUID getCOMMAND() {
      return COMMAND;
   }

   public final UUID getNOTIFICATION() {
      return NOTIFICATION;
   }

   public final UUID getSERVICE() {
      return SERVICE;
   }
}
