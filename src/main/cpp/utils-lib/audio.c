/*
 * utils-lib, audio side: the test tone of AudioGenerationNative and the AAC frame arithmetic of
 * M4aTrimNative (one AAC frame is 1024 samples).
 */
#include <jni.h>
#include <stdint.h>
#include <limits.h>
#include <math.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

#define AAC_FRAME 1024

/*
 * Fills output with totalFrames stereo frames of 16-bit little-endian PCM, a sine of `frequency`
 * Hz at sampleRate, left and right at their own amplitude (1.0 = full scale). Stops early when
 * output is full; returns the bytes written.
 */
JNIEXPORT jint JNICALL
Java_com_cylevia_moondrop_moondrop_1app_native_1_utils_AudioGenerationNative_generateSineWavePcm16Native(
        JNIEnv *env, jclass c, jint frequency, jint sampleRate, jint totalFrames, jdouble leftAmp, jdouble rightAmp,
        jbyteArray output) {
    if (output == NULL || sampleRate <= 0 || totalFrames <= 0) return 0;
    jsize capacity = (*env)->GetArrayLength(env, output) / 4;
    jint frames = totalFrames < capacity ? totalFrames : capacity;
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    double amp[2] = {leftAmp, rightAmp};
    for (jint n = 0; n < frames; n++) {
        double s = sin(2.0 * M_PI * frequency * (double) n / sampleRate);
        for (int ch = 0; ch < 2; ch++) {
            double v = lround(amp[ch] * s * 32767.0);
            int16_t x = (int16_t) (v > 32767 ? 32767 : v < -32768 ? -32768 : v);
            out[4 * n + 2 * ch] = (jbyte) (x & 0xFF);
            out[4 * n + 2 * ch + 1] = (jbyte) ((x >> 8) & 0xFF);
        }
    }
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return frames * 4;
}

/* Encoder delay or padding in µs, rounded up to whole AAC frames so that all of it is cut. */
JNIEXPORT jlong JNICALL
Java_com_cylevia_moondrop_moondrop_1app_native_1_utils_M4aTrimNative_computeFrameAlignedArtifactUs(
        JNIEnv *env, jclass c, jint artifactSamples, jint sampleRate) {
    if (artifactSamples <= 0 || sampleRate <= 0) return 0;
    int64_t frames = ((int64_t) artifactSamples + AAC_FRAME - 1) / AAC_FRAME;
    return frames * AAC_FRAME * 1000000LL / sampleRate;
}

/*
 * How many whole AAC frames fit from firstSampleTimeUs up to keepEndUs (which may be
 * Long.MAX_VALUE). An unknown sample rate (0) sets no cap.
 */
JNIEXPORT jlong JNICALL
Java_com_cylevia_moondrop_moondrop_1app_native_1_utils_M4aTrimNative_computeFrameCapacity(
        JNIEnv *env, jclass c, jlong firstSampleTimeUs, jlong keepEndUs, jint sampleRate) {
    if (sampleRate <= 0) return LLONG_MAX;
    if (keepEndUs <= firstSampleTimeUs) return 0;
    uint64_t span = (uint64_t) keepEndUs - (uint64_t) firstSampleTimeUs;
    const uint64_t frame_us_scaled = (uint64_t) AAC_FRAME * 1000000u; /* frame length × sampleRate */
    uint64_t frames = span / frame_us_scaled * (uint64_t) sampleRate
                      + span % frame_us_scaled * (uint64_t) sampleRate / frame_us_scaled;
    return frames > (uint64_t) LLONG_MAX ? LLONG_MAX : (jlong) frames;
}
