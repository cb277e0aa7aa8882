/*
 * Converts between EQ band parameters and CX2070x band coefficients through a native library,
 * which the static block loads and initializes when the class is first used. Each method allocates
 * the output object and lets the native call fill it in place. It returns that object only when
 * the status is 0, and null otherwise.
 */
package com.obdelix.cnxtusbcheadset;

import android.util.Log;

public class Eq2Coeff
{
    public  EQBandParam CxAudioConvertCoeffs2EqParams(int cal_mode, CX2070xBandEQCoeffs eqcoeffs, int sampleRate) {
        final String TAG = "Eq2Coeff";
        EQBandParam eqParams = new EQBandParam();

        int coeff2ParamConvertRes = native_cxaudio_convert_coeffs_2_eqparams(cal_mode, eqcoeffs, eqParams, sampleRate);
        Log.i(TAG, "CxAudioConvertCoeffs2EqParams: coeff2ParamConvertRes = " + coeff2ParamConvertRes);
        if(coeff2ParamConvertRes != 0) {
            return null;
        }

        return eqParams;
    }

    public CX2070xBandEQCoeffs CxAudioConvertEqParams2Coeffs(int cal_mode, EQBandParam eqEntries, int sampleRate) {
        final String TAG = "Eq2Coeff";
        CX2070xBandEQCoeffs eqCoeffs = new CX2070xBandEQCoeffs();

        int convertRes = native_cxaudio_convert_eqparams_2_coeffs( cal_mode, eqEntries, eqCoeffs, sampleRate);
        Log.i(TAG, "CxAudioConvertEqParams2Coeffs: convertRes= " + convertRes);
        if(convertRes != 0) {
            return null;
        }

        return eqCoeffs;
    }

    // JNI Code.
    static {
        System.loadLibrary("cxaudiodsplib_embca_jni");
        // native_init runs once per class load, right after the library loads. If loading fails,
        // the class cannot be used.
        native_init();
    }

    private final static native int native_cxaudio_convert_coeffs_2_eqparams(
            int cal_mode, Object eqcoeffs, Object eqParams, int sampleRate);

    private final static native int native_cxaudio_convert_eqparams_2_coeffs(
            int cal_mode, Object eqParams, Object eqcoeffs, int sampleRate);

    private final static native void native_finalize();

    private final static native void native_init();
}
