/*
 * Stands in for the vendor USB SDK's debug interface of a headset's FM radio registers.
 */
package com.obdelix.debugfeature;

import com.obdelix.universalfunction.HidCmdByteArray;

public interface IFM {
    int getFrequency(HidCmdByteArray hidCmdDataArray);

    int getRegisterSignalStrength(HidCmdByteArray signalStrength);

    int writeRegister(HidCmdByteArray hidCmdByteArray);
}
