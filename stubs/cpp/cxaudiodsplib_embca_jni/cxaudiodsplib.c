/*
 * Stand-in for the Conexant headset DSP library "cxaudiodsplib_embca_jni" (vendor JNI, not in
 * the checkout), written from its callers: Eq2Coeff turns one EQ band into biquad coefficients of
 * the device's width and back, CommonUtilNative converts floats to and from Q8.23 and Q31.
 *
 * A band (EQBandParam): flags (low 4 bits: 0 peaking, 1 low shelf, 2 high shelf, 3 low pass,
 * 4 high pass, as ApplicationData's EQ_*_FILTER), Freq_Hz, Gain_dB and Qfactor in 8.8 fixed point.
 * Its coefficients (CX2070xBandEQCoeffs): B0, B1, B2, A0 (= a1) and A1 (= a2) of
 * H(z) = (b0 + b1 z^-1 + b2 z^-2) / (1 + a1 z^-1 + a2 z^-2), each a signed `bits`-bit integer
 * equal to the coefficient times 2^(bits - 1 - Gain); Gain is the smallest shift that lets every
 * coefficient fit. The designs are the "Audio EQ Cookbook" ones.
 * Eq2Coeff's Java names its first and last native arguments cal_mode and sampleRate; its callers
 * pass the sampling rate first and the coefficient width last, and so they are read here.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

enum { PEAKING, LOW_SHELF, HIGH_SHELF, LOW_PASS, HIGH_PASS };

static void design(int type, double fs, double f0, double gain_db, double q, double c[5]) {
    double A = pow(10.0, gain_db / 40.0), w = 2 * M_PI * f0 / fs, cw = cos(w), alpha = sin(w) / (2 * q);
    double sa = 2 * sqrt(A) * alpha, b[3], a[3];
    switch (type) {
    case LOW_SHELF:
        b[0] = A * ((A + 1) - (A - 1) * cw + sa); b[1] = 2 * A * ((A - 1) - (A + 1) * cw); b[2] = A * ((A + 1) - (A - 1) * cw - sa);
        a[0] = (A + 1) + (A - 1) * cw + sa; a[1] = -2 * ((A - 1) + (A + 1) * cw); a[2] = (A + 1) + (A - 1) * cw - sa;
        break;
    case HIGH_SHELF:
        b[0] = A * ((A + 1) + (A - 1) * cw + sa); b[1] = -2 * A * ((A - 1) + (A + 1) * cw); b[2] = A * ((A + 1) + (A - 1) * cw - sa);
        a[0] = (A + 1) - (A - 1) * cw + sa; a[1] = 2 * ((A - 1) - (A + 1) * cw); a[2] = (A + 1) - (A - 1) * cw - sa;
        break;
    case LOW_PASS:
    case HIGH_PASS:
        b[0] = b[2] = (type == LOW_PASS ? 1 - cw : 1 + cw) / 2; b[1] = type == LOW_PASS ? 1 - cw : -(1 + cw);
        a[0] = 1 + alpha; a[1] = -2 * cw; a[2] = 1 - alpha;
        break;
    default:
        b[0] = 1 + alpha * A; b[1] = -2 * cw; b[2] = 1 - alpha * A; a[0] = 1 + alpha / A; a[1] = b[1]; a[2] = 1 - alpha / A;
    }
    c[0] = b[0] / a[0]; c[1] = b[1] / a[0]; c[2] = b[2] / a[0]; c[3] = a[1] / a[0]; c[4] = a[2] / a[0];
}

/*
 * The band behind normalised coefficients: the type from their shape (b0 = b2 and b1 = ±2 b0 for
 * the passes, b1 = a1 for a peak, else the shelf whose far end carries the gain), then the
 * cookbook equations solved for w, A and alpha. 0, or -1 when they fit no band.
 */
static int invert(const double c[5], double tol, double fs, int *type, double *f0, double *gain_db, double *q) {
    double b0 = c[0], b1 = c[1], b2 = c[2], a1 = c[3], a2 = c[4], cw, alpha, A = 1, a0;
    if (!(1 + a2 > 0)) return -1;
    if (fabs(b0 - b2) <= tol && fabs(fabs(b1) - 2 * fabs(b0)) <= 2 * tol && fabs(b0) > tol) {
        *type = b1 > 0 ? LOW_PASS : HIGH_PASS;
        alpha = (1 - a2) / (1 + a2);
        cw = -a1 / (1 + a2);
    } else if (fabs(b1 - a1) <= tol) {
        double u = (1 - a2) / (1 + a2), v = b0 * (1 + u) - 1; /* alpha / A and alpha * A */
        if (!(u > 0) || !(v > 0)) return -1;
        *type = PEAKING;
        A = sqrt(v / u);
        alpha = sqrt(u * v);
        cw = -a1 / (1 + a2);
    } else {
        double dc = (b0 + b1 + b2) / (1 + a1 + a2), nyq = (b0 - b1 + b2) / (1 - a1 + a2);
        if (!(dc > 0) || !(nyq > 0)) return -1;
        *type = fabs(log(dc)) > fabs(log(nyq)) ? LOW_SHELF : HIGH_SHELF;
        double s = *type == LOW_SHELF ? -1 : 1;
        A = sqrt(*type == LOW_SHELF ? dc : nyq);
        double det = (1 + a2) * 2 * (A + 1) + s * -2 * (A - 1) * a1;
        a0 = 16 * A / det;
        cw = ((1 + a2) * 2 * (A - 1) * s - a1 * 2 * (A + 1)) / det;
        alpha = a0 * (1 - a2) / (4 * sqrt(A));
    }
    if (!(alpha > 0) || !(cw > -1 && cw < 1)) return -1;
    double w = acos(cw);
    *f0 = w * fs / (2 * M_PI);
    *gain_db = 40 * log10(A);
    *q = sin(w) / (2 * alpha);
    return 0;
}

typedef struct { jfieldID f[6]; } fields;

static int fields_of(JNIEnv *env, jobject o, const char *const names[], int n, fields *fl) {
    if (o == NULL) return 0;
    jclass cls = (*env)->GetObjectClass(env, o);
    for (int i = 0; i < n; i++)
        if ((fl->f[i] = (*env)->GetFieldID(env, cls, names[i], "I")) == NULL) return 0;
    return 1;
}

static const char *const PARAM_FIELDS[] = {"flags", "Freq_Hz", "Gain_dB", "Qfactor"};
static const char *const COEFF_FIELDS[] = {"B0", "B1", "B2", "A0", "A1", "Gain"};

#define JNI_NAME(name) Java_com_obdelix_cnxtusbcheadset_Eq2Coeff_##name

/* The stand-in keeps no state between calls, so there is nothing to set up or tear down. */
JNIEXPORT void JNICALL JNI_NAME(native_1init)(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL JNI_NAME(native_1finalize)(JNIEnv *env, jclass c) {}

JNIEXPORT jint JNICALL JNI_NAME(native_1cxaudio_1convert_1eqparams_12_1coeffs)(JNIEnv *env, jclass c, jint rate,
                                                                                jobject params, jobject coeffs, jint bits) {
    fields pf, cf;
    if (!fields_of(env, params, PARAM_FIELDS, 4, &pf) || !fields_of(env, coeffs, COEFF_FIELDS, 6, &cf)) return -1;
    int type = (*env)->GetIntField(env, params, pf.f[0]) & 0xF;
    double f0 = (*env)->GetIntField(env, params, pf.f[1]);
    double gain = (*env)->GetIntField(env, params, pf.f[2]) / 256.0, q = (*env)->GetIntField(env, params, pf.f[3]) / 256.0;
    if (rate <= 0 || bits < 8 || bits > 32 || type > HIGH_PASS || !(f0 > 0) || f0 >= rate / 2.0 || !(q > 0)) return -1;
    double co[5], peak = 0, full = ldexp(1.0, bits - 1) - 1;
    design(type, rate, f0, gain, q, co);
    for (int k = 0; k < 5; k++) peak = fmax(peak, fabs(co[k]));
    int shift = 0;
    while (peak * ldexp(1.0, bits - 1 - shift) > full) shift++;
    for (int k = 0; k < 5; k++)
        (*env)->SetIntField(env, coeffs, cf.f[k], (jint) llround(co[k] * ldexp(1.0, bits - 1 - shift)));
    (*env)->SetIntField(env, coeffs, cf.f[5], shift);
    return 0;
}

JNIEXPORT jint JNICALL JNI_NAME(native_1cxaudio_1convert_1coeffs_12_1eqparams)(JNIEnv *env, jclass c, jint rate,
                                                                                jobject coeffs, jobject params, jint bits) {
    fields pf, cf;
    if (!fields_of(env, params, PARAM_FIELDS, 4, &pf) || !fields_of(env, coeffs, COEFF_FIELDS, 6, &cf)) return -1;
    if (rate <= 0 || bits < 8 || bits > 32) return -1;
    int shift = (*env)->GetIntField(env, coeffs, cf.f[5]), type;
    double co[5], scale = ldexp(1.0, bits - 1 - shift), f0, gain, q;
    for (int k = 0; k < 5; k++) {
        /* the callers may hand over the raw bits unsigned: the sign is bit bits-1 */
        int64_t v = (uint32_t) (*env)->GetIntField(env, coeffs, cf.f[k]) & ((1ULL << bits) - 1);
        if (v >> (bits - 1)) v -= (int64_t) 1 << bits;
        co[k] = v / scale;
    }
    if (invert(co, 1.5 / scale, rate, &type, &f0, &gain, &q) != 0) return -1;
    (*env)->SetIntField(env, params, pf.f[0], type);
    (*env)->SetIntField(env, params, pf.f[1], (jint) lround(f0));
    (*env)->SetIntField(env, params, pf.f[2], (jint) lround(gain * 256));
    (*env)->SetIntField(env, params, pf.f[3], (jint) lround(q * 256));
    return 0;
}

/* Q8.23 and Q31 (Q1.31) as 32-bit two's complement; a long argument is read by its low 32 bits. */
static jlong to_fixed(float v, int frac) {
    double x = nearbyint((double) v * ldexp(1.0, frac));
    return (jlong) (x >= INT32_MAX ? INT32_MAX : x <= INT32_MIN ? INT32_MIN : x);
}

JNIEXPORT jlong JNICALL Java_com_obdelix_universalfunction_CommonUtilNative_q8_123T(JNIEnv *env, jclass c, jfloat v) {
    return to_fixed(v, 23);
}

JNIEXPORT jlong JNICALL Java_com_obdelix_universalfunction_CommonUtilNative_q31T(JNIEnv *env, jclass c, jfloat v) {
    return to_fixed(v, 31);
}

JNIEXPORT jfloat JNICALL Java_com_obdelix_universalfunction_CommonUtilNative_floatFromQ31T(JNIEnv *env, jclass c, jlong v) {
    return (jfloat) ((int32_t) (uint32_t) v / 2147483648.0);
}

JNIEXPORT jfloat JNICALL Java_com_obdelix_universalfunction_CommonUtilNative_floatFromQ8_123T(JNIEnv *env, jclass c, jlong v) {
    return (jfloat) ((int32_t) (uint32_t) v / 8388608.0);
}

/* A gain in dB to the device's gain index, whole-dB steps on both the ANC (0) and ambient (1) paths. */
JNIEXPORT jint JNICALL Java_com_obdelix_universalfunction_CommonUtilNative_convertGainIndex(JNIEnv *env, jclass c, jfloat v, jint band) {
    return (jint) lroundf(v);
}
