/*
 * Linear range mapping with a downward bias. interpolate scales input from inputLow..inputHigh
 * onto outputLow..outputHigh, subtracts offset and a twentieth of the scaled distance, and clamps
 * the result. The constructor computes result only once.
 */
package unnamed;

public final class RampCalculator {
    public long inputHigh;
    public long outputLow;
    public final long value;
    public final long inputLow;
    public long cursor;
    public long outputHigh;
    public final long offset;
    public long result;

    public RampCalculator(long value, long inputLow, long inputHigh, long outputLow, long outputHigh, long offset) {
        this.value = value;
        this.inputLow = inputLow;

        this.cursor = 0L;
        this.inputHigh = inputHigh;
        this.outputLow = outputLow;
        this.outputHigh = outputHigh;
        this.offset = offset;

        // value is passed as the input against the range inputLow..inputHigh.
        this.result = interpolate(value, inputLow, inputHigh, outputLow, outputHigh, offset);
    }

    public static long interpolate(long input, long inputLow, long inputHigh, long outputLow, long outputHigh, long offset) {
        // A range one unit wide or less, or inverted, returns outputLow, which also keeps the
        // division from being by zero.
        if (outputLow + 1L >= outputHigh || inputLow + 1L >= inputHigh) {
            return outputLow;
        } else {
            long scaledInput = (long) ((float) (input - inputLow) * ((float) (outputHigh - outputLow) / (float) (inputHigh - inputLow)));
            long value = scaledInput + outputLow;

            value -= offset;

            // Input 50 mapped from 0..100 onto 0..200 with offset 0 scales to 100, loses 5 here,
            // and 95 lies within the clamp bounds 0..199.
            value -= scaledInput / 20L;

            return Numbers.clamp(value, outputLow, outputHigh - 1L);
        }
    }
}
