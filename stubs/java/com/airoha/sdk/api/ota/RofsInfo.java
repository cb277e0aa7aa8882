// Stands in for the vendor SDK's RofsInfo (com.airoha.sdk.api.ota): the read-only file system
// version a FOTA control may report.
package com.airoha.sdk.api.ota;

public class RofsInfo {
}
