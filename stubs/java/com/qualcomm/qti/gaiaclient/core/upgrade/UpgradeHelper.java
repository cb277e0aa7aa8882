// Stands in for the GAIA client SDK's upgrade engine (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;

import unnamed.UpgradeOption;

/** Runs one firmware upgrade at a time. */
public interface UpgradeHelper {
    void startUpgrade(Context context, UpdateOptions options);

    void confirm(UpgradeConfirmation confirmation, UpgradeOption option);

    void abort();
}
