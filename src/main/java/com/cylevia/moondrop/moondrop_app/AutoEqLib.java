/*
 * Exposes native instance methods bound to autoeq-lib: file load and save, interpolation,
 * calculations over frequency, gain and Q arrays, a method returning a two-dimensional array, and
 * autoEQ, which returns Filter objects. Because these are instance methods, the native side
 * receives the calling AutoEqLib object. The class declares no fields, so nothing on the Java side
 * keeps data between these calls.
 */
package com.cylevia.moondrop.moondrop_app;

public class AutoEqLib {

    public native void saveToFile(String filePath);

    public native double interpolate(double freq);

    public native void generateInterpolatedData();

    public native boolean loadFromFile(String filePath);

    public native double[] calculatePeqFr(
            double minFreq,
            double[] freqs,
            double[] gains,
            double[] qs,
            double[] bws,
            int[] filterTypes
    );

    public native double[] normalizeSPLValues(int realTimeGain, double value);

    public native double[] generateTargetFrequencies(double low, double high, int count);

    public native double[][] myfreqz(double[] b, double[] a, double[] w, double fs);

    public native void createDataInstance();

    public native void destroyDataInstance();

    public native double calculatePeqPregain(double[] peqMags);

    public native double calculatePregain(
            int samplingRate,
            double[] frequencies,
            Filter[] filters
    );

    public native Filter[] autoEQ(
            double[] headphoneFR,
            double[] targetFR,
            double[] samplePoints,
            double frequencyRange,
            int maxFilters,
            double minConsecutiveFreqs,
            double minAdjacentFreqs,
            double minQ,
            double maxQ,
            double minGain,
            double maxGain,
            int iterations
    );

    static {
        // Runs when the class initializes, so the library is loaded before the first instance
        // exists and before any native method is called.
        System.loadLibrary("autoeq-lib");
    }
}
