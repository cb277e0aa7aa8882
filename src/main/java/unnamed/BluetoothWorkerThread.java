/*
 * Opens an insecure RFCOMM connection to a remote device for an SppService and, once connected,
 * replaces any earlier worker threads with a new ConnectedThread. The constructor builds the
 * socket on the caller's thread and moves the owner to state 1, and run() then blocks in connect()
 * on this thread. Both failure paths set the owner back to state 0 and notify it. In run(), the
 * owner's connectThread and connectedThread fields change only while the owner's monitor is held.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Connects an SPP socket for SppService (mode 0), then hands it to a ConnectedThread. Its other
 * mode, GATT service discovery for the Airoha BleGattController, is in
 * BluetoothWorkerThreadOtherRoles.java, out of the build with that controller.
 */
public final class BluetoothWorkerThread extends Thread {

   /**
    * The constructor shown assigns only 0, and run() acts only on that value.
    */
   public final int mode;
   public final Object owner;
   /**
    * Holds the BluetoothSocket in mode 0, or null when creating it threw.
    */
   public final Object socketOrServices;

   public BluetoothWorkerThread(final SppService owner, final BluetoothDevice device) {
      super();

      this.mode = 0;
      this.owner = owner;

      BluetoothSocket socket = null;
      try {
         // Insecure means the link key need not be authenticated; the UUID selects the service
         // record looked up on the remote device.
         socket = device.createInsecureRfcommSocketToServiceRecord(SppService.SPP_UUID);
      } catch (IOException ex) {
         // Socket stays null when it cannot be created.
      }

      this.socketOrServices = socket;
      // State 1: connecting.
      owner.state = 1;
      owner.notifyStateChanged();
   }

   @Override
   public void run() {
      int i = this.mode;

      switch (i) {
         case 0:
            BluetoothSocket activeSocket = null;

            // A null socket means creation failed, so run() reports idle without trying to
            // connect.
            if (this.socketOrServices == null) {
               SppService failedService = (SppService) this.owner;
               // State 0: idle, since no socket could be created.
               failedService.state = 0;
               failedService.notifyStateChanged();
               return;
            }

            try {
               activeSocket = (BluetoothSocket) this.socketOrServices;
               // Blocks this thread until the connection succeeds or throws.
               activeSocket.connect();
            } catch (IOException ioException) {
               try {
                  activeSocket = (BluetoothSocket) this.socketOrServices;
                  // Releases the socket that failed to connect before the owner is reset.
                  activeSocket.close();
               } catch (IOException closeIo) {
                  // ignore
               }

               SppService errorService = (SppService) this.owner;
               // State 0: idle.
               errorService.state = 0;
               errorService.notifyStateChanged();
               return;
            }

            SppService connectingService = (SppService) this.owner;
            // Clearing connectThread here means the next block closes only a connect thread stored
            // after this point.
            synchronized (connectingService) {
               connectingService = (SppService) this.owner;
               connectingService.connectThread = null;
            }

            activeSocket = (BluetoothSocket) this.socketOrServices;
            SppService readyService = connectingService;
            synchronized (readyService) {
               // Closes another pending connect attempt so the service does not keep a second
               // socket in flight.
               if (readyService.connectThread != null) {
                  try {
                     BluetoothWorkerThread existingThread = readyService.connectThread;
                     BluetoothSocket existingSocket = (BluetoothSocket) existingThread.socketOrServices;
                     existingSocket.close();
                  } catch (IOException closeIo) {
                     // ignore
                  }
                  readyService.connectThread = null;
               }

               // Closes an existing session's socket before its thread reference is replaced.
               if (readyService.connectedThread != null) {
                  try {
                     ConnectedThread connectedThread = readyService.connectedThread;
                     connectedThread.socket.close();
                  } catch (IOException closeIo) {
                     // ignore
                  }
                  readyService.connectedThread = null;
               }

               // The new thread is stored and started while the owner's monitor is still held, so
               // other code that locks the owner sees it only after start().
               readyService.connectedThread = new ConnectedThread(readyService, activeSocket);
               readyService.connectedThread.start();
               readyService.notifyStateChanged();
               // Every path in mode 0 returns.
               return;
            }

      }
   }
}
