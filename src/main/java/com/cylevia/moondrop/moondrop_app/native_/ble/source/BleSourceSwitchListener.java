package com.cylevia.moondrop.moondrop_app.native_.ble.source;

/**
 * What the client reports on its own, outside any command: notifications from the device and
 * errors that belong to no pending command.
 */
public interface BleSourceSwitchListener {
   void onDisconnected();

   void onError(BleSourceSwitchError error, String message);

   void onNotification(BleSourceNotification notification);
}
