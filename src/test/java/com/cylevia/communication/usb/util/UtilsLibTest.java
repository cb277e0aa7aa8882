package com.cylevia.communication.usb.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cylevia.moondrop.moondrop_app.native_.utils.AudioGenerationNative;
import com.cylevia.moondrop.moondrop_app.native_.utils.M4aTrimNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** utils-lib: the SPV field codecs and packet, the dongle's PEQ band coefficients, the test tone, AAC frame sums. */
@RunWith(RobolectricTestRunner.class)
public class UtilsLibTest {

    @Test
    public void littleEndianAndQ88FieldsRoundTrip() {
        byte[] buf = new byte[8];
        SpvCodecNative.writeU32LE(buf, 2, 0x12345678);
        assertArrayEquals(new byte[] {0, 0, 0x78, 0x56, 0x34, 0x12, 0, 0}, buf);
        assertEquals(0x12345678, SpvCodecNative.readU32LE(buf, 2));
        SpvCodecNative.writeU16LE(buf, 0, 0xFFFF);
        assertEquals(0xFFFF, SpvCodecNative.readU16LE(buf, 0));
        SpvCodecNative.writeU32LE(buf, 4, -1);
        assertEquals(-1, SpvCodecNative.readU32LE(buf, 4));

        // 0.1 × 256 = 25.6, cut to 25 (SpvProtocol.MIN_Q88_VALUE); −0.5 is 0xFF80.
        SpvCodecNative.writeQ88(buf, 0, 0.1);
        assertArrayEquals(new byte[] {25, 0}, new byte[] {buf[0], buf[1]});
        assertEquals(25 / 256.0, SpvCodecNative.readQ88(buf, 0), 0);
        SpvCodecNative.writeQ88(buf, 0, -0.5);
        assertArrayEquals(new byte[] {(byte) 0x80, (byte) 0xFF}, new byte[] {buf[0], buf[1]});
        for (double gain = -18; gain <= 12; gain += 0.5) {
            SpvCodecNative.writeQ88(buf, 6, gain);
            assertEquals(gain, SpvCodecNative.readQ88(buf, 6), 0);
        }
    }

    @Test
    public void packetCarriesThePayloadLengthInByteThree() {
        byte[] frame = new byte[64];
        frame[0] = 0x4B; frame[1] = 1; frame[2] = 46; frame[4] = 1; frame[5] = 30; frame[6] = 0; frame[7] = 10;
        assertArrayEquals(new byte[] {0x4B, 1, 46, 4, 1, 30, 0, 10}, SpvCodecNative.buildSpvPacket(frame, 8));
        // A query is the three header bytes alone.
        assertArrayEquals(new byte[] {0x4B, -128, 9, 0}, SpvCodecNative.buildSpvPacket(new byte[] {0x4B, -128, 9, 0, 0}, 3));
    }

    /** |H| in dB at f of the five Q4.28 words b0, b1, b2, a1, a2 at 48 kHz. */
    private static double gainDb(byte[] words, double f) {
        double[] c = new double[5];
        for (int k = 0; k < 5; k++) c[k] = SpvCodecNative.readU32LE(words, 4 * k) / (double) (1 << 28);
        double w = 2 * Math.PI * f / 48000;
        double nr = c[0] + c[1] * Math.cos(w) + c[2] * Math.cos(2 * w), ni = -c[1] * Math.sin(w) - c[2] * Math.sin(2 * w);
        double dr = 1 + c[3] * Math.cos(w) + c[4] * Math.cos(2 * w), di = -c[3] * Math.sin(w) - c[4] * Math.sin(2 * w);
        return 10 * Math.log10((nr * nr + ni * ni) / (dr * dr + di * di));
    }

    @Test
    public void bandCoefficientsGiveTheGainAtTheirFrequency() {
        byte[] peak = IIRFilterCalculatorNative.computeIIRFilterNative(1000, 6.0, 1.0, 1);
        assertEquals(20, peak.length);
        assertEquals(6.0, gainDb(peak, 1000), 0.01);
        assertEquals(0.0, gainDb(peak, 20), 0.05);
        byte[] lowShelf = IIRFilterCalculatorNative.computeIIRFilterNative(200, -9.0, 0.707, 0);
        assertEquals(-9.0, gainDb(lowShelf, 20), 0.1);
        assertEquals(0.0, gainDb(lowShelf, 10000), 0.05);
    }

    private static int sample(byte[] pcm, int frame, int channel) {
        return (short) ((pcm[4 * frame + 2 * channel] & 0xFF) | (pcm[4 * frame + 2 * channel + 1] << 8));
    }

    @Test
    public void sineToneAsUtilsHandlerPlaysIt() {
        // 1 kHz at 48 kHz: 48 frames are one period, a peak at frame 12 and a trough at frame 36.
        byte[] pcm = new byte[48 * 4];
        assertEquals(192, AudioGenerationNative.Companion.generateSineWavePcm16Native(1000, 48000, 48, 0.85, 0.25, pcm));
        assertEquals(0, sample(pcm, 0, 0));
        assertEquals(27852, sample(pcm, 12, 0)); // 0.85 × 32767
        assertEquals(8192, sample(pcm, 12, 1)); // 0.25 × 32767
        assertEquals(-27852, sample(pcm, 36, 0));
        // A buffer too small for the frames asked for is filled and no more.
        assertEquals(40, AudioGenerationNative.generateSineWavePcm16Native(1000, 48000, 48, 0.85, 0.25, new byte[40]));
    }

    @Test
    public void aacFrameArithmetic() {
        // 2112 priming samples round up to 3 frames of 1024: 3072 / 44100 s.
        assertEquals(69659L, M4aTrimNative.Companion.computeFrameAlignedArtifactUs(2112, 44100));
        assertEquals(0L, M4aTrimNative.Companion.computeFrameAlignedArtifactUs(2112, 0));
        // 1 s at 48 kHz holds 46.875 frames.
        assertEquals(46L, M4aTrimNative.Companion.computeFrameCapacity(0L, 1_000_000L, 48000));
        assertEquals(0L, M4aTrimNative.Companion.computeFrameCapacity(46439L, 46439L, 44100));
        assertEquals(432345564227567L, M4aTrimNative.Companion.computeFrameCapacity(0L, Long.MAX_VALUE, 48000));
    }
}
