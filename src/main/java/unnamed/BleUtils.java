/*
 * Static Bluetooth helpers: error reporting that logs first and then notifies an optional
 * callback, a connect-permission check, and number formatting in decimal plus hex.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class BleUtils {
    public static WeakReference contextRef;

    public static void reportError(String tag, String step, ResultCallback callback, ErrorStatus error) {
        Logger4.error(tag, step, error.toString());
        if (callback != null) {
            callback.onError(error);
        }
    }

    public static boolean hasConnectPermission(Context context) {
        // Below API 31 this returns true even for a null context. From 31 on, a null context gives
        // false.
        return Build.VERSION.SDK_INT < 31 || (context != null && PermissionUtils.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0);
    }

    public static String formatHex(int value) {
        Object[] args = {Integer.valueOf(value), Integer.valueOf(value)};
        // For example, 255 gives "255(0xFF)" and -1 gives "-1(0xFFFFFFFF)".
        return String.format(Locale.ENGLISH, "%d(0x%X)", args);
    }
}
