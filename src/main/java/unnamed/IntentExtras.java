/*
 * Static helpers for Android intents: three read one Parcelable extra each under a fixed key while
 * naming the expected class, and one builds resolve flags.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Messenger;

public abstract class IntentExtras {
  public static PackageManager.ResolveInfoFlags defaultResolveFlags() {
    // of(0L) sets no flags, leaving default resolution.
    return PackageManager.ResolveInfoFlags.of(0L);
  }

  public static Object getClientMessenger(Intent intent) {
    return intent.getParcelableExtra(
        "ClientCallbackMessenger",
        Messenger.class);
  }

  public static Object getChosenComponent(Intent intent) {
    return intent.getParcelableExtra(
        "android.intent.extra.CHOSEN_COMPONENT",
        ComponentName.class);
  }

  public static Object getUsbDevice(Intent intent) {
    return intent.getParcelableExtra(
        "device",
        UsbDevice.class);
  }
}
