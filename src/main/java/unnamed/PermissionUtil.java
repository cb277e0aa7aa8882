package unnamed;

import android.content.Context;

/** Whether the app holds a permission (PackageManager.PERMISSION_GRANTED or DENIED). */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static int checkPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
    }
}
