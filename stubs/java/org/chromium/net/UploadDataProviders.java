// Stands in for Cronet's UploadDataProviders (org.chromium.net): bodies made from bytes.
package org.chromium.net;

import java.io.IOException;
import java.io.OutputStream;

public final class UploadDataProviders {
    private UploadDataProviders() {
    }

    public static UploadDataProvider create(byte[] data) {
        return new UploadDataProvider() {
            @Override
            public long getLength() {
                return data.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(data);
            }
        };
    }
}
