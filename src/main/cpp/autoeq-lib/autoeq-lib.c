/*
 * autoeq-lib: frequency-response curves and PEQ maths for AutoEqLib (UtilsHandler's AutoEQ and
 * PEQ pre-gain, FlutterGraphView's curves).
 * Each AutoEqLib object owns a store (found by the object itself): the curve loaded from a file
 * (frequency in Hz, SPL in dB), the frequency grid, and the curve interpolated onto that grid.
 * Filter types are the app's ids of ../biquad.h (0 peaking, 1 low shelf, 2 high shelf, 3 low
 * pass, 4 high pass).
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "../biquad.h"

typedef struct store {
    jweak owner;
    double *freq, *spl; /* loaded curve, frequencies ascending */
    int n;
    double *grid, *interp; /* interp is set by generateInterpolatedData */
    int grid_n;
    struct store *next;
} store;

static store *stores;

static void store_clear(store *s) {
    free(s->freq); free(s->spl); free(s->grid); free(s->interp);
    s->freq = s->spl = s->grid = s->interp = NULL;
    s->n = s->grid_n = 0;
}

/* The store of `self`, made on first use; stores of collected objects are dropped on the way. */
static store *store_of(JNIEnv *env, jobject self, int create) {
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->MonitorEnter(env, cls);
    store **link = &stores, *found = NULL;
    while (*link != NULL) {
        store *s = *link;
        if ((*env)->IsSameObject(env, s->owner, NULL)) {
            *link = s->next;
            (*env)->DeleteWeakGlobalRef(env, s->owner);
            store_clear(s);
            free(s);
        } else {
            if ((*env)->IsSameObject(env, s->owner, self)) found = s;
            link = &s->next;
        }
    }
    if (found == NULL && create && (found = calloc(1, sizeof(store))) != NULL) {
        found->owner = (*env)->NewWeakGlobalRef(env, self);
        found->next = stores;
        stores = found;
    }
    (*env)->MonitorExit(env, cls);
    return found;
}

#define JNI_NAME(name) Java_com_cylevia_moondrop_moondrop_1app_AutoEqLib_##name

JNIEXPORT void JNICALL JNI_NAME(createDataInstance)(JNIEnv *env, jobject self) {
    store *s = store_of(env, self, 1);
    if (s != NULL) store_clear(s);
}

JNIEXPORT void JNICALL JNI_NAME(destroyDataInstance)(JNIEnv *env, jobject self) {
    store *s = store_of(env, self, 0);
    if (s == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->MonitorEnter(env, cls);
    for (store **link = &stores; *link != NULL; link = &(*link)->next)
        if (*link == s) { *link = s->next; break; }
    (*env)->MonitorExit(env, cls);
    (*env)->DeleteWeakGlobalRef(env, s->owner);
    store_clear(s);
    free(s);
}

static int by_frequency(const void *a, const void *b) {
    double x = ((const double *) a)[0], y = ((const double *) b)[0];
    return x < y ? -1 : x > y;
}

/*
 * Reads "frequency SPL" pairs, one a line, split by commas, semicolons, tabs or spaces; lines
 * that do not start with two numbers (headers, comments) are skipped. A "file://" prefix is
 * dropped. False when the file cannot be read or holds no pair.
 */
JNIEXPORT jboolean JNICALL JNI_NAME(loadFromFile)(JNIEnv *env, jobject self, jstring path) {
    store *s = store_of(env, self, 1);
    if (s == NULL || path == NULL) return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(strncmp(p, "file://", 7) == 0 ? p + 7 : p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return JNI_FALSE;
    int cap = 256, n = 0;
    double *pairs = malloc(2 * cap * sizeof(double));
    char line[512];
    while (pairs != NULL && fgets(line, sizeof line, f) != NULL) {
        for (char *c = line; *c; c++) if (*c == ',' || *c == ';' || *c == '\t') *c = ' ';
        double fr, db;
        if (sscanf(line, "%lf %lf", &fr, &db) != 2 || !(fr > 0) || !isfinite(db)) continue;
        if (n == cap) {
            double *more = realloc(pairs, 4 * cap * sizeof(double));
            if (more == NULL) break;
            pairs = more;
            cap *= 2;
        }
        pairs[2 * n] = fr;
        pairs[2 * n + 1] = db;
        n++;
    }
    fclose(f);
    store_clear(s);
    if (pairs == NULL || n == 0) { free(pairs); return JNI_FALSE; }
    qsort(pairs, n, 2 * sizeof(double), by_frequency);
    s->freq = malloc(n * sizeof(double));
    s->spl = malloc(n * sizeof(double));
    if (s->freq == NULL || s->spl == NULL) { free(pairs); store_clear(s); return JNI_FALSE; }
    for (int i = 0; i < n; i++) { s->freq[i] = pairs[2 * i]; s->spl[i] = pairs[2 * i + 1]; }
    s->n = n;
    free(pairs);
    return JNI_TRUE;
}

/* The loaded curve at f: linear in log frequency between points, held flat beyond the ends. */
static double curve_at(const store *s, double f) {
    if (s->n == 0) return NAN;
    if (f <= s->freq[0]) return s->spl[0];
    if (f >= s->freq[s->n - 1]) return s->spl[s->n - 1];
    int lo = 0, hi = s->n - 1;
    while (hi - lo > 1) {
        int mid = (lo + hi) / 2;
        if (s->freq[mid] <= f) lo = mid; else hi = mid;
    }
    double span = log(s->freq[hi] / s->freq[lo]);
    double t = span > 0 ? log(f / s->freq[lo]) / span : 0;
    return s->spl[lo] + t * (s->spl[hi] - s->spl[lo]);
}

JNIEXPORT jdouble JNICALL JNI_NAME(interpolate)(JNIEnv *env, jobject self, jdouble f) {
    store *s = store_of(env, self, 1);
    return s == NULL ? NAN : curve_at(s, f);
}

static jdoubleArray new_doubles(JNIEnv *env, const double *v, int n) {
    jdoubleArray a = (*env)->NewDoubleArray(env, n);
    if (a != NULL && n > 0) (*env)->SetDoubleArrayRegion(env, a, 0, n, v);
    return a;
}

/* count points from low to high, evenly spaced in log frequency; kept as the store's grid. */
JNIEXPORT jdoubleArray JNICALL JNI_NAME(generateTargetFrequencies)(JNIEnv *env, jobject self, jdouble low, jdouble high, jint count) {
    store *s = store_of(env, self, 1);
    if (s == NULL || count <= 0 || !(low > 0) || !(high > 0)) return new_doubles(env, NULL, 0);
    double *grid = malloc(count * sizeof(double));
    if (grid == NULL) return new_doubles(env, NULL, 0);
    double a = log10(low), step = count > 1 ? (log10(high) - a) / (count - 1) : 0;
    for (int i = 0; i < count; i++) grid[i] = pow(10.0, a + i * step);
    free(s->grid); free(s->interp);
    s->grid = grid;
    s->interp = NULL;
    s->grid_n = count;
    return new_doubles(env, grid, count);
}

JNIEXPORT void JNICALL JNI_NAME(generateInterpolatedData)(JNIEnv *env, jobject self) {
    store *s = store_of(env, self, 1);
    if (s == NULL || s->n == 0 || s->grid_n == 0) return;
    free(s->interp);
    if ((s->interp = malloc(s->grid_n * sizeof(double))) == NULL) return;
    for (int i = 0; i < s->grid_n; i++) s->interp[i] = curve_at(s, s->grid[i]);
}

/* The interpolated curve moved so that it reads 0 dB at `value` Hz, plus realTimeGain dB. */
JNIEXPORT jdoubleArray JNICALL JNI_NAME(normalizeSPLValues)(JNIEnv *env, jobject self, jint realTimeGain, jdouble value) {
    store *s = store_of(env, self, 1);
    if (s == NULL || s->interp == NULL) return new_doubles(env, NULL, 0);
    double ref = curve_at(s, value);
    jdoubleArray out = (*env)->NewDoubleArray(env, s->grid_n);
    double *v = malloc(s->grid_n * sizeof(double));
    if (out == NULL || v == NULL) { free(v); return out; }
    for (int i = 0; i < s->grid_n; i++) v[i] = s->interp[i] - ref + realTimeGain;
    (*env)->SetDoubleArrayRegion(env, out, 0, s->grid_n, v);
    free(v);
    return out;
}

/* Writes "frequency,SPL" lines: the interpolated curve when there is one, else the loaded one. */
JNIEXPORT void JNICALL JNI_NAME(saveToFile)(JNIEnv *env, jobject self, jstring path) {
    store *s = store_of(env, self, 1);
    if (s == NULL || path == NULL) return;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(strncmp(p, "file://", 7) == 0 ? p + 7 : p, "w");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return;
    int on_grid = s->interp != NULL, n = on_grid ? s->grid_n : s->n;
    fprintf(f, "frequency,raw\n");
    for (int i = 0; i < n; i++)
        fprintf(f, "%.10g,%.10g\n", on_grid ? s->grid[i] : s->freq[i], on_grid ? s->interp[i] : s->spl[i]);
    fclose(f);
}

/* Summed dB response of bands at the frequencies f[0..nf). Bands at or above Nyquist are left out. */
static void peq_response(double fs, const double *f, int nf, const double *fc, const double *gain, const double *q,
                         const int *type, int bands, double *out) {
    for (int i = 0; i < nf; i++) out[i] = 0;
    for (int k = 0; k < bands; k++) {
        if (!(fc[k] > 0) || fc[k] >= fs / 2) continue;
        double c[5];
        biquad_design(type != NULL ? type[k] : 0, fs, fc[k], gain[k], q[k], c);
        for (int i = 0; i < nf; i++) out[i] += biquad_db(c, f[i], fs);
    }
}

static double pregain_of(const double *db, int n) {
    double peak = 0;
    for (int i = 0; i < n; i++) if (db[i] > peak) peak = db[i];
    return -peak;
}

static double *doubles_of(JNIEnv *env, jdoubleArray a, int *n) {
    *n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
    double *v = malloc((*n > 0 ? *n : 1) * sizeof(double));
    if (v != NULL && *n > 0) (*env)->GetDoubleArrayRegion(env, a, 0, *n, v);
    return v;
}

/* calculatePeqFr(sampleRate, evaluation frequencies, band frequencies, gains, Qs, types). */
JNIEXPORT jdoubleArray JNICALL JNI_NAME(calculatePeqFr)(JNIEnv *env, jobject self, jdouble fs, jdoubleArray eval,
                                                         jdoubleArray fcs, jdoubleArray gains, jdoubleArray qs, jintArray types) {
    int nf, nc, ng, nq;
    double *f = doubles_of(env, eval, &nf), *fc = doubles_of(env, fcs, &nc), *g = doubles_of(env, gains, &ng),
           *q = doubles_of(env, qs, &nq), *out = malloc((nf > 0 ? nf : 1) * sizeof(double));
    int bands = nc < ng ? nc : ng, nt = types == NULL ? 0 : (*env)->GetArrayLength(env, types);
    bands = bands < nq ? bands : nq;
    int *t = calloc(bands > 0 ? bands : 1, sizeof(int));
    jdoubleArray result = NULL;
    if (f && fc && g && q && out && t) {
        if (nt > 0) (*env)->GetIntArrayRegion(env, types, 0, nt < bands ? nt : bands, t);
        peq_response(fs, f, nf, fc, g, q, t, bands, out);
        result = new_doubles(env, out, nf);
    }
    free(f); free(fc); free(g); free(q); free(out); free(t);
    return result;
}

/* The pre-gain that keeps a PEQ response from boosting past 0 dB: −max(0, peak). */
JNIEXPORT jdouble JNICALL JNI_NAME(calculatePeqPregain)(JNIEnv *env, jobject self, jdoubleArray mags) {
    int n;
    double *m = doubles_of(env, mags, &n), p = m == NULL ? 0 : pregain_of(m, n);
    free(m);
    return p;
}

typedef struct { jclass cls; jmethodID init; jfieldID freq, gain, q, type; } filter_class;

static int filter_class_of(JNIEnv *env, filter_class *fc) {
    fc->cls = (*env)->FindClass(env, "com/cylevia/moondrop/moondrop_app/Filter");
    if (fc->cls == NULL) return 0;
    fc->init = (*env)->GetMethodID(env, fc->cls, "<init>", "()V");
    fc->freq = (*env)->GetFieldID(env, fc->cls, "freq", "D");
    fc->gain = (*env)->GetFieldID(env, fc->cls, "gain", "D");
    fc->q = (*env)->GetFieldID(env, fc->cls, "q", "D");
    fc->type = (*env)->GetFieldID(env, fc->cls, "type", "I");
    return fc->init && fc->freq && fc->gain && fc->q && fc->type;
}

/* The pre-gain of a set of Filter objects over the frequencies given. */
JNIEXPORT jdouble JNICALL JNI_NAME(calculatePregain)(JNIEnv *env, jobject self, jint fs, jdoubleArray freqs, jobjectArray filters) {
    filter_class fcls;
    int nf, bands = filters == NULL ? 0 : (*env)->GetArrayLength(env, filters);
    if (bands == 0 || !filter_class_of(env, &fcls)) return 0;
    double *f = doubles_of(env, freqs, &nf), *out = malloc((nf > 0 ? nf : 1) * sizeof(double));
    double *p = malloc(3 * bands * sizeof(double));
    int *t = malloc(bands * sizeof(int));
    double pregain = 0;
    if (f && out && p && t) {
        for (int k = 0; k < bands; k++) {
            jobject o = (*env)->GetObjectArrayElement(env, filters, k);
            p[k] = o ? (*env)->GetDoubleField(env, o, fcls.freq) : 0;
            p[bands + k] = o ? (*env)->GetDoubleField(env, o, fcls.gain) : 0;
            p[2 * bands + k] = o ? (*env)->GetDoubleField(env, o, fcls.q) : 1;
            t[k] = o ? (*env)->GetIntField(env, o, fcls.type) : 0;
            (*env)->DeleteLocalRef(env, o);
        }
        peq_response(fs, f, nf, p, p + bands, p + 2 * bands, t, bands, out);
        pregain = pregain_of(out, nf);
    }
    free(f); free(out); free(p); free(t);
    return pregain;
}

/* {|H| in dB, phase in radians} of b(z)/a(z) at the frequencies w (Hz) for sampling rate fs. */
JNIEXPORT jobjectArray JNICALL JNI_NAME(myfreqz)(JNIEnv *env, jobject self, jdoubleArray b, jdoubleArray a, jdoubleArray w, jdouble fs) {
    int nb, na, nw;
    double *bv = doubles_of(env, b, &nb), *av = doubles_of(env, a, &na), *wv = doubles_of(env, w, &nw);
    double *out = malloc(2 * (nw > 0 ? nw : 1) * sizeof(double));
    jobjectArray result = NULL;
    if (bv && av && wv && out) {
        for (int i = 0; i < nw; i++) {
            double x = 2 * M_PI * wv[i] / fs, nr = 0, ni = 0, dr = na ? 0 : 1, di = 0;
            for (int k = 0; k < nb; k++) { nr += bv[k] * cos(k * x); ni -= bv[k] * sin(k * x); }
            for (int k = 0; k < na; k++) { dr += av[k] * cos(k * x); di -= av[k] * sin(k * x); }
            out[i] = 10 * log10((nr * nr + ni * ni) / (dr * dr + di * di));
            out[nw + i] = atan2(ni, nr) - atan2(di, dr);
        }
        result = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "[D"), NULL);
        if (result != NULL) {
            (*env)->SetObjectArrayElement(env, result, 0, new_doubles(env, out, nw));
            (*env)->SetObjectArrayElement(env, result, 1, new_doubles(env, out + nw, nw));
        }
    }
    free(bv); free(av); free(wv); free(out);
    return result;
}

typedef struct { double fc, gain, q; } band;

static double clampd(double v, double lo, double hi) { return v < lo ? lo : v > hi ? hi : v; }

static void band_response(const band *b, double fs, const double *f, int n, double *out) {
    double c[5];
    biquad_design(0, fs, b->fc, b->gain, b->q, c);
    for (int i = 0; i < n; i++) out[i] = biquad_db(c, f[i], fs);
}

/* Squared error, within the fitted range, between the wanted correction and the bands' sum. */
static double fit_error(const double *want, const double *total, const double *old, const double *repl,
                        const char *in_range, int n) {
    double e = 0;
    for (int i = 0; i < n; i++) {
        if (!in_range[i]) continue;
        double d = want[i] - (total[i] - (old ? old[i] - repl[i] : 0));
        e += d * d;
    }
    return e;
}

static int by_band_frequency(const void *a, const void *b) {
    double x = ((const band *) a)->fc, y = ((const band *) b)->fc;
    return x < y ? -1 : x > y;
}

/*
 * autoEQ(frequencies, measured dB, target dB, sampling rate, filter count, lowest and highest
 * frequency to fit, Q limits, gain limits, refinement rounds): `count` peaking filters that bring
 * the measured curve towards the target between the two frequencies. Each filter is first put on
 * the largest remaining difference, its Q from that bump's half-height width; then every round
 * nudges each filter's frequency, gain and Q where that lowers the squared error, with steps that
 * shrink from round to round. Filters come back sorted by frequency.
 */
JNIEXPORT jobjectArray JNICALL JNI_NAME(autoEQ)(JNIEnv *env, jobject self, jdoubleArray freqs_a, jdoubleArray measured_a,
                                                 jdoubleArray target_a, jdouble fs, jint count, jdouble min_freq,
                                                 jdouble max_freq, jdouble min_q, jdouble max_q, jdouble min_gain,
                                                 jdouble max_gain, jint iterations) {
    filter_class fcls;
    if (!filter_class_of(env, &fcls)) return NULL;
    if (count < 0) count = 0;
    int n, nm, nt;
    double *f = doubles_of(env, freqs_a, &n), *measured = doubles_of(env, measured_a, &nm), *target = doubles_of(env, target_a, &nt);
    n = n < nm ? n : nm;
    n = n < nt ? n : nt;
    size_t sz = (n > 0 ? n : 1) * sizeof(double);
    double *want = malloc(sz), *total = calloc(n > 0 ? n : 1, sizeof(double)), *cand = malloc(sz);
    double *resp = malloc(sz * (count > 0 ? count : 1));
    char *in_range = malloc(n > 0 ? n : 1);
    band *bands = malloc((count > 0 ? count : 1) * sizeof(band));
    jobjectArray result = NULL;
    if (!(f && measured && target && want && total && cand && resp && in_range && bands)) goto done;
    for (int i = 0; i < n; i++) {
        want[i] = target[i] - measured[i];
        in_range[i] = f[i] >= min_freq && f[i] <= max_freq && f[i] < fs / 2;
    }
    for (int k = 0; k < count; k++) {
        band *b = &bands[k];
        int best = -1;
        for (int i = 0; i < n; i++)
            if (in_range[i] && (best < 0 || fabs(want[i] - total[i]) > fabs(want[best] - total[best]))) best = i;
        if (best < 0) {
            b->fc = clampd(sqrt(min_freq * max_freq), 20, fs / 2 * 0.9);
            b->gain = 0;
            b->q = clampd(1, min_q, max_q);
        } else {
            double peak = want[best] - total[best];
            int lo = best, hi = best;
            while (lo > 0 && in_range[lo - 1] && (want[lo - 1] - total[lo - 1]) * peak >= peak * peak / 2) lo--;
            while (hi < n - 1 && in_range[hi + 1] && (want[hi + 1] - total[hi + 1]) * peak >= peak * peak / 2) hi++;
            double octaves = log2(f[hi] / f[lo]), width = pow(2, octaves);
            b->fc = f[best];
            b->gain = clampd(peak, min_gain, max_gain);
            b->q = clampd(octaves > 0 ? sqrt(width) / (width - 1) : max_q, min_q, max_q);
        }
        band_response(b, fs, f, n, resp + (size_t) k * n);
        for (int i = 0; i < n; i++) total[i] += resp[(size_t) k * n + i];
    }
    double err = fit_error(want, total, NULL, NULL, in_range, n);
    double oct_step = 1.0 / 3, db_step = 1.0, q_step = 0.5;
    for (int round = 0; round < iterations; round++) {
        for (int k = 0; k < count; k++) {
            for (int move = 0; move < 6; move++) {
                band b = bands[k];
                double dir = move % 2 ? -1 : 1;
                if (move < 2) b.fc = clampd(b.fc * pow(2, dir * oct_step), min_freq, fmin(max_freq, fs / 2 * 0.95));
                else if (move < 4) b.gain = clampd(b.gain + dir * db_step, min_gain, max_gain);
                else b.q = clampd(b.q * pow(2, dir * q_step), min_q, max_q);
                double *old = resp + (size_t) k * n;
                band_response(&b, fs, f, n, cand);
                double e = fit_error(want, total, old, cand, in_range, n);
                if (e < err) {
                    for (int i = 0; i < n; i++) { total[i] += cand[i] - old[i]; old[i] = cand[i]; }
                    bands[k] = b;
                    err = e;
                }
            }
        }
        oct_step *= 0.7; db_step *= 0.7; q_step *= 0.7;
    }
    qsort(bands, count, sizeof(band), by_band_frequency);
    result = (*env)->NewObjectArray(env, count, fcls.cls, NULL);
    for (int k = 0; result != NULL && k < count; k++) {
        jobject o = (*env)->NewObject(env, fcls.cls, fcls.init);
        if (o == NULL) break;
        (*env)->SetDoubleField(env, o, fcls.freq, bands[k].fc);
        (*env)->SetDoubleField(env, o, fcls.gain, bands[k].gain);
        (*env)->SetDoubleField(env, o, fcls.q, bands[k].q);
        (*env)->SetIntField(env, o, fcls.type, 0);
        (*env)->SetObjectArrayElement(env, result, k, o);
        (*env)->DeleteLocalRef(env, o);
    }
done:
    free(f); free(measured); free(target); free(want); free(total); free(cand); free(resp); free(in_range); free(bands);
    return result;
}
