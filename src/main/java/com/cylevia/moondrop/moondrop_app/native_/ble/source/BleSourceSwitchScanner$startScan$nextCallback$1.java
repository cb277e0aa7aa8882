/*
 * Receives platform scan events for one scan and forwards them to the client callback. It converts
 * each ScanResult with the scanner's toSourceScanResult.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.Iterator;
import java.util.List;

public final class BleSourceSwitchScanner$startScan$nextCallback$1 extends ScanCallback {
   /**
    * Captured at construction: the client callback, and the scanner whose conversion and stop
    * methods are used.
    */
   final BleSourceSwitchScanner.Callback $callback;
   final BleSourceSwitchScanner this$0;

   public BleSourceSwitchScanner$startScan$nextCallback$1(BleSourceSwitchScanner.Callback callback, BleSourceSwitchScanner scanner) {
      this.$callback = callback;
      this.this$0 = scanner;
   }

   @Override
   public void onScanResult(int callbackType, ScanResult result) {
      this.$callback.onDeviceFound(this.this$0.toSourceScanResult(result));
   }

   @Override
   public void onBatchScanResults(List<ScanResult> results) {
      // Batch results are forwarded one by one in list order, so the client sees the same
      // onDeviceFound calls as for single results.
      BleSourceSwitchScanner.Callback callback = this.$callback;
      BleSourceSwitchScanner scanner = this.this$0;
      Iterator iterator = results.iterator();

      while(iterator.hasNext()) {
         ScanResult result = (ScanResult)iterator.next();
         callback.onDeviceFound(scanner.toSourceScanResult(result));
      }

   }

   @Override
   public void onScanFailed(int errorCode) {
      // The failure is reported first, and only then does the scanner's stopScan run.
      this.$callback.onScanFailed(errorCode);
      this.this$0.stopScan();
   }
}
