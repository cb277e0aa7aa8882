/*
 * Sends a command with a raw payload and reports either the response or an error to the callback.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

public interface BleProtocolCommandExecutor {
   void executeProtocolCommand(BleSourceCommand command, byte[] payload, BleSourceSwitchCallback<BleSourceResponse> callback);
}
