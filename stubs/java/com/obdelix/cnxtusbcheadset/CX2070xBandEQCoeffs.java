// Stand-in for the Conexant DSP library's band coefficients (vendor, not in the checkout): B0..B2,
// A0 (= a1) and A1 (= a2) as fixed-point integers, and Gain, the shift that scales them.
package com.obdelix.cnxtusbcheadset;

public class CX2070xBandEQCoeffs {
    public int B0;
    public int B1;
    public int B2;
    public int A0;
    public int A1;
    public int Gain;
}
