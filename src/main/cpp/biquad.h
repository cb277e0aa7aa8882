/*
 * One EQ band as a second-order IIR section, after the well-known "Audio EQ Cookbook" formulas,
 * shared by utils-lib and autoeq-lib. Types follow the app's filter ids: 0 peaking, 1 low shelf,
 * 2 high shelf, 3 low pass, 4 high pass (any other id is taken as peaking).
 * c[] = b0, b1, b2, a1, a2, divided by a0, for H(z) = (b0 + b1 z^-1 + b2 z^-2) / (1 + a1 z^-1 + a2 z^-2).
 */
#ifndef BIQUAD_H
#define BIQUAD_H
#include <math.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

static void biquad_design(int type, double fs, double f0, double gain_db, double q, double c[5]) {
    double A = pow(10.0, gain_db / 40.0), w = 2.0 * M_PI * f0 / fs;
    double cw = cos(w), alpha = sin(w) / (2.0 * (q > 0 ? q : 0.707)), sa = 2.0 * sqrt(A) * alpha;
    double b0, b1, b2, a0, a1, a2;
    switch (type) {
    case 1:
        b0 = A * ((A + 1) - (A - 1) * cw + sa); b1 = 2 * A * ((A - 1) - (A + 1) * cw);
        b2 = A * ((A + 1) - (A - 1) * cw - sa);
        a0 = (A + 1) + (A - 1) * cw + sa; a1 = -2 * ((A - 1) + (A + 1) * cw); a2 = (A + 1) + (A - 1) * cw - sa;
        break;
    case 2:
        b0 = A * ((A + 1) + (A - 1) * cw + sa); b1 = -2 * A * ((A - 1) + (A + 1) * cw);
        b2 = A * ((A + 1) + (A - 1) * cw - sa);
        a0 = (A + 1) - (A - 1) * cw + sa; a1 = 2 * ((A - 1) - (A + 1) * cw); a2 = (A + 1) - (A - 1) * cw - sa;
        break;
    case 3:
        b0 = (1 - cw) / 2; b1 = 1 - cw; b2 = b0; a0 = 1 + alpha; a1 = -2 * cw; a2 = 1 - alpha;
        break;
    case 4:
        b0 = (1 + cw) / 2; b1 = -(1 + cw); b2 = b0; a0 = 1 + alpha; a1 = -2 * cw; a2 = 1 - alpha;
        break;
    default:
        b0 = 1 + alpha * A; b1 = -2 * cw; b2 = 1 - alpha * A; a0 = 1 + alpha / A; a1 = b1; a2 = 1 - alpha / A;
        break;
    }
    c[0] = b0 / a0; c[1] = b1 / a0; c[2] = b2 / a0; c[3] = a1 / a0; c[4] = a2 / a0;
}

/* |H| in dB at f Hz. */
static double biquad_db(const double c[5], double f, double fs) {
    double w = 2.0 * M_PI * f / fs, c1 = cos(w), s1 = sin(w), c2 = cos(2 * w), s2 = sin(2 * w);
    double nr = c[0] + c[1] * c1 + c[2] * c2, ni = -(c[1] * s1 + c[2] * s2);
    double dr = 1 + c[3] * c1 + c[4] * c2, di = -(c[3] * s1 + c[4] * s2);
    return 10.0 * log10((nr * nr + ni * ni) / (dr * dr + di * di));
}
#endif
