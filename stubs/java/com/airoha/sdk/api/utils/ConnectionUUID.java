// Stands in for the vendor SDK's ConnectionUUID (com.airoha.sdk.api.utils): the service UUIDs a link
// is opened with. The SPP form leaves the BLE UUIDs null.
package com.airoha.sdk.api.utils;

import java.util.UUID;

public class ConnectionUUID {
    private final UUID sppUUID;
    private final UUID bleServiceUUID;
    private final UUID bleTxUUID;
    private final UUID bleRxUUID;

    public ConnectionUUID(UUID sppUUID) {
        this.sppUUID = sppUUID;
        this.bleServiceUUID = null;
        this.bleTxUUID = null;
        this.bleRxUUID = null;
    }

    public UUID getSppUUID() {
        return sppUUID;
    }

    public UUID getBleServiceUUID() {
        return bleServiceUUID;
    }

    public UUID getBleTxUUID() {
        return bleTxUUID;
    }

    public UUID getBleRxUUID() {
        return bleRxUUID;
    }
}
