// Stands in for the GAIA client SDK's upgrade repository options (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.upgrade;

/**
 * How an upgrade is run: whether the default chunk size is used, else the size asked for, and
 * four switches kept as given (this client's engine has no use for them).
 */
public final class UpgradeOptions {
    private final boolean useDefaultSize;
    private final int chunkSize;
    private final boolean[] switches;

    public UpgradeOptions(boolean useDefaultSize, int chunkSize, boolean first, boolean second, boolean third, boolean fourth) {
        this.useDefaultSize = useDefaultSize;
        this.chunkSize = chunkSize;
        this.switches = new boolean[]{first, second, third, fourth};
    }

    /** The chunk size to use; 0 for the engine's default. */
    public int getChunkSize() {
        return useDefaultSize ? 0 : chunkSize;
    }
}
