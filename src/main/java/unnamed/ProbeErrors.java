package unnamed;

import java.io.IOException;

/** A failed step of the AB USB OTA probe: throws IOException, which getOtaInfo passes on. */
public final class ProbeErrors {
    private ProbeErrors() {
    }

    public static void fail(String message) throws IOException {
        throw new IOException(message);
    }
}
