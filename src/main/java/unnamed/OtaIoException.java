package unnamed;

import java.io.IOException;

/**
 * Wraps the IOException behind a failed OTA step, together with its flag and action.
 */
public final class OtaIoException extends OtaException {
    public OtaIoException(int flag, IOException cause, String action) {
        super(flag, cause, action);
    }
}
