package com.obdelix.cnxtusbcheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdelix.universalfunction.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** cxaudiodsplib_embca_jni through Eq2Coeff and CommonUtil, as FreemanCnxtUsbDevice and WheelerCnxtUsbDevice call them. */
@RunWith(RobolectricTestRunner.class)
public class CxAudioDspLibTest {

    private static EQBandParam band(int type, int hz, double db, double q) {
        EQBandParam p = new EQBandParam();
        p.flags = type;
        p.Freq_Hz = hz;
        p.Gain_dB = (int) (db * 256.0);
        p.Qfactor = (int) (q * 256.0);
        return p;
    }

    /** |H| in dB at f of coefficients scaled by 2^(bits - 1 - Gain). */
    private static double gainDb(CX2070xBandEQCoeffs c, int bits, double f) {
        double s = Math.pow(2, bits - 1 - c.Gain), w = 2 * Math.PI * f / 48000;
        double b0 = c.B0 / s, b1 = c.B1 / s, b2 = c.B2 / s, a1 = c.A0 / s, a2 = c.A1 / s;
        double nr = b0 + b1 * Math.cos(w) + b2 * Math.cos(2 * w), ni = -b1 * Math.sin(w) - b2 * Math.sin(2 * w);
        double dr = 1 + a1 * Math.cos(w) + a2 * Math.cos(2 * w), di = -a1 * Math.sin(w) - a2 * Math.sin(2 * w);
        return 10 * Math.log10((nr * nr + ni * ni) / (dr * dr + di * di));
    }

    @Test
    public void bandBecomesCoefficientsAndComesBack() {
        Eq2Coeff eq = new Eq2Coeff();
        CX2070xBandEQCoeffs c16 = eq.CxAudioConvertEqParams2Coeffs(48000, band(0, 1000, 6.0, 1.0), 16);
        assertEquals(6.0, gainDb(c16, 16, 1000), 0.05);
        for (int v : new int[] {c16.B0, c16.B1, c16.B2, c16.A0, c16.A1}) assertEquals(v, (short) v);
        // Read back from the device as unsigned 16-bit words (CommonUtil.from2ByteToInt).
        c16.B0 &= 0xFFFF; c16.B1 &= 0xFFFF; c16.B2 &= 0xFFFF; c16.A0 &= 0xFFFF; c16.A1 &= 0xFFFF;
        EQBandParam back16 = eq.CxAudioConvertCoeffs2EqParams(48000, c16, 16);
        assertEquals(0, back16.flags);
        assertEquals(1000, back16.Freq_Hz, 10);
        assertEquals(6.0, back16.Gain_dB / 256.0, 0.1);

        // type, Hz, dB, Q, then the dB at that frequency: half the gain for a shelf, Q for a pass
        double pass = 20 * Math.log10(0.75);
        double[][] bands = {{0, 1000, 6, 1, 6}, {1, 200, -4, 0.75, -2}, {2, 9000, 5, 1, 2.5}, {3, 5000, 0, 0.75, pass}, {4, 300, 0, 0.75, pass}};
        for (double[] b : bands) {
            CX2070xBandEQCoeffs c = eq.CxAudioConvertEqParams2Coeffs(48000, band((int) b[0], (int) b[1], b[2], b[3]), 24);
            assertEquals(b[4], gainDb(c, 24, b[1]), 0.01);
            EQBandParam back = eq.CxAudioConvertCoeffs2EqParams(48000, c, 24);
            assertEquals((int) b[0], back.flags);
            assertEquals(b[1], back.Freq_Hz, 1);
            assertEquals(b[2], back.Gain_dB / 256.0, 0.01);
            assertEquals(b[3], back.Qfactor / 256.0, 0.01);
        }
        assertNull(eq.CxAudioConvertEqParams2Coeffs(48000, band(0, 30000, 3, 1), 24)); // above Nyquist
    }

    @Test
    public void fixedPointConversions() {
        assertEquals(0x00C00000L, CommonUtil.Q8_23_T(1.5f));
        assertEquals(-1.5f, CommonUtil.FLOAT_FROM_Q8_23_T(CommonUtil.Q8_23_T(-1.5f)), 0);
        assertEquals(1L << 30, CommonUtil.Q31_T(0.5f));
        assertEquals(Integer.MAX_VALUE, CommonUtil.Q31_T(1.0f)); // 1.0 is just out of Q31's range
        assertEquals(-0.5f, CommonUtil.FLOAT_FROM_Q31_T(0xC0000000L), 0); // a word read back unsigned
    }
}
