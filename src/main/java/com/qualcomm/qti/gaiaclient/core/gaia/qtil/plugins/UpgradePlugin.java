package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import android.content.Context;
import android.net.Uri;

import com.qualcomm.qti.gaiaclient.core.upgrade.UpgradeHelper;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;

import unnamed.UpgradeOption;

/**
 * Interface to define a Plugin for the Upgrade SDK feature.
 */

public interface UpgradePlugin
{
    /**
     * Starts a new Upgrade request with the specific upgrade's parameters.
     * @param context The base application context.
     * @param uri The location of the upgrade file.
     * @param parameters The UpgradeHelper's parameters needed to start the Upgrade process.
     * @deprecated Use {@link #startUpgrade(Context, UpdateOptions)} instead.
     */
    @Deprecated
    default void startUpgrade(Context context, Uri uri, UpdateOptions parameters)
    {
        // Always throws, whatever the arguments: the file location now travels inside
        // UpdateOptions, so callers must use the two-argument overload.
        throw new RuntimeException("Use startUpgrade(Context, UpdateOptions) instead. The file location is now contained within the UpdateOptions object.");
    }

    /**
     * Starts a new Upgrade request with the specific upgrade's options.
     * @param context The base application context.
     * @param options The UpgradeHelper's options needed to start the Upgrade process.
     */
    default void startUpgrade(Context context, UpdateOptions options)
    {
        // Both default methods rely on getUpgradeHelper() returning a helper; a null return fails
        // here with a NullPointerException.
        getUpgradeHelper().startUpgrade(context, options);
    }

    /**
     * Passes the answer to an upgrade confirmation request on to the Upgrade Helper.
     * @param confirmation The confirmation being answered.
     * @param upgradeOption The chosen option for the confirmation.
     */
    default void confirm(UpgradeConfirmation confirmation, UpgradeOption upgradeOption)
    {
        // The answer goes straight to the helper; this interface keeps no confirmation state of
        // its own.
        getUpgradeHelper().confirm(confirmation, upgradeOption);
    }

    /**
     * Gets the Upgrade Helper.
     * @return The Upgrade Helper.
     */
    UpgradeHelper getUpgradeHelper();
}
