/*
 * Carries a prepared equaliser byte buffer plus per-band filter values and, when run, sends the
 * bytes to the music processing plugin before passing the filter values to setAirohaPeqStorage.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Request to set the Airoha PEQ.
 */
public class SetAirohaPeqRequest extends Request<Void, Void, Void> {

    /**
     * EQ band.
     */
    private final int band;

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
     * set eq data
     */
    private final byte[] bytesLE;

    public SetAirohaPeqRequest(RequestListener<Void, Void, Void> listener,
                               int band,
                               double totalGain
            , int[] freqs, double[] qs, int[] types, double[] gains, byte[] bytesLE) {
        super(listener);
        this.band = band;
        this.totalGain = totalGain;
        // The arrays are kept by reference, not copied, so changes the caller makes before run
        // reaches the plugin are seen by the plugin.
        this.freqs = freqs;
        this.qs = qs;
        this.types = types;
        this.gains = gains;
        this.bytesLE = bytesLE;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        MusicProcessingPlugin plugin = GaiaClientService.getQtilManager().getMusicProcessingPlugin();
        if (plugin != null) {
            // The raw bytes go first, then the separate filter values; both calls are skipped
            // together when the manager has no music processing plugin.
            plugin.setAirohaPeq(bytesLE);
            // The band is passed minus one, so band 3 arrives as 2 and band 0 as -1.
            plugin.setAirohaPeqStorage(0, this.band - 1, this.totalGain, this.freqs, this.qs, this.types, this.gains);
        }
        // Completion is reported in every case, including when the plugin is missing.
        onComplete(null);
    }
}
