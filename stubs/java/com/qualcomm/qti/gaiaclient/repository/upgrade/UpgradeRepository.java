// Stands in for the GAIA client SDK's upgrade repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.upgrade;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.repository.Result;

import unnamed.UpgradeOption;

public interface UpgradeRepository {
    void init();

    void reset();

    void startUpgrade(Context context, Uri file, UpgradeOptions options);

    void abortUpgrade(Context context);

    void confirmUpgrade(Context context, UpgradeConfirmation confirmation, UpgradeOption option);

    /** IN_PROGRESS events while the upgrade runs, then SUCCESS or FAIL. */
    LiveData<Result<UpgradeProgress, UpgradeFail>> getUpgradeLiveData();
}
