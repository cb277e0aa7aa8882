// Stands in for the vendor SDK's AirohaBaseMsg (com.airoha.sdk.api.message): a device-control
// message handed to ConnectionListener.onDataReceived.
package com.airoha.sdk.api.message;

public class AirohaBaseMsg {
}
