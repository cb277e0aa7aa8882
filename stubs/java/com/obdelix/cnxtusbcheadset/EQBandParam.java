// Stand-in for the Conexant DSP library's EQ band (vendor, not in the checkout): what Eq2Coeff's
// native code reads and writes. Gain_dB and Qfactor are 8.8 fixed point; flags holds the filter type.
package com.obdelix.cnxtusbcheadset;

public class EQBandParam {
    public int flags;
    public int Freq_Hz;
    public int Gain_dB;
    public int Qfactor;
}
