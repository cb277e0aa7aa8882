package unnamed;

/**
 * Plain mutable holder; all three fields start at zero.
 */
public final class FloatParams {

    public int mode;
    public int kind;
    public float gain;

    public FloatParams() {
    }
}
