// Stands in for the GAIA client SDK's discovery repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.discovery;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveryType;
import com.qualcomm.qti.gaiaclient.repository.Result;
import com.qualcomm.qti.gaiaclient.repository.connection.DevicesReason;

import java.util.List;

public interface DiscoveryRepository {
    /** The devices of the last refresh of that kind. */
    LiveData<Result<List<FoundDevice>, DevicesReason>> getDevicesLiveData(DiscoveryType type);

    void refreshDevices(Context context, DiscoveryType type);
}
