// Stands in for the GAIA client SDK's discovery repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.discovery;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveredDevice;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveryType;
import com.qualcomm.qti.gaiaclient.core.bluetooth.discovery.ConnectedDevicesFetcher;
import com.qualcomm.qti.gaiaclient.core.bluetooth.discovery.PairedDevicesFetcher;
import com.qualcomm.qti.gaiaclient.core.utils.BluetoothUtils;
import com.qualcomm.qti.gaiaclient.repository.Result;
import com.qualcomm.qti.gaiaclient.repository.connection.DevicesReason;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Lists bonded devices (PAIRED) and devices connected through an audio profile (CONNECTED). A
 * refresh posts IN_PROGRESS, then the list, or an error when Bluetooth is off or not permitted.
 * This repository runs no scan of its own: DISCOVERED is never refreshed.
 */
public final class DiscoveryRepositoryImpl implements DiscoveryRepository {
    private final Map<DiscoveryType, MutableLiveData<Result<List<FoundDevice>, DevicesReason>>> devices =
            new EnumMap<>(DiscoveryType.class);

    public DiscoveryRepositoryImpl() {
        for (DiscoveryType type : DiscoveryType.values()) {
            devices.put(type, new MutableLiveData<>());
        }
    }

    @Override
    public LiveData<Result<List<FoundDevice>, DevicesReason>> getDevicesLiveData(DiscoveryType type) {
        return devices.get(type);
    }

    @Override
    public void refreshDevices(Context context, DiscoveryType type) {
        MutableLiveData<Result<List<FoundDevice>, DevicesReason>> target = devices.get(type);
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            target.postValue(Result.error(DevicesReason.BLUETOOTH_UNAVAILABLE));
            return;
        }
        target.postValue(Result.inProgress(null));
        switch (type) {
            case PAIRED:
                new PairedDevicesFetcher(found -> post(target, type, found)).fetch(adapter);
                break;
            case CONNECTED:
                new ConnectedDevicesFetcher(found -> post(target, type, found)).fetch(context, adapter);
                break;
            default:
                target.postValue(Result.success(new ArrayList<>()));
        }
    }

    private static void post(MutableLiveData<Result<List<FoundDevice>, DevicesReason>> target, DiscoveryType type,
                             List<DiscoveredDevice> found) {
        if (found == null) {
            target.postValue(Result.error(DevicesReason.PERMISSION_DENIED));
            return;
        }
        List<FoundDevice> list = new ArrayList<>();
        for (DiscoveredDevice device : found) {
            list.add(new FoundDevice(device.getName(), device.getBluetoothAddress(), type, device.getBluetoothType()));
        }
        target.postValue(Result.success(list));
    }
}
