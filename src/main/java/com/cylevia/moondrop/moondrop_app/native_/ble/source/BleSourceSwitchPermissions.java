/*
 * Checks at runtime whether the app holds the Bluetooth permissions needed to connect and to scan.
 * The permission names it checks depend on the Android API level.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class BleSourceSwitchPermissions {
   public static final BleSourceSwitchPermissions INSTANCE = new BleSourceSwitchPermissions();

   private BleSourceSwitchPermissions() {
   }

   public final boolean hasConnectPermission(Context context) {
      boolean granted;
      // API 31 and later require BLUETOOTH_CONNECT, and a result of 0 means granted. Earlier
      // levels check no connect permission here, so the result is true.
      if (Build.VERSION.SDK_INT >= 31) {
         granted = ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0;
      } else {
         granted = true;
      }

      return granted;
   }

   public final boolean hasScanPermission(Context context) {
      boolean granted;
      if (Build.VERSION.SDK_INT >= 31) {
         granted = ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == 0;
      } else if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
         granted = false;
      } else {
         granted = true;
      }

      return granted;
   }
}
