/*
 * Closes a resource and, while another throwable is in flight, keeps that throwable primary.
 */
package unnamed;

import java.io.Closeable;

public abstract class CloseUtils {
    public static final void closeQuietly(Closeable $this$closeQuietly, Throwable cause) {
        try {
            if ($this$closeQuietly != null) {
                // With no cause, a failure from close propagates as is.
                if (cause == null) {
                    $this$closeQuietly.close();
                } else {
                    try {
                        $this$closeQuietly.close();
                    } catch (Throwable e) {
                        // With a cause, a failure from close is attached to the cause as a
                        // suppressed exception instead of replacing it.
                        ThrowableUtils.addSuppressed(cause, e);
                    }
                }
            }
        } catch (Throwable caughtException) {
            throw rethrow(caughtException);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this is an unchecked cast and the original throwable is thrown
        // unchanged.
        throw (T) thrown;
    }

}
