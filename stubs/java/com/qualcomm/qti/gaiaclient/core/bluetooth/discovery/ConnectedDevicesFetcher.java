// Stands in for the GAIA client SDK's connected-devices fetcher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.discovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveredDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.PublisherDispatcher;

/**
 * Lists the devices connected through the audio profiles (A2DP and headset), once both profile
 * proxies have answered; a device connected through both is listed once. null is handed on when
 * they cannot be read.
 */
public final class ConnectedDevicesFetcher {
    private static final int[] PROFILES = {BluetoothProfile.A2DP, BluetoothProfile.HEADSET};

    private final Consumer<List<DiscoveredDevice>> onDevices;
    private final ArrayList<DiscoveredDevice> devices = new ArrayList<>();
    private int pending;
    private boolean denied;

    public ConnectedDevicesFetcher(Consumer<List<DiscoveredDevice>> onDevices) {
        this.onDevices = onDevices;
    }

    public synchronized void fetch(Context context, BluetoothAdapter adapter) {
        pending = PROFILES.length;
        for (int profile : PROFILES) {
            boolean asked;
            try {
                asked = adapter.getProfileProxy(context, new ProfileListener(adapter), profile);
            } catch (SecurityException e) {
                asked = false;
                denied = true;
            }
            if (!asked) {
                onProfileDone();
            }
        }
    }

    /** Adds one connected device of a profile proxy, unless it is listed already. */
    @SuppressLint("MissingPermission")
    public static void addDevice(ArrayList list, BluetoothType type, BluetoothDevice device) {
        for (Object listed : list) {
            if (((DiscoveredDevice) listed).getBluetoothAddress().equals(device.getAddress())) {
                return;
            }
        }
        list.add(new DiscoveredDevice(device.getName(), device.getAddress(), type));
    }

    private synchronized void onProfile(BluetoothAdapter adapter, int profile, BluetoothProfile proxy) {
        try {
            proxy.getConnectedDevices().forEach(new PublisherDispatcher(5, devices, BluetoothType.CLASSIC));
        } catch (SecurityException e) {
            denied = true;
        }
        adapter.closeProfileProxy(profile, proxy);
        onProfileDone();
    }

    private void onProfileDone() {
        pending--;
        if (pending == 0) {
            onDevices.accept(denied ? null : new ArrayList<>(devices));
        }
    }

    private final class ProfileListener implements BluetoothProfile.ServiceListener {
        private final BluetoothAdapter adapter;

        ProfileListener(BluetoothAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            onProfile(adapter, profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }
    }
}
