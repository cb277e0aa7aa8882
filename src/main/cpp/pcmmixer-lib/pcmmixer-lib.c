/*
 * pcmmixer-lib: the mixer behind PcmMixerNative. Each source's left and right planes are summed
 * with the source's gain (dB), then scaled by the global gain and by a random global gain that
 * glides linearly, over the smoothing time, to a new value drawn within 1 ± range. The mixer
 * runs at AudioPcmMixer's rate, 48 kHz, which sets how many frames the smoothing time spans.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

#define MAX_SOURCES 16
#define MIXER_RATE 48000.0

typedef struct {
    int num_sources;
    float source_gain[MAX_SOURCES]; /* linear */
    float global_gain, random_range, smooth_time;
    double random_from, random_to;
    long ramp_pos, ramp_len;
    uint32_t seed;
} mixer;

static void mixer_reset(mixer *m) {
    m->num_sources = 0;
    for (int i = 0; i < MAX_SOURCES; i++) m->source_gain[i] = 1.0f;
    m->global_gain = 1.0f;
    m->random_range = 0.0f;
    m->smooth_time = 1.0f;
    m->random_from = m->random_to = 1.0;
    m->ramp_pos = m->ramp_len = 0;
    m->seed = 0x9E3779B9u;
}

/* Uniform in [-1, 1), xorshift32. */
static double next_uniform(mixer *m) {
    uint32_t x = m->seed;
    x ^= x << 13; x ^= x >> 17; x ^= x << 5;
    m->seed = x;
    return x / 2147483648.0 - 1.0;
}

/* The random gain for the next frame. */
static double random_gain(mixer *m) {
    if (m->ramp_pos >= m->ramp_len) {
        m->random_from = m->random_to;
        m->random_to = 1.0 + m->random_range * next_uniform(m);
        m->ramp_len = m->smooth_time > 0 ? (long) (m->smooth_time * MIXER_RATE) : 1;
        if (m->ramp_len < 1) m->ramp_len = 1;
        m->ramp_pos = 0;
    }
    double t = (double) m->ramp_pos++ / m->ramp_len;
    return m->random_from + (m->random_to - m->random_from) * t;
}

#define MIXER(ptr) ((mixer *) (intptr_t) (ptr))
#define JNI_NAME(name) Java_com_cylevia_moondrop_moondrop_1app_native_1_PcmMixerNative_##name

JNIEXPORT jlong JNICALL JNI_NAME(create)(JNIEnv *env, jclass c) {
    mixer *m = malloc(sizeof(mixer));
    if (m != NULL) mixer_reset(m);
    return (jlong) (intptr_t) m;
}

JNIEXPORT void JNICALL JNI_NAME(init)(JNIEnv *env, jclass c, jlong ptr) {
    if (ptr != 0) mixer_reset(MIXER(ptr));
}

JNIEXPORT void JNICALL JNI_NAME(release)(JNIEnv *env, jclass c, jlong ptr) {
    free(MIXER(ptr));
}

JNIEXPORT void JNICALL JNI_NAME(setGlobalGain)(JNIEnv *env, jclass c, jlong ptr, jfloat gain) {
    if (ptr != 0) MIXER(ptr)->global_gain = gain;
}

JNIEXPORT void JNICALL JNI_NAME(setGlobalRandomGainRange)(JNIEnv *env, jclass c, jlong ptr, jfloat range) {
    if (ptr != 0) MIXER(ptr)->random_range = range < 0 ? -range : range;
}

JNIEXPORT void JNICALL JNI_NAME(setGlobalRandomGainSmoothTime)(JNIEnv *env, jclass c, jlong ptr, jfloat seconds) {
    if (ptr != 0) MIXER(ptr)->smooth_time = seconds;
}

JNIEXPORT void JNICALL JNI_NAME(setNumSources)(JNIEnv *env, jclass c, jlong ptr, jint n) {
    if (ptr != 0) MIXER(ptr)->num_sources = n < 0 ? 0 : n > MAX_SOURCES ? MAX_SOURCES : n;
}

JNIEXPORT void JNICALL JNI_NAME(setSourceGain)(JNIEnv *env, jclass c, jlong ptr, jint index, jfloat gain_db) {
    if (ptr != 0 && index >= 0 && index < MAX_SOURCES) MIXER(ptr)->source_gain[index] = powf(10.0f, gain_db / 20.0f);
}

static jint min_len(JNIEnv *env, jint n, jarray a) {
    jint len = (*env)->GetArrayLength(env, a);
    return len < n ? len : n;
}

/* inLeft[i] and inRight[i] are source i's planes; outLeft and outRight receive the mix. */
JNIEXPORT void JNICALL JNI_NAME(process)(JNIEnv *env, jclass c, jlong ptr, jobjectArray in_left, jobjectArray in_right,
                                         jfloatArray out_left, jfloatArray out_right, jint frames) {
    mixer *m = MIXER(ptr);
    if (m == NULL || frames <= 0) return;
    frames = min_len(env, min_len(env, frames, out_left), out_right);
    int sources = min_len(env, min_len(env, m->num_sources, in_left), in_right);
    float *mix = calloc(2 * (size_t) frames, sizeof(float)), *plane = malloc((size_t) frames * sizeof(float));
    if (mix == NULL || plane == NULL) { free(mix); free(plane); return; }
    for (int i = 0; i < sources; i++) {
        for (int ch = 0; ch < 2; ch++) {
            jfloatArray row = (*env)->GetObjectArrayElement(env, ch == 0 ? in_left : in_right, i);
            if (row == NULL) continue;
            jint n = min_len(env, frames, row);
            (*env)->GetFloatArrayRegion(env, row, 0, n, plane);
            for (jint t = 0; t < n; t++) mix[2 * t + ch] += plane[t] * m->source_gain[i];
            (*env)->DeleteLocalRef(env, row);
        }
    }
    for (jint t = 0; t < frames; t++) {
        float g = (float) (m->global_gain * random_gain(m));
        mix[2 * t] *= g;
        mix[2 * t + 1] *= g;
    }
    for (jint t = 0; t < frames; t++) plane[t] = mix[2 * t];
    (*env)->SetFloatArrayRegion(env, out_left, 0, frames, plane);
    for (jint t = 0; t < frames; t++) plane[t] = mix[2 * t + 1];
    (*env)->SetFloatArrayRegion(env, out_right, 0, frames, plane);
    free(mix);
    free(plane);
}

/* Interleaves the two channels as 16-bit little-endian PCM, clipped to full scale; returns the bytes written. */
JNIEXPORT jint JNICALL JNI_NAME(writePcm16)(JNIEnv *env, jclass c, jfloatArray left, jfloatArray right,
                                            jbyteArray out, jint frames) {
    if (left == NULL || right == NULL || out == NULL || frames <= 0) return 0;
    frames = min_len(env, min_len(env, frames, left), right);
    jint room = (*env)->GetArrayLength(env, out) / 4;
    if (frames > room) frames = room;
    jfloat *l = (*env)->GetFloatArrayElements(env, left, NULL), *r = (*env)->GetFloatArrayElements(env, right, NULL);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    for (jint t = 0; t < frames; t++) {
        float v[2] = {l[t], r[t]};
        for (int ch = 0; ch < 2; ch++) {
            float x = v[ch] > 1.0f ? 1.0f : v[ch] < -1.0f ? -1.0f : v[ch];
            int16_t s = (int16_t) lrintf(x * 32767.0f);
            o[4 * t + 2 * ch] = (jbyte) (s & 0xFF);
            o[4 * t + 2 * ch + 1] = (jbyte) ((s >> 8) & 0xFF);
        }
    }
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    (*env)->ReleaseFloatArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, left, l, JNI_ABORT);
    return frames * 4;
}
