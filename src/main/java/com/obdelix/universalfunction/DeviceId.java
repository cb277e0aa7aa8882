/*
 * Mutable holder for one USB device's vendor and product id strings, filled by
 * CommonUtil.getDeviceIdFromXMLConfig from XML attributes.
 */
package com.obdelix.universalfunction;

public class DeviceId {
    private String vendorId;
    private String productId;

    public String getProductId() {
        return productId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }
}
