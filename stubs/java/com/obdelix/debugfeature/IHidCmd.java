/*
 * Stands in for the vendor USB SDK's debug interface for raw HID command bytes.
 */
package com.obdelix.debugfeature;

import com.obdelix.universalfunction.HidCmdByteArray;

public interface IHidCmd {
    int setHidCmdData(HidCmdByteArray hidCmdDataArray);
}
