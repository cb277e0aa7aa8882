/*
 * Holds precomputed constants for colour appearance calculations and builds one DEFAULT set in its
 * static block. That block converts ColorMath's white point through rgbMatrix, then derives a
 * degree of adaptation, per-channel scaling factors, a luminance adaptation value, and background
 * and induction terms. From the adapted white point it also derives an achromatic response. An
 * instance only carries these values for other code to read.
 */
package unnamed;

public final class ViewingConditions {

    public final float backgroundRatio;
    public final float achromaticResponse;
    public final float nbb;
    public final float ncb;
    public final float surroundImpact;
    public final float surround;
    public final float[] rgbFactors;
    public final float luminanceAdaptation;
    public final float luminanceAdaptationRoot;
    public final float exponentBase;

    public ViewingConditions(float backgroundRatio, float achromaticResponse, float nbb, float ncb, float surroundImpact, float surround, float[] rgbFactors, float luminanceAdaptation, float luminanceAdaptationRoot, float exponentBase) {
        this.backgroundRatio = backgroundRatio;
        this.achromaticResponse = achromaticResponse;
        this.nbb = nbb;
        this.ncb = ncb;
        this.surroundImpact = surroundImpact;
        this.surround = surround;
        this.rgbFactors = rgbFactors;
        this.luminanceAdaptation = luminanceAdaptation;
        this.luminanceAdaptationRoot = luminanceAdaptationRoot;
        this.exponentBase = exponentBase;
    }

    public static final ViewingConditions DEFAULT;
    static {
        // ColorMath.backgroundLuminance is called here for the adapting luminance and again below
        // for backgroundRatio.
        float adaptingLuminance = (float) (ColorMath.backgroundLuminance() * 63.66197723675813 / 100.0);
        float[] whitePoint = ColorMath.whitePoint;
        float whiteX = whitePoint[0];
        float whiteY = whitePoint[1];
        float whiteZ = whitePoint[2];
        float[][] matrix = ColorMath.rgbMatrix;

        // white point converted with the rows of the matrix
        float[] row0 = matrix[0];
        float whiteRed = row0[0] * whiteX + row0[1] * whiteY + row0[2] * whiteZ;
        float[] row1 = matrix[1];
        float whiteGreen = row1[0] * whiteX + row1[1] * whiteY + row1[2] * whiteZ;
        float[] row2 = matrix[2];
        float whiteBlue = whiteX * row2[0] + whiteY * row2[1] + whiteZ * row2[2];

        // degree of adaptation, clamped to [0, 1]
        float degree = (1.0F - (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F) * 0.2777778F) * 1.0F;
        if (degree > 1.0) {
            degree = 1.0F;
        } else if (degree < 0.0) {
            degree = 0.0F;
        }

        // Each factor blends full adaptation with none according to degree: with degree 1 the red
        // factor is 100 / whiteRed, and with degree 0 it is 1.
        float[] rgbFactors = {
                100.0F / whiteRed * degree + 1.0F - degree,
                100.0F / whiteGreen * degree + 1.0F - degree,
                100.0F / whiteBlue * degree + 1.0F - degree};

        // luminanceAdaptation mixes k4 * L with a cube-root term weighted by (1 - k4) squared. As
        // L grows, k falls toward 0, leaving about 0.1 * cbrt(5L).
        float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
        float k4 = k * k * k * k;
        float k4Inverse = 1.0F - k4;
        float luminanceAdaptation = 0.1F * k4Inverse * k4Inverse * (float) Math.cbrt(adaptingLuminance * 5.0) + k4 * adaptingLuminance;

        // backgroundRatio divides background luminance by the white point's Y and feeds both
        // exponentBase and the induction factor.
        float backgroundRatio = ColorMath.backgroundLuminance() / whitePoint[1];
        float exponentBase = (float) Math.sqrt(backgroundRatio) + 1.48F;
        float inductionFactor = 0.725F / (float) Math.pow(backgroundRatio, 0.2);

        // The adapted white channels go through the same 0.42 power and saturating step. That step
        // gives 200 when adapted equals 27.13 and stays below 400 for non-negative input.
        float[] adapted = {
                (float) Math.pow(rgbFactors[0] * luminanceAdaptation * whiteRed / 100.0, 0.42),
                (float) Math.pow(rgbFactors[1] * luminanceAdaptation * whiteGreen / 100.0, 0.42),
                (float) Math.pow(rgbFactors[2] * luminanceAdaptation * whiteBlue / 100.0, 0.42)};
        float[] compressed = {
                adapted[0] * 400.0F / (adapted[0] + 27.13F),
                adapted[1] * 400.0F / (adapted[1] + 27.13F),
                400.0F * adapted[2] / (adapted[2] + 27.13F)};
        // Red is weighted 2, green 1 and blue 0.05 before the sum is scaled by the induction
        // factor.
        float achromaticResponse = (compressed[2] * 0.05F + (compressed[0] * 2.0F + compressed[1])) * inductionFactor;

        // The induction factor fills both nbb and ncb, and surroundImpact 0.69 and surround 1.0
        // are fixed. The last two arguments are the fourth root of luminanceAdaptation and
        // exponentBase.
        DEFAULT = new ViewingConditions(backgroundRatio, achromaticResponse, inductionFactor, inductionFactor, 0.69F, 1.0F, rgbFactors, luminanceAdaptation, (float) Math.pow(luminanceAdaptation, 0.25), exponentBase);
    }
}
