// Stand-in for Airoha's PEQ coefficient library (vendor JNI, not in the checkout), written from
// AirohaHandler's calls: for one sampling rate, each PEQ point (centre frequency, gain in dB, Q)
// becomes a peaking biquad ("Audio EQ Cookbook"), b0, b1, b2, a1, a2 with a0 = 1, each a signed
// 32-bit Q4.28 value sent as two shorts, high half first: ten shorts a point.
package com.airoha.libNativePeq;

import java.util.HashMap;

public final class NativePeq {

    private static final class Peq {
        double sampleRate;
        int[] freqs;
        double[] gains, qs;
        double[][] coefs;
    }

    private static final HashMap<Integer, Peq> peqs = new HashMap<>();

    private NativePeq() {
    }

    private static synchronized Peq peq(int handle) {
        return peqs.computeIfAbsent(handle, h -> new Peq());
    }

    /** The last three arguments are 0 from the app and not used. */
    public static synchronized void setParam(int handle, double sampleRate, int numOfPoints, int option1, int option2, int option3) {
        Peq p = peq(handle);
        p.sampleRate = sampleRate;
        p.freqs = new int[Math.max(numOfPoints, 0)];
        p.gains = new double[p.freqs.length];
        p.qs = new double[p.freqs.length];
        p.coefs = null;
    }

    public static synchronized void setPeqPoint(int handle, int index, int freq, double gain, double q) {
        Peq p = peq(handle);
        if (p.freqs == null || index < 0 || index >= p.freqs.length) return;
        p.freqs[index] = freq;
        p.gains[index] = gain;
        p.qs[index] = q;
    }

    /** 0, or -1 when a point lies outside 0..Nyquist or has no positive Q. */
    public static synchronized int generateCofe(int handle) {
        Peq p = peq(handle);
        if (p.freqs == null || p.sampleRate <= 0) return -1;
        double[][] coefs = new double[p.freqs.length][];
        for (int i = 0; i < coefs.length; i++) {
            if (p.freqs[i] <= 0 || p.freqs[i] >= p.sampleRate / 2 || !(p.qs[i] > 0)) return -1;
            double a = Math.pow(10, p.gains[i] / 40), w = 2 * Math.PI * p.freqs[i] / p.sampleRate;
            double alpha = Math.sin(w) / (2 * p.qs[i]), a0 = 1 + alpha / a;
            coefs[i] = new double[] {(1 + alpha * a) / a0, -2 * Math.cos(w) / a0, (1 - alpha * a) / a0,
                    -2 * Math.cos(w) / a0, (1 - alpha / a) / a0};
        }
        p.coefs = coefs;
        return 0;
    }

    /** Scales the whole response by gainDb (on the first point's numerator); -1 before generateCofe. */
    public static synchronized int changeRescaleCofe(int handle, double gainDb) {
        Peq p = peq(handle);
        if (p.coefs == null) return -1;
        if (p.coefs.length > 0) {
            double scale = Math.pow(10, gainDb / 20);
            for (int k = 0; k < 3; k++) p.coefs[0][k] *= scale;
        }
        return 0;
    }

    public static synchronized int getCofeCount(int handle) {
        Peq p = peq(handle);
        return p.coefs == null ? 0 : p.coefs.length * 10;
    }

    public static synchronized short[] getCofeParam(int handle) {
        Peq p = peq(handle);
        short[] out = new short[getCofeCount(handle)];
        for (int i = 0; p.coefs != null && i < p.coefs.length; i++) {
            for (int k = 0; k < 5; k++) {
                double scaled = Math.rint(p.coefs[i][k] * (1 << 28));
                int v = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, scaled));
                out[10 * i + 2 * k] = (short) (v >> 16);
                out[10 * i + 2 * k + 1] = (short) v;
            }
        }
        return out;
    }

    public static synchronized void destroy(int handle) {
        peqs.remove(handle);
    }
}
