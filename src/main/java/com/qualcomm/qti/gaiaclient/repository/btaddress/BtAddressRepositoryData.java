package com.qualcomm.qti.gaiaclient.repository.btaddress;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

/**
 * Provides access to the underlying data and publication mechanism for notifying subscribers of any
 * update.
 */
public abstract class BtAddressRepositoryData implements BtAddressRepository {

    /**
     * Contains observers to observe updates to the Bluetooth address.
     */
    private final StickyLiveData<BtAddress> btAddressStickyLiveData = new StickyLiveData<>(null);

    /**
     * Holds the Bluetooth address.
     */
    private final StickyLiveData<BtAddress> btAddress = new StickyLiveData<>();

    /**
     * Get the current Bluetooth address.
     *
     * @return Non-nullable.
     */
    private BtAddress currentBtAddress() {
        BtAddress value = btAddress.getValue();
        // If nothing is held yet, a new empty BtAddress is created, so callers never receive null.
        return (null == value) ? new BtAddress() : value;
    }

    @Override
    public void reset() {
        // Only the observed stream is cleared; the holder returned by getBtAddress is left
        // unchanged.
        btAddressStickyLiveData.postValue(null);
    }

    public final StickyLiveData<BtAddress> getBtAddress() {
        return btAddress;
    }

    @Override
    public LiveData<BtAddress> getBtAddressLiveData() {
        return btAddressStickyLiveData;
    }

    @Override
    public boolean hasData(BtAddressInfo info) {
        // BT_ADDRESS_DATA is the only info type this repository hosts.
        return info == BtAddressInfo.BT_ADDRESS_DATA;
    }

    /**
     * Updates the curret Bluetooth address.
     *
     * @param btAddress The Bluetooth address.
     */
    public final void updateBtAddress(byte[] btAddress) {
        // The address is updated in place on the current object, then that same object is posted
        // to observers.
        BtAddress value = currentBtAddress();
        value.setBtAddress(btAddress);

        btAddressStickyLiveData.postValue(value);
    }

} // BtAddressRepositoryData
