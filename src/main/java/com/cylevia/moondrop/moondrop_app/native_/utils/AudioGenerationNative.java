/*
 * Declares a native routine from "utils-lib" that generates 16-bit PCM sine-wave data into a
 * caller-supplied byte array, given a frequency, sample rate, frame count and separate left and
 * right amplitudes; the Companion forwards calls to the static native method.
 */
package com.cylevia.moondrop.moondrop_app.native_.utils;

import unnamed.SyntheticMarker;

public final class AudioGenerationNative {

    public static final AudioGenerationNative.Companion Companion = new AudioGenerationNative.Companion((SyntheticMarker)null);

    public static final native int generateSineWavePcm16Native(int frequency, int sampleRate, int totalFrames, double leftAmplitude, double rightAmplitude, byte[] output);

    static {
        // Loaded in the static initializer, so the library is bound before any native call; if it
        // cannot be loaded, class initialisation fails with an UnsatisfiedLinkError.
        System.loadLibrary("utils-lib");
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        public final int generateSineWavePcm16Native(int frequency, int sampleRate, int totalFrames, double leftAmplitude, double rightAmplitude, byte[] output) {
            return AudioGenerationNative.generateSineWavePcm16Native(frequency, sampleRate, totalFrames, leftAmplitude, rightAmplitude, output);
        }

        public Companion(SyntheticMarker marker) {
            this();
        }
    }
}
