// Stands in for Cronet's UploadDataProvider (org.chromium.net): the body a request sends, which
// the request writes out on the executor given with it.
package org.chromium.net;

import java.io.IOException;
import java.io.OutputStream;

public abstract class UploadDataProvider {
    public abstract long getLength();

    public abstract void writeTo(OutputStream out) throws IOException;
}
