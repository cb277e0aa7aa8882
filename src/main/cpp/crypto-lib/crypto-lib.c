/*
 * crypto-lib: the checksums the firmware update code asks for.
 * Crc32UtilNative.calculateCRC32Native: the CRC-32 of zlib and Ethernet (reflected polynomial
 * 0xEDB88320, initial value and final xor 0xFFFFFFFF).
 * CryptoUtilsNative.calculateMD5Hash4BytesFromFileNative: the first four bytes of the MD5 digest
 * of the whole file (RFC 1321), or null when the file cannot be read.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

static uint32_t crc32_update(uint32_t crc, const uint8_t *p, size_t n) {
    while (n--) {
        crc ^= *p++;
        for (int k = 0; k < 8; k++) crc = (crc >> 1) ^ (0xEDB88320u & (0u - (crc & 1u)));
    }
    return crc;
}

JNIEXPORT jint JNICALL
Java_com_cylevia_communication_usb_util_Crc32UtilNative_calculateCRC32Native(JNIEnv *env, jclass cls, jbyteArray data) {
    if (data == NULL) return 0;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    uint32_t crc = crc32_update(0xFFFFFFFFu, (const uint8_t *) p, (size_t) n) ^ 0xFFFFFFFFu;
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return (jint) crc;
}

/* MD5 as RFC 1321 gives it: 64-byte blocks, four rounds of 16 steps. */
typedef struct { uint32_t h[4]; uint64_t len; uint8_t buf[64]; size_t fill; } md5_ctx;

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const uint8_t R[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
                              5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
                              4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
                              6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

static void md5_block(md5_ctx *c, const uint8_t *b) {
    uint32_t w[16], a = c->h[0], bb = c->h[1], cc = c->h[2], d = c->h[3];
    for (int i = 0; i < 16; i++)
        w[i] = b[4 * i] | (uint32_t) b[4 * i + 1] << 8 | (uint32_t) b[4 * i + 2] << 16 | (uint32_t) b[4 * i + 3] << 24;
    for (int i = 0; i < 64; i++) {
        uint32_t f; int g;
        if (i < 16) { f = (bb & cc) | (~bb & d); g = i; }
        else if (i < 32) { f = (d & bb) | (~d & cc); g = (5 * i + 1) & 15; }
        else if (i < 48) { f = bb ^ cc ^ d; g = (3 * i + 5) & 15; }
        else { f = cc ^ (bb | ~d); g = (7 * i) & 15; }
        uint32_t t = a + f + K[i] + w[g];
        a = d; d = cc; cc = bb;
        bb += (t << R[i]) | (t >> (32 - R[i]));
    }
    c->h[0] += a; c->h[1] += bb; c->h[2] += cc; c->h[3] += d;
}

static void md5_update(md5_ctx *c, const uint8_t *p, size_t n) {
    c->len += n;
    while (n--) {
        c->buf[c->fill++] = *p++;
        if (c->fill == 64) { md5_block(c, c->buf); c->fill = 0; }
    }
}

static void md5_final(md5_ctx *c, uint8_t out[16]) {
    uint64_t bits = c->len * 8;
    uint8_t pad = 0x80, zero = 0, lenb[8];
    md5_update(c, &pad, 1);
    while (c->fill != 56) md5_update(c, &zero, 1);
    for (int i = 0; i < 8; i++) lenb[i] = (uint8_t) (bits >> (8 * i));
    md5_update(c, lenb, 8);
    for (int i = 0; i < 16; i++) out[i] = (uint8_t) (c->h[i / 4] >> (8 * (i % 4)));
}

JNIEXPORT jbyteArray JNICALL
Java_com_cylevia_fota_utils_CryptoUtilsNative_calculateMD5Hash4BytesFromFileNative(JNIEnv *env, jclass cls, jstring path) {
    if (path == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return NULL;
    md5_ctx c = {{0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476}, 0, {0}, 0};
    uint8_t buf[8192], digest[16];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) md5_update(&c, buf, n);
    int failed = ferror(f);
    fclose(f);
    if (failed) return NULL;
    md5_final(&c, digest);
    jbyteArray out = (*env)->NewByteArray(env, 4);
    (*env)->SetByteArrayRegion(env, out, 0, 4, (const jbyte *) digest);
    return out;
}
