package com.qualcomm.qti.gaiaclient.core.utils;

import android.content.Context;

import unnamed.PermissionUtil;

/**
 * This class is to define helper methods to handle with the Android system.
 */

public final class SystemUtils {


    /**
     * This method is to get the permission state for the operations requiring the given permissions.
     *
     * @param ctx Context
     * @param permissions Permissions to check
     * @return If all of the permissions are granted
     */
    public static boolean arePermissionsGranted(final Context ctx, String[] permissions) {
        // An empty array returns true because the loop never runs. The check stops at the first
        // permission that is not granted.
        boolean isGranted = true;
        for (String permission: permissions) {
            // 0 means the permission is granted
            isGranted = (PermissionUtil.checkPermission(ctx, permission) == 0);
            if (!isGranted) {
                break;
            }
        }
        return isGranted;
    }

    /**
     * This method is to get the permission state for the operations requiring it.
     *
     * @return <code>true</code> if the given permission is granted.
     */
    public static boolean isPermissionsGranted(final Context ctx, String permission) {
        return (PermissionUtil.checkPermission(ctx, permission) == 0);
    }

}
