// Stands in for Cronet's UrlResponseInfo (org.chromium.net): the status and headers of a response,
// and how many bytes of its body have been read so far.
package org.chromium.net;

import java.util.List;
import java.util.Map;

public final class UrlResponseInfo {
    private final int httpStatusCode;
    private final Map<String, List<String>> allHeaders;
    volatile long receivedByteCount;

    UrlResponseInfo(int httpStatusCode, Map<String, List<String>> allHeaders) {
        this.httpStatusCode = httpStatusCode;
        this.allHeaders = allHeaders;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /** Header names as the server sent them, each with its values in the order received. */
    public Map<String, List<String>> getAllHeaders() {
        return allHeaders;
    }

    public long getReceivedByteCount() {
        return receivedByteCount;
    }
}
