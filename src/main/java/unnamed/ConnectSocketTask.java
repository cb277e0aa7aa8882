/*
 * Completes a Bluetooth connect attempt for the BleCentral reached through owner.session.manager.
 * The result counts only while the manager's connectThread is the thread with the stored threadId;
 * otherwise the attempt is stale and its socket, if there is one, is closed. On success it records
 * the device, starts an SppConnection for the device and uuid unless one is already mapped, starts
 * a ConnectionWatcher if there is none, and notifies state 2. On failure it notifies state 0.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public final class ConnectSocketTask implements Runnable {
   public final WriteThread owner;
   public final long threadId;
   public final boolean connected;
   public final BluetoothDevice device;
   public final UUID uuid;
   public final BluetoothSocket socket;

   public ConnectSocketTask(WriteThread owner, long threadId, boolean connected, BluetoothDevice device, UUID uuid, BluetoothSocket socket) {
      this.owner = owner;
      this.threadId = threadId;
      this.connected = connected;
      this.device = device;
      this.uuid = uuid;
      this.socket = socket;
   }

   @Override
   public final void run() {
      WriteThread owner = this.owner;
      long threadId = this.threadId;
      boolean connected = this.connected;
      BluetoothDevice device = this.device;
      UUID uuid = this.uuid;
      BluetoothSocket socket = this.socket;
      BleCentral manager = (BleCentral)owner.session.manager;
      Thread connectThread = manager.connectThread;
      // Nulling connectThread right away sends any later task that carries the same id down the
      // stale path.
      if (connectThread != null && connectThread.getId() == threadId) {
         manager.connectThread = null;
         if (connected) {
            manager.connectedDevice = device;
            if (device != null) {
               manager.pendingDevice = null;
            }

            String key = BleCentral.connectionKey(device, uuid);
            // When connectionKey returns null, the lookup is treated as finding nothing, so a
            // connection thread is started but never stored in connections.
            if ((key != null ? (SppConnection)manager.connections.get(key) : null) == null) {
               Thread thread = new SppConnection(manager.context, device, uuid, socket, new ManagerCallback(manager, 9));
               String newKey = BleCentral.connectionKey(device, uuid);
               if (newKey != null) {
                  manager.connections.put(newKey, thread);
               }

               thread.start();
            }

            if (manager.watcher == null) {
               (manager.watcher = new ConnectionWatcher(manager.context, manager, new ManagerListener(manager, 13))).start();
            }

            manager.notifyState(device, uuid, 2);
            return;
         }

         manager.notifyState(device, uuid, 0);
         return;
      }

      if (socket == null) {
         return;
      }

      try {
         socket.close();
      } catch (IOException e) {
         Logger4.log(4, "SppManager", "close socket failed: " + e.getMessage());
      }
   }
}
