/*
 * Unpacks five bytes into ten 4-bit settings, one byte per field pair in the order single, double,
 * triple, ones, threes. The high nibble goes to the L field and the low nibble to the R field.
 * toByteArray packs them back in the same order.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

import unnamed.Log2;

/**
 * Touch settings of the left and right earbuds, each packed as a 4-bit value.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TouchNewInfo {

    private final int singleL;
    private final int singleR;
    private final int doubleL;
    private final int doubleR;
    private final int tripleL;
    private final int tripleR;
    private final int onesL;
    private final int onesR;
    private final int threesL;
    private final int threesR;

    public TouchNewInfo(byte[] packedInfo) {

        // Null or fewer than five bytes is logged, then throw null raises a NullPointerException;
        // bytes after the fifth are ignored.
        if (packedInfo==null || packedInfo.length < 5) {
            Log2.i("Data must be at least 5 bytes.");
            throw null;
        }

        // The byte is sign-extended before shifting, so the mask drops the copied sign bits: 0xA3
        // (-93) >> 4 is -6, and -6 & 0xF is 10.
        this.singleL = (packedInfo[0]>>4)&0xF;
        this.singleR = (packedInfo[0])&0xF;
        this.doubleL = (packedInfo[1]>>4)&0xF;
        this.doubleR = (packedInfo[1])&0xF;
        this.tripleL = (packedInfo[2]>>4)&0xF;
        this.tripleR = (packedInfo[2])&0xF;
        this.onesL = (packedInfo[3]>>4)&0xF;
        this.onesR = (packedInfo[3])&0xF;
        this.threesL = (packedInfo[4]>>4)&0xF;
        this.threesR = (packedInfo[4])&0xF;
    }

    public int getDoubleL() {
        return doubleL;
    }

    public int getDoubleR() {
        return doubleR;
    }

    public int getOnesL() {
        return onesL;
    }

    public int getOnesR() {
        return onesR;
    }

    public int getSingleL() {
        return singleL;
    }

    public int getSingleR() {
        return singleR;
    }

    public int getThreesL() {
        return threesL;
    }

    public int getThreesR() {
        return threesR;
    }

    public int getTripleL() {
        return tripleL;
    }

    public int getTripleR() {
        return tripleR;
    }

    // Fields only hold 0 to 15, so packing after unpacking reproduces the first five input bytes.
    public byte[] toByteArray() {
        byte[] packedInfo = new byte[5];

        packedInfo[0] = (byte)((((this.singleL)&0xF)<<4)|(this.singleR)&0xF);
        packedInfo[1] = (byte)((((this.doubleL)&0xF)<<4)|(this.doubleR)&0xF);
        packedInfo[2] = (byte)((((this.tripleL)&0xF)<<4)|(this.tripleR)&0xF);
        packedInfo[3] = (byte)((((this.onesL)&0xF)<<4)|(this.onesR)&0xF);
        packedInfo[4] = (byte)((((this.threesL)&0xF)<<4)|(this.threesR)&0xF);

        return packedInfo;
    }

}
