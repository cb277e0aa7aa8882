// Stands in for the GAIA client SDK's upgrade repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.upgrade;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.UpgradePlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UpgradeSubscriber;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;
import com.qualcomm.qti.gaiaclient.repository.Result;
import com.qualcomm.qti.gaiaclient.repository.deviceinfo.DeviceInformationRepository;

import unnamed.UpgradeOption;

/**
 * Runs the upgrade through the linked device's upgrade plugin and follows it: IN_PROGRESS for
 * each step, SUCCESS once complete (then the device's new application version is read), FAIL with
 * the state it ended in. Without an upgrade plugin, FAIL NOT_SUPPORTED at once. The states are for
 * the observer that follows the upgrade: once it leaves, the next one starts with no state.
 */
public final class UpgradeRepositoryImpl implements UpgradeRepository {
    private final DeviceInformationRepository deviceInformationRepository;
    private volatile MutableLiveData<Result<UpgradeProgress, UpgradeFail>> upgrade = newUpgradeLiveData();

    private final UpgradeSubscriber subscriber = new UpgradeSubscriber() {
        @Override
        public void onProgress(UpgradeProgress progress) {
            upgrade.setValue(Result.inProgress(progress));
        }

        @Override
        public void onComplete(UpgradeProgress progress) {
            upgrade.setValue(Result.success(progress));
            deviceInformationRepository.fetchDeviceInfo(null, DeviceInfo.APPLICATION_VERSION);
        }

        @Override
        public void onFailure(UpgradeProgress progress, UpgradeFail fail) {
            upgrade.setValue(Result.error(progress, fail));
        }
    };

    private MutableLiveData<Result<UpgradeProgress, UpgradeFail>> newUpgradeLiveData() {
        return new MutableLiveData<>() {
            @Override
            protected void onInactive() {
                upgrade = newUpgradeLiveData();
            }
        };
    }

    public UpgradeRepositoryImpl(DeviceInformationRepository deviceInformationRepository) {
        this.deviceInformationRepository = deviceInformationRepository;
    }

    @Override
    public void init() {
        GaiaClientService.getPublicationManager().subscribe(subscriber);
    }

    @Override
    public void reset() {
        upgrade.postValue(null);
    }

    @Override
    public void startUpgrade(Context context, Uri file, UpgradeOptions options) {
        UpgradePlugin plugin = GaiaClientService.getQtilManager().getUpgradePlugin();
        if (plugin == null) {
            upgrade.postValue(Result.error(UpgradeProgress.state(UpgradeState.ABORTED), UpgradeFail.NOT_SUPPORTED));
            return;
        }
        plugin.startUpgrade(context, new UpdateOptions(file, options.getChunkSize()));
    }

    @Override
    public void abortUpgrade(Context context) {
        UpgradePlugin plugin = GaiaClientService.getQtilManager().getUpgradePlugin();
        if (plugin != null) {
            plugin.getUpgradeHelper().abort();
        }
    }

    @Override
    public void confirmUpgrade(Context context, UpgradeConfirmation confirmation, UpgradeOption option) {
        UpgradePlugin plugin = GaiaClientService.getQtilManager().getUpgradePlugin();
        if (plugin != null) {
            plugin.confirm(confirmation, option);
        }
    }

    @Override
    public LiveData<Result<UpgradeProgress, UpgradeFail>> getUpgradeLiveData() {
        return upgrade;
    }
}
