package unnamed;

/** One sampling rate's PEQ block: the rate code, the coefficient count and the coefficients. */
public final class RateCoefParam {
    public byte[] rateBytes = new byte[0];
    public byte[] countBytes = new byte[0];
    public byte[] coefBytes = new byte[0];
}
