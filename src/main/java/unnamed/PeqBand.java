package unnamed;

/** One PEQ band as read back from the SPV dongle. */
public final class PeqBand {
    public final int freq;
    public final double gain;
    public final double q;
    public final int filterType;

    public PeqBand(int freq, double gain, double q, int filterType) {
        this.freq = freq;
        this.gain = gain;
        this.q = q;
        this.filterType = filterType;
    }
}
