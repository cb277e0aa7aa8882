/*
 * Reports an unpaired surrogate with its index and the string length.
 */
package unnamed;

public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        super(StringUtil.buildMessage("Unpaired surrogate at index ", index, " of ", length, ""));
    }
}
