package com.qualcomm.qti.gaiaclient.repository.btaddress;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;

/**
 * Contract for fetching, writing and observing the Bluetooth address of a connected device.
 */
public interface BtAddressRepository {

    /**
     * Initialises internal states.
     */
    void init();

    /**
     * Resets internal states allowing more actions.
     */
    void reset();

    /**
     * Determines if this repository supports hosting data of the specified info type.
     *
     * @param info Any expected data info type.
     * @return `true` if this repository has the data else `false`.
     */
    boolean hasData(BtAddressInfo info);

    /**
     * Fetches data of the specified info type and asynchronously updates this repository.
     *
     * @param context Any context to interact with a device.
     * @param info    The specified info type to fetch data.
     */
    void fetchBtAddressInfo(Context context, BtAddressInfo info);

    /**
     * Sends the given address bytes to the device. Any stored value changes only when the device
     * reports an address back through fetchBtAddressInfo's update path.
     */
    void setBtAddressData(Context context, byte[] btAddress);

    /**
     * Provides access to the underlying Bluetooth address data.
     *
     * @return Any Bluetooth address data.
     */
    LiveData<BtAddress> getBtAddressLiveData();

} // BtAddressRepository
