// Stands in for the GAIA client SDK's upgrade repository options (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.upgrade;

/**
 * How an upgrade is run: whether the default chunk size is used, else the size asked for. The
 * four switches after them are not used by this client's engine.
 */
public final class UpgradeOptions {
    private final boolean useDefaultSize;
    private final int chunkSize;

    public UpgradeOptions(boolean useDefaultSize, int chunkSize, boolean first, boolean second, boolean third, boolean fourth) {
        this.useDefaultSize = useDefaultSize;
        this.chunkSize = chunkSize;
    }

    /** The chunk size to use; 0 for the engine's default. */
    public int getChunkSize() {
        return useDefaultSize ? 0 : chunkSize;
    }
}
