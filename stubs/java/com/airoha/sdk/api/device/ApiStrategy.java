// Stands in for the vendor SDK's ApiStrategy (com.airoha.sdk.api.device): the scan, connect and
// retry timing a device is handled with.
package com.airoha.sdk.api.device;

import java.io.Serializable;

public class ApiStrategy implements Serializable {
    private int nextScanWindow;
    private int nextScanInterval;
    private int connectTimeout;
    private int maxRetryOnFail;
    private int offlineTimeout;

    public void setNextScanWindow(int millis) {
        nextScanWindow = millis;
    }

    public void setNextScanInterval(int millis) {
        nextScanInterval = millis;
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setMaxRetryOnFail(int count) {
        maxRetryOnFail = count;
    }

    public void setOfflineTimeout(int millis) {
        offlineTimeout = millis;
    }
}
