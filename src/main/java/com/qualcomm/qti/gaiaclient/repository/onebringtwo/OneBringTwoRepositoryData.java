/*
 * Caches the latest received Onebringtwo values in four sticky LiveData holders, each starting at
 * null so that hasData can tell received items from missing ones. Subclasses push values in
 * through the final update methods, observers read them through the getters, and reset posts null
 * to all four. Every write goes through postValue, so a value may not show in getValue or hasData
 * until the post has been applied on the main thread.
 */
package com.qualcomm.qti.gaiaclient.repository.onebringtwo;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

public abstract class OneBringTwoRepositoryData implements OneBringTwoRepository {

    /**
     * Null is the "not received" marker for every holder here: hasData tests for it and reset
     * writes it back.
     */
    private final StickyLiveData<Boolean> onebringtwoStateStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<Integer> onebringtwoTimeoutStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<DeviceInfo> currentDeviceStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<DeviceInfo> currentDeviceNextStickyLiveData = new StickyLiveData<>(null);

    /**
     * Returns the StickyLiveData type rather than plain LiveData, so callers holding this class
     * can use it without a cast while the interface still sees LiveData.
     */
    public StickyLiveData<Boolean> getOnebringtwoStateLiveData() {
        return onebringtwoStateStickyLiveData;
    }

    public StickyLiveData<Integer> getOnebringtwoTimeoutLiveData() {
        return onebringtwoTimeoutStickyLiveData;
    }

    public LiveData<DeviceInfo> getCurrentDeviceLiveData() {
        return currentDeviceStickyLiveData;
    }

    public LiveData<DeviceInfo> getCurrentDeviceNextLiveData() {
        return currentDeviceNextStickyLiveData;
    }

    /**
     * An item counts as cached data once a value has been received for it. DisconnectDevice holds
     * no data and reports false.
     */
    public boolean hasData(OnebringtwoInfo info) {
        // Switching on a null info throws NullPointerException before any case is tested, so
        // callers must pass a real item.
        switch (info) {
            case OnebringtwoState:
                return onebringtwoStateStickyLiveData.getValue() != null;
            case OnebringtwoTimeout:
                return onebringtwoTimeoutStickyLiveData.getValue() != null;
            case CurrentDevice:
                return currentDeviceStickyLiveData.getValue() != null;
            case CurrentDeviceNext:
                return currentDeviceNextStickyLiveData.getValue() != null;
            default:
                return false;
        }
    }

    /**
     * Clearing all four holders makes hasData report false for every item again once the posts are
     * applied, so the next fetch is seen as fresh data.
     */
    public void reset() {
        onebringtwoStateStickyLiveData.postValue(null);
        onebringtwoTimeoutStickyLiveData.postValue(null);
        currentDeviceStickyLiveData.postValue(null);
        currentDeviceNextStickyLiveData.postValue(null);
    }

    /**
     * The update methods are final so that subclasses add values only through these single
     * postValue calls and cannot change how the holders are written.
     */
    public final void updateOneBringTwoState(boolean state) {
        onebringtwoStateStickyLiveData.postValue(state);
    }

    public final void updateOneBringTwoTimeout(int timeout) {
        onebringtwoTimeoutStickyLiveData.postValue(timeout);
    }

    public final void updateCurrentDevice(DeviceInfo deviceInfo) {
        currentDeviceStickyLiveData.postValue(deviceInfo);
    }

    public final void updateCurrentDeviceNext(DeviceInfo deviceInfo) {
        currentDeviceNextStickyLiveData.postValue(deviceInfo);
    }
}
