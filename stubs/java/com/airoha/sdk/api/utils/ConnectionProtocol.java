// Stands in for the vendor SDK's ConnectionProtocol (com.airoha.sdk.api.utils): how a link is made.
package com.airoha.sdk.api.utils;

public enum ConnectionProtocol {
    PROTOCOL_SPP(0, "PROTOCOL_SPP"),
    PROTOCOL_BLE(1, "PROTOCOL_BLE"),
    PROTOCOL_LEA(2, "PROTOCOL_LEA");

    private final int value;
    private final String name;

    ConnectionProtocol(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
