/*
 * Keys for the Onebringtwo state and timeout, and for the current, next and disconnected device
 * values.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum OnebringtwoInfo {
    OnebringtwoState,
    OnebringtwoTimeout,
    CurrentDevice,
    CurrentDeviceNext,
    DisconnectDevice


}
