package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** autoeq-lib as UtilsHandler and FlutterGraphView use it: curves on the 768-point grid, PEQ responses, AutoEQ. */
@RunWith(RobolectricTestRunner.class)
public class AutoEqLibTest {

    private static double[] curve(AutoEqLib lib, String text) throws Exception {
        File file = File.createTempFile("curve", ".csv");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        lib.createDataInstance();
        assertTrue(lib.loadFromFile(file.getPath()));
        lib.generateTargetFrequencies(20.0, 20000.0, 768);
        lib.generateInterpolatedData();
        file.delete();
        return lib.normalizeSPLValues(0, 500.0);
    }

    @Test
    public void curvesAreInterpolatedOnTheLogGridAndNormalisedAt500Hz() throws Exception {
        AutoEqLib measured = new AutoEqLib(), target = new AutoEqLib();
        double[] grid = measured.generateTargetFrequencies(20.0, 20000.0, 768);
        assertEquals(768, grid.length);
        assertEquals(20000.0, grid[767], 1e-6);
        assertEquals(Math.pow(10, Math.log10(20) + 100 * 3.0 / 767), grid[100], 1e-9);

        double[] m = curve(measured, "frequency,raw\n20,80\n500,90\n20000,70\n");
        double[] t = curve(target, "20\t60\n20000\t60\n");
        assertEquals(768, m.length);
        assertEquals(-10.0, m[0], 1e-9);
        assertEquals(-20.0, m[767], 1e-9);
        int i = 500; // between 500 Hz and 20 kHz the curve is linear in log frequency
        assertEquals(-20.0 * Math.log(grid[i] / 500) / Math.log(40), m[i], 1e-9);
        assertEquals(0.0, t[i], 0); // the second object keeps its own curve
        assertEquals(-10.0, measured.normalizeSPLValues(0, 500.0)[0], 1e-9);
        assertFalse(measured.loadFromFile(new File(System.getProperty("java.io.tmpdir"), "no-such-curve.csv").getPath()));
    }

    @Test
    public void peqResponseAndItsPregain() {
        AutoEqLib lib = new AutoEqLib();
        lib.createDataInstance();
        double[] at = {20.0, 1000.0};
        double[] fr = lib.calculatePeqFr(48000.0, at, new double[] {1000}, new double[] {6}, new double[] {1}, new int[] {0});
        assertEquals(0.0, fr[0], 0.01);
        assertEquals(6.0, fr[1], 1e-9);
        assertEquals(-6.0, lib.calculatePeqPregain(fr), 1e-9);
        assertEquals(0.0, lib.calculatePeqPregain(new double[] {-3, -1}), 0);
    }

    @Test
    public void autoEqFindsTheFiltersThatMakeTheTarget() {
        AutoEqLib lib = new AutoEqLib();
        double[] grid = lib.generateTargetFrequencies(20.0, 20000.0, 768);
        double[] target = lib.calculatePeqFr(48000.0, grid, new double[] {200, 3000}, new double[] {-4, 5}, new double[] {1, 2}, new int[] {0, 0});
        Filter[] filters = lib.autoEQ(grid, new double[768], target, 48000.0, 2, 20.0, 8000.0, 0.5, 6.0, -12.0, 12.0, 12);
        assertEquals(2, filters.length);
        assertEquals(200, filters[0].getFreq(), 4);
        assertEquals(3000, filters[1].getFreq(), 30);
        double[] fit = lib.calculatePeqFr(48000.0, grid,
                new double[] {filters[0].getFreq(), filters[1].getFreq()}, new double[] {filters[0].getGain(), filters[1].getGain()},
                new double[] {filters[0].getQ(), filters[1].getQ()}, new int[] {filters[0].getType(), filters[1].getType()});
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] <= 8000) assertEquals(target[i], fit[i], 0.1);
        }
        assertEquals(-5.0, lib.calculatePregain(48000, grid, filters), 0.1);
    }
}
