package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Sets filter settings over the inclusive band range bandStart to bandEnd. Each array holds one
 * entry per band in that range.
 */
public class SetBluetrumBandGainRequest extends Request<Void, Void, Void> {

    /**
     * The first band.
     */
    private final int bandStart;

    /**
     * The last band.
     */
    private final int bandEnd;

    /**
     * Total gain.
     */
    private final double totalGain;

    /**
     * Frequencies.
     */
    private final int freqs[];
    /**
     * Quality factors.
     */
    private final double qs[];

    /**
     * Filter types.
     */
    private final int types[];

    /**
     * Gains.
     */
    private final double gains[];

    /**
     * Constructor to set a single band.
     *
     * @param band      The band.
     * @param totalGain The total gain.
     * @param freq      The frequency.
     * @param q         The q.
     * @param type      The type.
     * @param gain      The gain.
     */
    public SetBluetrumBandGainRequest(final int band,
                                      int totalGain
            , int freq, double q, int type, double gain) {
        // The single band becomes the range band to band. Because totalGain is an int, this
        // resolves to the int-totalGain range constructor, which builds one-element arrays.
        this(band, band, totalGain, freq, q, type, gain);
    }

    /**
     * Constructor.
     *
     * @param bandStart The first band to change.
     * @param bandEnd   The last band to change.
     * @param freqs     The frequencies.
     * @param qs        The qs.
     * @param types     The types.
     * @param gains     The gains.
     */
    public SetBluetrumBandGainRequest(final int bandStart, final int bandEnd,
                                      double totalGain
            , int freqs[], double qs[], int types[], double gains[]) {
        // The arrays are stored as given, not copied, so their contents at run time are sent.
        super(null);
        this.bandStart = bandStart;
        this.bandEnd = bandEnd;
        this.totalGain = totalGain;
        this.gains = gains;
        this.freqs = freqs;
        this.qs = qs;
        this.types = types;
    }

    /**
     * Constructor to set all the bands to the same feq.
     *
     * @param bandStart The first band to change.
     * @param bandEnd   The last band to change.
     * @param freq      The feq.
     * @param q         The q.
     * @param type      The type.
     * @param gain      The gain.
     */
    public SetBluetrumBandGainRequest(final int bandStart, final int bandEnd,
                                      int totalGain
            , int freq, double q, int type, double gain) {
        super(null);
        this.bandStart = bandStart;
        this.bandEnd = bandEnd;
        this.totalGain = totalGain;
        // The range is inclusive, so bands 2 to 5 give 4 entries. A reversed range is clamped to 0
        // and yields empty arrays instead of a NegativeArraySizeException.
        int maxBand = Math.max(bandEnd - bandStart + 1, 0);
        double[] gainVals = new double[maxBand];
        int[] freqVal = new int[maxBand];
        // Each array repeats the same value once per band in the range.
        for (int i = 0; i < maxBand; i++) {
            freqVal[i] = freq;
        }
        this.freqs = freqVal;
        double[] qVals = new double[maxBand];
        for (int i = 0; i < maxBand; i++) {
            qVals[i] = q;
        }
        this.qs = qVals;
        int[] types = new int[maxBand];
        for (int i = 0; i < maxBand; i++) {
            types[i] = type;
        }
        this.types = types;

        for (int i = 0; i < maxBand; i++) {
            gainVals[i] = gain;
        }
        this.gains = gainVals;
    }

    @Override
    public void onEnd() {
        // Do nothing.
    }

    @Override
    public void run(Context context) {
        System.out.println("===>SetBluetrumBandGainRequest " + bandStart + " " +
                bandEnd +" "+ totalGain+" " +  this.freqs + " " + this.qs + " " + this.types + " " + this.gains);
        MusicProcessingPlugin plugin = GaiaClientService.getQtilManager().getMusicProcessingPlugin();
        if (plugin != null) {
            // Passes the range with its per-band arrays. With no plugin, nothing is sent.
            plugin.setBluetrumSetGains(bandStart, bandEnd, totalGain, this.freqs, this.qs, this.types, this.gains);
        }
        // Completes even without a plugin. The error type is Void, so no failure is reported.
        onComplete(null);
    }
}
