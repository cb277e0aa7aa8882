/*
 * Declares two native helpers from "utils-lib" that M4aTrimmer uses. One turns encoder delay or
 * padding sample counts into microseconds, the other computes how many frames fit in a kept
 * window; the Companion forwards to the static natives.
 */
package com.cylevia.moondrop.moondrop_app.native_.utils;

import unnamed.SyntheticMarker;

public final class M4aTrimNative {

    public static final M4aTrimNative.Companion Companion = new M4aTrimNative.Companion((SyntheticMarker)null);

    public static final native long computeFrameAlignedArtifactUs(int artifactSamples, int sampleRate);

    /**
     * M4aTrimmer.copySamples calls this once with the first sample's time and stops the copy when
     * the result is 0 or less.
     */
    public static final native long computeFrameCapacity(long firstSampleTimeUs, long keepEndUs, int sampleRate);

    static {
        System.loadLibrary("utils-lib");
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        public final long computeFrameAlignedArtifactUs(int artifactSamples, int sampleRate) {
            return M4aTrimNative.computeFrameAlignedArtifactUs(artifactSamples, sampleRate);
        }

        public final long computeFrameCapacity(long firstSampleTimeUs, long keepEndUs, int sampleRate) {
            return M4aTrimNative.computeFrameCapacity(firstSampleTimeUs, keepEndUs, sampleRate);
        }

        public Companion(SyntheticMarker marker) {
            this();
        }
    }
}
