// Stands in for Cronet's CronetException (org.chromium.net): why a request failed.
package org.chromium.net;

import java.io.IOException;

public class CronetException extends IOException {
    public CronetException(String message, Throwable cause) {
        super(message, cause);
    }
}
