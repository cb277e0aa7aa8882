/*
 * Sends data to Bluetooth LE devices and tears the whole link stack down, using a GattManager that
 * holds connected GATT sessions and a BleCentral with its own filters, write queue and
 * connections. The constructor registers connectionCallback with the manager's listener list and
 * stateCallback with the central's state listeners. destroy removes both callbacks and then clears
 * both components, so it is meant to be the last call on an instance. sendData first looks for a
 * connected session whose address matches the device and writes through that session's data
 * sender. If no session matches, it falls back to the central's write queue, but only when the
 * device passes the central filters.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public final class BleClient {

   public final GattManager gattManager;
   public final BleCentral bleCentral;
   public final Context context;

   /**
    * Volatile so that getGatt sees the latest value from any thread; while it holds 1, getGatt
    * returns no GATT.
    */
   public volatile int connectionState;
   public final TaskQueue taskQueue = new TaskQueue();
   public final ConnectionCallback connectionCallback = new ConnectionCallback(this, 0);
   public final StateCallback stateCallback = new StateCallback(this);

   public BleClient(Context context, GattManager gattManager, BleCentral bleCentral, int connectionState) {
      // Keeping the application context avoids holding on to a shorter-lived context such as an
      // Activity.
      this.context = context.getApplicationContext();
      this.gattManager = gattManager;
      this.bleCentral = bleCentral;
      this.connectionState = connectionState;

      // The contains checks keep each callback registered at most once in the shared listener
      // lists.
      final ArrayList gattListeners = gattManager.gattListener.listeners;
      if (!gattListeners.contains(connectionCallback)) {
         gattListeners.add(connectionCallback);
      }

      final ArrayList stateListeners = (ArrayList) bleCentral.callbackHolder.stateListeners;
      if (!stateListeners.contains(stateCallback)) {
         stateListeners.add(stateCallback);
      }
   }

   /**
    * Returns the GATT of the device's connected session, or null when connectionState is 1 or the
    * manager has no connected session for the device.
    */
   public final BluetoothGatt getGatt(BluetoothDevice device) {
      if (connectionState != 1) {
         final GattSession session = gattManager.getConnectedGatt(device);
         if (session != null) {
            return session.gatt;
         }
      }
      return null;
   }

   /**
    * Tears down in a fixed order: first the manager (receiver, sessions, scan, queues, reconnect
    * helper, listener registry, handler), then the central (state callback, adapter receiver,
    * worker thread, filters, connections, handlers), and last taskQueue. Receiver and worker
    * fields are set to null once they are released, so a second call skips unregistering them.
    * This matters because Android throws IllegalArgumentException when unregistering a receiver
    * that is not registered.
    */
   public final void destroy() {
      final GattManager manager = this.gattManager;
      final ConnectionCallback connectionCallback = this.connectionCallback;
      final ArrayList gattListeners = manager.gattListener.listeners;
      if (connectionCallback != null && !gattListeners.isEmpty()) {
         gattListeners.remove(connectionCallback);
      }

      final GattManager target = this.gattManager;
      LogUtils.log(4, "iw", ">>>>>>>>>>>>>>destroy >>>>>>>>>>>>>>> ");
      if (target.receiver != null) {
         Log.e("iw", "unregisterReceiver");
         target.context.unregisterReceiver(target.receiver);
         target.receiver = null;
      }
      final HashMap sessions = target.sessions;
      // Sessions are disconnected and closed only when Bluetooth permission is granted; without it
      // the map is left as it is. On each GATT, disconnect comes before close, so the link is
      // dropped before the client is released.
      if (Permissions.hasBluetoothPermission(target.context) && !sessions.isEmpty()) {
         // iterate over a copy so the original map can be cleared afterwards
         final HashMap snapshot = new HashMap<>(sessions);
         for (String address : (Set<String>) snapshot.keySet()) {
            final GattSession session = (GattSession) snapshot.get(address);
            if (session == null) {
               continue;
            }
            session.gatt.disconnect();
            session.gatt.close();
         }
         sessions.clear();
      }
      if (target.scanning) {
         target.stopScan();
      }
      target.setEnabled(false);
      target.connectQueue.clear();
      target.pendingDevices.clear();
      // The reconnect helper loses its device list, its attempt counts and any posts still pending
      // on its handler. Its own callback is also taken out of its manager's listeners.
      final ReconnectHelper reconnectHelper = target.reconnectHelper;
      ((ArrayList) reconnectHelper.devices).clear();
      ((HashMap) reconnectHelper.attempts).clear();
      ((Handler) reconnectHelper.handler).removeCallbacksAndMessages(null);
      final GattManager helperManager = (GattManager) reconnectHelper.gattManager;
      final ConnectionCallback helperCallback = (ConnectionCallback) reconnectHelper.callback;
      final ArrayList helperListeners = helperManager.gattListener.listeners;
      if (helperCallback != null && !helperListeners.isEmpty()) {
         helperListeners.remove(helperCallback);
      }
      // Clearing the registry after the targeted removals drops any listener still left, and its
      // handler's pending messages are removed as well.
      final ListenerRegistry registry = target.gattListener;
      registry.listeners.clear();
      registry.handler.removeCallbacksAndMessages(null);
      target.handler.removeCallbacksAndMessages(null);

      final BleCentral central = this.bleCentral;
      final StateCallback stateCallback = this.stateCallback;
      ((ArrayList) central.callbackHolder.stateListeners).remove(stateCallback);

      final BleCentral closingCentral = this.bleCentral;
      final AdapterStateReceiver stateReceiver = closingCentral.stateReceiver;
      if (stateReceiver != null) {
         closingCentral.context.unregisterReceiver(stateReceiver);
         closingCentral.stateReceiver = null;
      }
      closingCentral.discoveredDevices.clear();
      final WorkerThread workerThread = closingCentral.workerThread;
      // Setting cancelled, closing the stream and interrupting the thread together cover a worker
      // that checks the flag, one blocked on the stream and one that is waiting; the field is then
      // cleared.
      if (workerThread != null) {
         workerThread.cancelled.set(true);
         WorkerThread.closeQuietly(workerThread.stream);
         workerThread.stream = null;
         workerThread.interrupt();
         closingCentral.workerThread = null;
      }
      if (closingCentral.filters != null) {
         closingCentral.release(closingCentral.filters, null);
      }
      final HashMap connections = closingCentral.connections;
      // Each non-null connection is closed before the map is cleared.
      for (ClientConnection connection : (Collection<ClientConnection>) connections.values()) {
         if (connection != null) {
            connection.close();
         }
      }
      connections.clear();
      closingCentral.handler.removeCallbacksAndMessages(null);
      final CallbackHolder callbackHolder = closingCentral.callbackHolder;
      ((ArrayList) callbackHolder.stateListeners).clear();
      ((Handler) callbackHolder.handler).removeCallbacksAndMessages(null);

      // The task queue is cleared last, dropping its queued tasks and any handler posts.
      final TaskQueue taskQueue = this.taskQueue;
      taskQueue.tasks.clear();
      taskQueue.handler.removeCallbacksAndMessages(null);
   }

   /**
    * Returns false for empty data, when the device is neither a connected session nor matched by
    * the central filters, or when the calling thread is interrupted while queuing for the central.
    * Otherwise it returns true even if nothing was queued; a failed session write is reported
    * through WriteCallback.onWrite instead.
    */
   public final boolean sendData(BluetoothDevice device, byte[] data) {
      // data.length is read before anything else, so null data throws NullPointerException.
      final int length = data.length;
      boolean sent = false;
      if (length != 0) {
         final GattManager manager = this.gattManager;
         final String address = device.getAddress();
         search: {
            // An address that fails the format check skips the session search and goes straight to
            // the central path.
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
               ArrayList devices;
               // Collects the devices of all non-null sessions whose GATT reports a device.
               if (manager.sessions.isEmpty()) {
                  devices = new ArrayList<>();
               } else {
                  final ArrayList sessions = manager.getSessions();
                  devices = new ArrayList<>();
                  int size = sessions.size();
                  int i = 0;
                  while (i < size) {
                     Object item = sessions.get(i);
                     i++;
                     GattSession session = (GattSession) item;
                     if (session != null) {
                        BluetoothGatt gatt = session.gatt;
                        if (gatt.getDevice() == null) {
                           continue;
                        }
                        devices.add(gatt.getDevice());
                     }
                  }
               }
               if (!devices.isEmpty()) {
                  int size = devices.size();
                  int i = 0;
                  Object item;
                  // Searches linearly by address string. Leaving the loop without a match breaks
                  // out of search to the central path.
                  do {
                     if (i >= size) {
                        break search;
                     }
                     item = devices.get(i);
                     i++;
                  } while (!((BluetoothDevice) item).getAddress().equals(address));

                  // A matching session was found, so this branch always returns true. The central
                  // is not tried even when the write fails.
                  final GattManager sender = this.gattManager;
                  final UUID serviceUuid = GattManager.serviceUuid;
                  final UUID characteristicUuid = GattManager.characteristicUuid;
                  final WriteCallback callback = new WriteCallback(this);
                  final GattSession session = sender.getConnectedGatt(device);
                  if (session != null) {
                     final BleDataSender dataSender = session.dataSender;
                     // Writes go through the session's sender only while it is running; otherwise
                     // sent stays false.
                     if (dataSender != null && dataSender.running) {
                        final BleDataSender activeSender = session.dataSender;
                        final BluetoothGatt gatt = session.gatt;
                        final SessionRef sessionRef = activeSender.sessionRef;
                        if (serviceUuid != null && characteristicUuid != null && data.length != 0) {
                           // The chunk size comes from the session MTU, minus 6 when the MTU is
                           // above 128. For example, MTU 247 gives 241, so 500 bytes become two
                           // 241-byte chunks plus an 18-byte tail. MTU 100 stays 100.
                           int chunkSize = ((GattSession) sessionRef.value).mtu;
                           if (chunkSize > 128) {
                              chunkSize -= 6;
                           }
                           LogUtils.log(2, "SendBleDataThread", "addSendTask : " + chunkSize);
                           final int total = data.length;
                           final int chunks = total / chunkSize;
                           sent = false;
                           // sent ends up holding only the result of the last enqueue, not a
                           // combined result for every chunk.
                           for (int index = 0; index < chunks; index++) {
                              byte[] chunk = new byte[chunkSize];
                              System.arraycopy(data, index * chunkSize, chunk, 0, chunkSize);
                              sent = activeSender.enqueue(gatt, serviceUuid, characteristicUuid, chunk, callback);
                           }
                           // The tail chunk takes the last total % chunkSize bytes and is skipped
                           // when the data divides evenly.
                           final int remainder = total % chunkSize;
                           if (remainder != 0) {
                              byte[] chunk = new byte[remainder];
                              System.arraycopy(data, total - remainder, chunk, 0, remainder);
                              sent = activeSender.enqueue(gatt, serviceUuid, characteristicUuid, chunk, callback);
                           }
                        }
                     }
                  }
                  // On failure the callback receives the whole data with false; the method still
                  // returns true rather than reporting an error.
                  if (!sent) {
                     callback.onWrite(device, serviceUuid, characteristicUuid, false, data);
                     return true;
                  }
                  return true;
               }
            }
         }

         // A device with no matching session must pass the central filters before anything is
         // queued.
         if (!DeviceFilter.matches(this.bleCentral.filters, device)) {
            return false;
         }

         final BleCentral central = this.bleCentral;
         final UUID writeUuid = BleCentral.writeUuid;
         final WriteCallback callback = new WriteCallback(this);
         final WriteQueue writeQueue = central.writeQueue;
         if (writeQueue != null) {
            final WriteRequest request = new WriteRequest();
            request.device = device;
            request.uuid = writeUuid;
            request.data = data;
            request.callback = callback;
            // The request is queued only while the queue is running. put may block until there is
            // space; an interrupt drops the request, keeps the interrupt flag set and returns false.
            if (writeQueue.running) {
               try {
                  writeQueue.requests.put(request);
                  // If a thread has marked itself waiting, the flag is cleared and notifyAll on
                  // the requests object wakes it. Both branches still return true.
                  if (writeQueue.waiting) {
                     writeQueue.waiting = false;
                     synchronized (writeQueue.requests) {
                        writeQueue.requests.notifyAll();
                     }
                     return true;
                  }
               } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
                  return false;
               }
            }
         }
         return true;
      }
      return false;
   }

}
