package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.airoha.liblogger.AirohaLogger;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The GATT mode of BluetoothWorkerThread (mode 1: scans the discovered services for
 * BleGattController's characteristics), moved here unchanged apart from the class name. The
 * controller is the Airoha SDK's and nothing in the app builds it, so this file stays out of the
 * build with it; the SPP mode stays in BluetoothWorkerThread.
 */
public final class BluetoothWorkerThreadOtherRoles extends Thread {

   public final int mode;
   public final Object owner;
   public final Object socketOrServices;

   public BluetoothWorkerThreadOtherRoles(final BleGattController owner, final List services) {
      super();

      this.mode = 1;
      this.owner = owner;
      this.socketOrServices = services;
   }

   @Override
   public void run() {
      boolean flag = false;

      switch (this.mode) {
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
