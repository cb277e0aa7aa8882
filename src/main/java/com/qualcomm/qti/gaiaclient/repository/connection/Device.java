/*
 * Device holds a Bluetooth device's name, Bluetooth address and type, plus a mutable connection
 * state and a second address that starts equal to the Bluetooth address. Instances come from a
 * discovered device, direct values or a Parcel. writeToParcel writes only name, Bluetooth address
 * and type name, in that order, and CREATOR rebuilds instances through the Parcel constructor. A
 * restored Device is therefore DISCONNECTED, with its address equal to its Bluetooth address.
 */
package com.qualcomm.qti.gaiaclient.repository.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveredDevice;

import unnamed.SyntheticMarker;
import unnamed.EventBus;
import unnamed.StringUtil;

public final class Device implements Parcelable {

    /**
     * Single creator instance, built through the public constructor, which ignores its null
     * argument.
     */
    public static final CREATOR CREATOR = new CREATOR(null);
    private final String name;
    private final String bluetoothAddress;
    private final BluetoothType bluetoothType;
    private ConnectionState state;
    private String address;

    public Device(DiscoveredDevice discoveredDevice) {
        this(discoveredDevice.getName(), discoveredDevice.getBluetoothAddress(),
                discoveredDevice.getBluetoothType());
    }

    public Device(String name, String bluetoothAddress, BluetoothType bluetoothType) {
        super();
        this.name = name;
        this.bluetoothAddress = bluetoothAddress;
        this.bluetoothType = bluetoothType;
        this.state = ConnectionState.DISCONNECTED;
        // The address mirrors bluetoothAddress until setAddress replaces it.
        this.address = bluetoothAddress;
    }

    public Device(Parcel in) {
        // Reads must match the write order in writeToParcel. A null string becomes empty, and
        // BluetoothType.valueOf("") throws IllegalArgumentException.
        this(readOrEmpty(in), readOrEmpty(in), BluetoothType.valueOf(readOrEmpty(in)));
    }

    private static String readOrEmpty(Parcel in) {
        String result = in.readString();
        return result != null ? result : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(bluetoothAddress);
        dest.writeString(bluetoothType.name());
    }

    @Override
    public int describeContents() {
        // Zero means the parceled data holds no special objects such as file descriptors.
        return 0;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getBluetoothAddress() {
        return this.bluetoothAddress;
    }

    public final BluetoothType getBluetoothType() {
        return this.bluetoothType;
    }

    public final String getName() {
        return this.name;
    }

    public final ConnectionState getState() {
        return this.state;
    }

    public final void setAddress(String address) {
        // getClass() throws NullPointerException on null, so a null address is rejected before
        // assignment.
        address.getClass();
        this.address = address;
    }

    public final void setState(ConnectionState connectionState) {
        // A null state is rejected the same way.
        connectionState.getClass();
        this.state = connectionState;
    }

    @Override
    public String toString() {
        String name = this.name;
        String bluetoothAddress = this.bluetoothAddress;
        BluetoothType bluetoothType = this.bluetoothType;
        ConnectionState connectionState = this.state;
        String address = this.address;
        // The first "address" label shows bluetoothAddress, and the later one shows the mutable
        // address.
        StringBuilder builder = StringUtil.builderOf("Device(name='", name, "', address='", bluetoothAddress,
                "', type=");
        builder.append(bluetoothType);
        builder.append(", state=");
        builder.append((Object)connectionState);
        builder.append(", address = ");
        return EventBus.finish(builder, address, ")");
    }

    public static final class CREATOR implements Parcelable.Creator<Device> {

        @Override
        public Device createFromParcel(Parcel parcel) {
            // Rejects a null parcel with NullPointerException.
            parcel.getClass();
            return new Device(parcel);
        }

        @Override
        public Device[] newArray(int size) {
            // Array slots start as null.
            return new Device[size];
        }

        private CREATOR() {
            super();
        }

        public /* synthetic */ CREATOR(SyntheticMarker syntheticMarker) {
            this();
        }
    }
}
