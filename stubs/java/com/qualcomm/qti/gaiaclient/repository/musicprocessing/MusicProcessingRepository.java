// Stands in for the GAIA client SDK's music-processing (EQ) repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.musicprocessing;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;

public interface MusicProcessingRepository {
    void init();

    void reset();

    void fetchUserSetConfiguration();

    void fetchUserSetConfiguration(int bandCount);

    /** Sets one band of the user set. */
    void setUserSetBandGain(Integer band, Integer freq, Double q, Integer type, Double gain);

    /** Sets bands 0 to bandCount - 1 of the user set in one go. */
    void setBluetrumBandGain(Integer bandCount, Double totalGain, int[] freqs, double[] qs, int[] types, double[] gains);

    void selectSet(PreSet preSet);

    /** Asks for the EQ state. */
    void fetchData();

    void fetchSelectedSet();

    /** Sends PEQ coefficients, then stores bands 0 to bandCount - 1 with them. */
    void setAirohaPeq(int bandCount, double totalGain, int[] freqs, double[] qs, int[] types, double[] gains, byte[] coefficients);
}
