/*
 * utils-lib, SPV dongle side: the little-endian and Q8.8 field codecs of SpvCodecNative, the
 * packet framing, and IIRFilterCalculatorNative's band coefficients.
 */
#include <jni.h>
#include <stdint.h>
#include "../biquad.h"

#define SPV_SAMPLE_RATE 48000.0

static void put_le(JNIEnv *env, jbyteArray buf, jint off, uint32_t v, int n) {
    jbyte b[4];
    for (int i = 0; i < n; i++) b[i] = (jbyte) (v >> (8 * i));
    (*env)->SetByteArrayRegion(env, buf, off, n, b); /* out of range: ArrayIndexOutOfBoundsException */
}

static uint32_t get_le(JNIEnv *env, jbyteArray buf, jint off, int n) {
    jbyte b[4] = {0};
    uint32_t v = 0;
    (*env)->GetByteArrayRegion(env, buf, off, n, b);
    for (int i = 0; i < n; i++) v |= (uint32_t) (uint8_t) b[i] << (8 * i);
    return v;
}

JNIEXPORT void JNICALL
Java_com_cylevia_communication_usb_util_SpvCodecNative_writeU16LE(JNIEnv *env, jclass c, jbyteArray buf, jint i, jint v) {
    put_le(env, buf, i, (uint32_t) v, 2);
}

JNIEXPORT jint JNICALL
Java_com_cylevia_communication_usb_util_SpvCodecNative_readU16LE(JNIEnv *env, jclass c, jbyteArray buf, jint i) {
    return (jint) get_le(env, buf, i, 2);
}

JNIEXPORT void JNICALL
Java_com_cylevia_communication_usb_util_SpvCodecNative_writeU32LE(JNIEnv *env, jclass c, jbyteArray buf, jint i, jint v) {
    put_le(env, buf, i, (uint32_t) v, 4);
}

JNIEXPORT jint JNICALL
Java_com_cylevia_communication_usb_util_SpvCodecNative_readU32LE(JNIEnv *env, jclass c, jbyteArray buf, jint i) {
    return (jint) get_le(env, buf, i, 4);
}

/* Signed Q8.8: value × 256, the fraction cut toward zero (0.1 gives 25), held to 16 bits. */
JNIEXPORT void JNICALL
Java_com_cylevia_communication_usb_util_SpvCodecNative_writeQ88(JNIEnv *env, jclass c, jbyteArray buf, jint i, jdouble v) {
    double q = v * 256.0;
    int32_t n = q >= 32767.0 ? 32767 : q <= -32768.0 ? -32768 : (int32_t) q;
    put_le(env, buf, i, (uint32_t) n, 2);
}

JNIEXPORT jdouble JNICALL
Java_com_cylevia_communication_usb_util_SpvCodecNative_readQ88(JNIEnv *env, jclass c, jbyteArray buf, jint i) {
    return (int16_t) get_le(env, buf, i, 2) / 256.0;
}

/*
 * The wire frame: the first `length` bytes of [0x4B][header][command][length][payload], with
 * byte 3 set to the payload length (replies carry it there too). At least the four header bytes.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_cylevia_communication_usb_util_SpvCodecNative_buildSpvPacket(JNIEnv *env, jclass c, jbyteArray buf, jint length) {
    jsize have = (*env)->GetArrayLength(env, buf);
    jint n = length < 0 ? 0 : length > have ? have : length;
    jint size = n < 4 ? 4 : n;
    jbyteArray out = (*env)->NewByteArray(env, size);
    jbyte *src = (*env)->GetByteArrayElements(env, buf, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseByteArrayElements(env, buf, src, JNI_ABORT);
    jbyte payload_length = (jbyte) (size - 4);
    (*env)->SetByteArrayRegion(env, out, 3, 1, &payload_length);
    return out;
}

/*
 * One PEQ band for the dongle at 48 kHz: b0, b1, b2, a1, a2 (a0 = 1) as five signed 32-bit
 * little-endian Q4.28 words, 20 bytes. The type is an IirFilterType value:
 * 0 LOW_SHELF, 1 PEAK, 2 HIGH_SHELF, 3 LOW_PASS, 4 HIGH_PASS.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_cylevia_communication_usb_util_IIRFilterCalculatorNative_computeIIRFilterNative(JNIEnv *env, jclass c, jint freq, jdouble gain, jdouble q, jint type) {
    static const int to_band_type[5] = {1, 0, 2, 3, 4};
    double coef[5];
    jbyte out[20];
    biquad_design(type >= 0 && type < 5 ? to_band_type[type] : 0, SPV_SAMPLE_RATE, freq, gain, q, coef);
    for (int k = 0; k < 5; k++) {
        double x = coef[k] * (double) (1 << 28);
        uint32_t v = (uint32_t) (int32_t) (x >= INT32_MAX ? INT32_MAX : x <= INT32_MIN ? INT32_MIN : lround(x));
        for (int i = 0; i < 4; i++) out[4 * k + i] = (jbyte) (v >> (8 * i));
    }
    jbyteArray arr = (*env)->NewByteArray(env, 20);
    (*env)->SetByteArrayRegion(env, arr, 0, 20, out);
    return arr;
}
