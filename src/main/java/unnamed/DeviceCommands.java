/*
 * Sends RCSP commands to the transport's current device over the channel in its settings.
 * sendCommand passes 0 and no callback, while sendRequest passes 1 and the caller's callback.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

public final class DeviceCommands {
   public final DeviceTransport transport;

   public DeviceCommands(DeviceTransport transport) {
      this.transport = transport;
   }

   public void rebootDevice(ResultListener listener) {
      // The reboot is a SwitchCmd whose parameter is (0, 0), and it is sent as a request whose
      // callback is tagged with the method name.
      SwitchCmd command = new SwitchCmd(new DeviceCommandParam(0, 0));
      TaggedCallback callback = new TaggedCallback("rebootDevice", listener);
      this.sendRequest(command, callback);
   }

   public void sendCommand(RcspCmd command) {
      DeviceTransport transport = this.transport;
      BluetoothDevice device = transport.device;
      transport.send(0, transport.settings.channel, command, null, device);
   }

   public void sendRequest(RcspCmd command, CallbackHolder callback) {
      DeviceTransport transport = this.transport;
      BluetoothDevice device = transport.device;
      transport.send(1, this.transport.settings.channel, command, callback, device);
   }
}
