package com.cylevia.moondrop.moondrop_app.native_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** pcmmixer-lib as AudioPcmMixer drives it: gains in dB, a slow random global gain, 16-bit output. */
@RunWith(RobolectricTestRunner.class)
public class PcmMixerLibTest {

    @Test
    public void sourcesAreSummedWithTheirGains() {
        long mixer = PcmMixerNative.create();
        assertNotEquals(0L, mixer);
        PcmMixerNative.init(mixer);
        PcmMixerNative.setNumSources(mixer, 2);
        PcmMixerNative.setSourceGain(mixer, 1, (float) (20 * Math.log10(0.5)));
        PcmMixerNative.setGlobalGain(mixer, 0.5f);
        float[][] left = {{0.5f, -0.2f}, {0.4f, 0.4f}};
        float[][] right = {{0.1f, 0f}, {-0.6f, 1f}};
        float[] outLeft = new float[2], outRight = new float[2];
        PcmMixerNative.process(mixer, left, right, outLeft, outRight, 2);
        assertArrayEquals(new float[] {0.35f, 0f}, outLeft, 1e-6f);
        assertArrayEquals(new float[] {-0.1f, 0.25f}, outRight, 1e-6f);
        PcmMixerNative.release(mixer);
    }

    @Test
    public void randomGainStaysInRangeAndGlides() {
        long mixer = PcmMixerNative.create();
        PcmMixerNative.init(mixer);
        PcmMixerNative.setNumSources(mixer, 1);
        PcmMixerNative.setGlobalRandomGainRange(mixer, 0.05f);
        PcmMixerNative.setGlobalRandomGainSmoothTime(mixer, 1.0f);
        float[][] ones = {new float[1024]};
        java.util.Arrays.fill(ones[0], 1f);
        float[] outLeft = new float[1024], outRight = new float[1024];
        float min = 2, max = 0, previous = 1;
        for (int block = 0; block < 150; block++) { // 3.2 s at 48 kHz
            PcmMixerNative.process(mixer, ones, ones, outLeft, outRight, 1024);
            for (float v : outLeft) {
                min = Math.min(min, v);
                max = Math.max(max, v);
                assertTrue(Math.abs(v - previous) < 1e-5f); // at most 0.1 per 48000 frames
                previous = v;
            }
        }
        assertTrue(min >= 0.95f && max <= 1.05f && max - min > 0.001f);
        PcmMixerNative.release(mixer);
    }

    @Test
    public void writePcm16InterleavesAndClips() {
        byte[] out = new byte[12];
        assertEquals(12, PcmMixerNative.writePcm16(new float[] {1.5f, 0.5f, 0f}, new float[] {-1.5f, -0.25f, 0f}, out, 3));
        // 32767, −32767, 16384 (0.5 × 32767 rounded to even), −8192
        assertArrayEquals(new byte[] {(byte) 0xFF, 0x7F, 0x01, (byte) 0x80, 0x00, 0x40, 0x00, (byte) 0xE0, 0, 0, 0, 0}, out);
        assertEquals(8, PcmMixerNative.writePcm16(new float[3], new float[3], new byte[8], 3));
    }
}
