package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import com.airoha.liblogger.AirohaLogger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Mode 0 connects an SPP socket for SppService. Mode 1 scans discovered GATT services for
 * BleGattController.
 */
public final class BluetoothWorkerThread extends Thread {

   public final int mode;
   public final Object owner;
   public final Object socketOrServices;

   public BluetoothWorkerThread(final SppService owner, final BluetoothDevice device) {
      super();

      this.mode = 0;
      this.owner = owner;

      BluetoothSocket socket = null;
      try {
         // Insecure RFCOMM socket to SPP_UUID, so the link needs no authenticated pairing key.
         socket = device.createInsecureRfcommSocketToServiceRecord(SppService.SPP_UUID);
      } catch (IOException ex) {
         // Socket stays null when it cannot be created.
      }

      this.socketOrServices = socket;
      // State 1: connecting.
      owner.state = 1;
      owner.notifyStateChanged();
   }

   public BluetoothWorkerThread(final BleGattController owner, final List services) {
      super();

      this.mode = 1;
      this.owner = owner;
      this.socketOrServices = services;
   }

   @Override
   public void run() {
      int i = this.mode;
      boolean flag = false;

      switch (i) {
         case 0:
            BluetoothSocket activeSocket = null;

            try {
               activeSocket = (BluetoothSocket) this.socketOrServices;
               // Blocks until the connection succeeds or fails.
               activeSocket.connect();
            } catch (IOException ioException) {
               try {
                  activeSocket = (BluetoothSocket) this.socketOrServices;
                  // The socket is closed and close errors are ignored. The service then goes back
                  // to state 0.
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
            // This thread is cleared under the service lock first, so the handover below does not
            // close its own socket.
            synchronized (connectingService) {
               connectingService = (SppService) this.owner;
               connectingService.connectThread = null;
            }

            activeSocket = (BluetoothSocket) this.socketOrServices;
            SppService readyService = connectingService;
            // Under the same lock, any other connect thread and any existing connected thread are
            // closed before the new one is installed. Only one ConnectedThread then owns a socket.
            synchronized (readyService) {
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

               if (readyService.connectedThread != null) {
                  try {
                     ConnectedThread connectedThread = readyService.connectedThread;
                     connectedThread.socket.close();
                  } catch (IOException closeIo) {
                     // ignore
                  }
                  readyService.connectedThread = null;
               }

               // The ConnectedThread takes over this socket. state is not changed here, only
               // announced after start().
               readyService.connectedThread = new ConnectedThread(readyService, activeSocket);
               readyService.connectedThread.start();
               readyService.notifyStateChanged();
               // Every path in mode 0 returns, so the GATT branch is never reached from it.
               return;
            }

         default:
            BleGattController controller = (BleGattController) this.owner;
            MultiListenerMgr listener = controller.helper;

            AirohaLogger logger = (AirohaLogger) controller.context;
            String tag = controller.tag;
            logger.d(tag, "state = GattInitThread is running");

            List services = (List) this.socketOrServices;
            boolean foundTx = false;
            boolean foundRx = false;

            for (Iterator iterator = services.iterator(); iterator.hasNext(); ) {
               BluetoothGattService service = (BluetoothGattService) iterator.next();
               UUID serviceUuid = service.getUuid();

               // Only the configured service is scanned. Characteristics of other services are
               // ignored.
               if (!serviceUuid.equals(controller.linkParam.serviceUuid)) {
                  continue;
               }

               List characteristics = service.getCharacteristics();
               for (Iterator charIter = characteristics.iterator(); charIter.hasNext(); ) {
                  BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) charIter.next();
                  UUID uuid = characteristic.getUuid();

                  if (uuid.equals(controller.linkParam.txUuid)) {
                     logger = (AirohaLogger) controller.context;
                     tag = controller.tag;
                     logger.d(tag, "state = Tx Characteristic found");
                     // If several characteristics match, the last one found wins for writeChar and
                     // for notifyChar.
                     controller.writeChar = characteristic;
                     foundTx = true;
                     continue;
                  }

                  if (uuid.equals(controller.linkParam.rxUuid)) {
                     logger = (AirohaLogger) controller.context;
                     tag = controller.tag;
                     logger.d(tag, "state = Rx Characteristic found");
                     controller.notifyChar = characteristic;
                     foundRx = true;
                  }
               }
            }

            // Both characteristics are required. Missing either is reported as failure.
            flag = foundTx && foundRx;
            boolean notificationSet = false;

            if (flag) {
               BluetoothGattCharacteristic rxCharacteristic = controller.notifyChar;
               int props = rxCharacteristic.getProperties();

               // 16 is PROPERTY_NOTIFY.
               if ((props & 16) == 0) {
                  logger = (AirohaLogger) controller.context;
                  tag = controller.tag;
                  logger.e(tag, "error = Cannot find PROPERTY_NOTIFY");
               } else {
                  BluetoothGattCharacteristic rxChar = controller.notifyChar;
                  NotificationParam param = new NotificationParam();
                  param.characteristic = rxChar;
                  controller.setNotification(param);
                  // Set once setNotification has been called; it does not reflect that call's
                  // outcome.
                  notificationSet = true;
               }

               if (!notificationSet) {
                  logger = (AirohaLogger) controller.context;
                  tag = controller.tag;
                  logger.e(tag, "error = failed in setNotification");
                  // The same code goes to onGattFailed for both failure paths.
                  listener.onGattFailed(controller.gatt, 3010);
               }
               flag = notificationSet;
            } else {
               logger = (AirohaLogger) controller.context;
               tag = controller.tag;
               logger.e(tag, "error = failed in isTxRxCharcFound");
               listener.onGattFailed(controller.gatt, 3010);
               // GATT is released only when characteristics are missing, not when the notify
               // property is absent.
               controller.releaseGatt();
            }

            if (!flag) {
               // Any failure posts a TaskRunner with 25 to the controller's handler.
               controller.handler.post(new TaskRunner(this, 25));
            }
            return;
      }
   }
}
