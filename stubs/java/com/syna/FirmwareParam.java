/*
 * Stands in for the vendor firmware library's device information: the headset's strings, ids and
 * version, as display text.
 */
package com.syna;

import android.os.Parcel;
import android.os.Parcelable;

public class FirmwareParam implements Parcelable {
    public static final Creator<FirmwareParam> CREATOR = new Creator<FirmwareParam>() {
        @Override
        public FirmwareParam createFromParcel(Parcel in) {
            FirmwareParam param = new FirmwareParam();
            param.manufacture = in.readString();
            param.product = in.readString();
            param.serial = in.readString();
            param.firmwareVersion = in.readString();
            param.usbProductId = in.readString();
            param.usbVendorId = in.readString();
            param.device = in.readString();
            return param;
        }

        @Override
        public FirmwareParam[] newArray(int size) {
            return new FirmwareParam[size];
        }
    };

    private String manufacture;
    private String product;
    private String serial;
    private String firmwareVersion;
    private String usbProductId;
    private String usbVendorId;
    private String device;

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getFirmware_version() {
        return firmwareVersion;
    }

    public void setFirmware_version(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getUsb_product_id() {
        return usbProductId;
    }

    public void setUsb_product_id(String usbProductId) {
        this.usbProductId = usbProductId;
    }

    public String getUsb_vendor_id() {
        return usbVendorId;
    }

    public void setUsb_vendor_id(String usbVendorId) {
        this.usbVendorId = usbVendorId;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(manufacture);
        dest.writeString(product);
        dest.writeString(serial);
        dest.writeString(firmwareVersion);
        dest.writeString(usbProductId);
        dest.writeString(usbVendorId);
        dest.writeString(device);
    }
}
