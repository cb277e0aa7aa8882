// Stands in for the GAIA client SDK's V3 touch actions (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Touch settings of the left and right earbuds, each packed as a 4-bit value: the five gestures
 * of TouchNewInfo, then double tap and triple tap (7 bytes, high nibble left, low nibble right).
 */
public class TouchNewV3Info {
    public static final int LENGTH = 7;

    private final byte[] packed;

    public TouchNewV3Info(byte[] packedInfo) {
        if (packedInfo == null || packedInfo.length < LENGTH) {
            throw new IllegalArgumentException("Data must be at least " + LENGTH + " bytes.");
        }
        packed = java.util.Arrays.copyOf(packedInfo, LENGTH);
    }

    private int left(int index) {
        return (packed[index] >> 4) & 0xF;
    }

    private int right(int index) {
        return packed[index] & 0xF;
    }

    public int getSingleL() {
        return left(0);
    }

    public int getSingleR() {
        return right(0);
    }

    public int getDoubleL() {
        return left(1);
    }

    public int getDoubleR() {
        return right(1);
    }

    public int getTripleL() {
        return left(2);
    }

    public int getTripleR() {
        return right(2);
    }

    public int getOnesL() {
        return left(3);
    }

    public int getOnesR() {
        return right(3);
    }

    public int getThreesL() {
        return left(4);
    }

    public int getThreesR() {
        return right(4);
    }

    public int getDoubleTapL() {
        return left(5);
    }

    public int getDoubleTapR() {
        return right(5);
    }

    public int getTripleTapL() {
        return left(6);
    }

    public int getTripleTapR() {
        return right(6);
    }

    public byte[] toByteArray() {
        return packed.clone();
    }
}
