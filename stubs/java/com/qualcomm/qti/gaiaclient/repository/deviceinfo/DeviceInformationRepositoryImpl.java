// Stands in for the GAIA client SDK's device information repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.deviceinfo;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.EarbudSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDeviceInfoRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetEarbudButtonActionsRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEarbudButtonActionsRequest;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import java.util.Map;

/**
 * The device's information: the application version is kept as Versions; colour, language,
 * serial numbers, TWS status and button actions go to the callback as they come.
 */
public final class DeviceInformationRepositoryImpl implements DeviceInformationRepository {
    private final StickyLiveData<Versions> versions = new StickyLiveData<>(new Versions(null));
    private RepositoryCallback callback;

    private final DeviceInformationSubscriber deviceInformationSubscriber = new DeviceInformationSubscriber() {
        @Override
        public void onInfo(DeviceInfo info, Object value) {
            switch (info) {
                case APPLICATION_VERSION:
                    versions.postValue(new Versions((String) value));
                    break;
                case EARBUD_COLOR:
                    if (callback != null) callback.onEarbudColorReceived((Integer) value);
                    break;
                case EARBUD_LANG:
                    if (callback != null) callback.onEarbudLangReceived((Integer) value);
                    break;
                case EARBUD_SN_L:
                    if (callback != null) callback.onEarbudSNLReceived((String) value);
                    break;
                case EARBUD_SN_R:
                    if (callback != null) callback.onEarbudSNRReceived((String) value);
                    break;
                case TWS_CONNECTION_STATUS:
                    if (callback != null) callback.onTwsConnectionStatusReceived((Integer) value);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(DeviceInfo info, Reason reason) {
        }
    };

    private final EarbudSubscriber earbudSubscriber = new EarbudSubscriber() {
        @Override
        @SuppressWarnings("unchecked")
        public void onInfo(EarbudInfo info, Object value) {
            if (callback == null || !(value instanceof Map)) {
                return;
            }
            if (info == EarbudInfo.DEFAULT_EARBUD_ACTIONS) {
                callback.onDefaultButtonActionReceived((Map<String, ?>) value);
            } else if (info == EarbudInfo.CURRENT_EARBUD_ACTIONS || info == EarbudInfo.CURRENT_EARBUD_ACTIONS_CHANGED) {
                callback.onCurrentButtonActionReceived((Map<String, ?>) value);
            }
        }

        @Override
        public void onError(EarbudInfo info, Reason reason) {
        }
    };

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void init() {
        GaiaClientService.getPublicationManager().subscribe(deviceInformationSubscriber);
        GaiaClientService.getPublicationManager().subscribe(earbudSubscriber);
    }

    @Override
    public void reset() {
        versions.postValue(new Versions(null));
    }

    @Override
    public void fetchDeviceInfo(Context context, DeviceInfo info) {
        GaiaClientService.getRequestManager().execute(context, new GetDeviceInfoRequest(info));
    }

    @Override
    public LiveData<Versions> getVersions() {
        return versions;
    }

    @Override
    public void fetchDefaultEarbudButtonActions(Context context) {
        GaiaClientService.getRequestManager().execute(context, new GetEarbudButtonActionsRequest(false));
    }

    @Override
    public void fetchCurrentEarbudButtonActions(Context context) {
        GaiaClientService.getRequestManager().execute(context, new GetEarbudButtonActionsRequest(true));
    }

    @Override
    public void setEarbudButtonActions(Context context, byte[] actions) {
        GaiaClientService.getRequestManager().execute(context, new SetEarbudButtonActionsRequest(actions));
    }
}
