// Stands in for the GAIA client SDK's music-processing (EQ) feature plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;

/** The EQ of the device, with the PEQ forms of the app's chip families. */
public interface MusicProcessingPlugin {
    /** Asks for the EQ state or the selected set. */
    void fetch(MusicProcessingInfo info);

    /** Asks for the bands of the user set; 0 asks for all the device's bands. */
    void fetchUserSetConfiguration(int bandCount);

    void selectSet(int preset);

    void setBluetrumSetGains(int bandStart, int bandEnd, double totalGain, int[] freqs, double[] qs, int[] types, double[] gains);

    void setAirohaPeq(byte[] coefficients);

    void setAirohaPeqStorage(int bandStart, int bandEnd, double totalGain, int[] freqs, double[] qs, int[] types, double[] gains);

    void setAirohaNvId();
}
