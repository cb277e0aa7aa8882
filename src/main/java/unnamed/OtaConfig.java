package unnamed;

/**
 * Settings of one Jieli OTA session. preferredTransport: 0 GATT, 1 SPP. timeoutMs: how long a
 * command waits for the device's reply. useReconnect: the app connects again to a device that
 * restarts in its upgrade loader; otherwise the manager does, after intervalMs.
 */
public final class OtaConfig {
    public int preferredTransport;
    public int timeoutMs;
    public int intervalMs;
    public boolean useReconnect;
    public String firmwareFilePath;

    public static OtaConfig createDefault() {
        OtaConfig config = new OtaConfig();
        config.preferredTransport = 0;
        config.timeoutMs = 3000;
        config.intervalMs = 1000;
        config.useReconnect = false;
        config.firmwareFilePath = "";
        return config;
    }

    @Override
    public String toString() {
        return "OtaConfig{preferredTransport=" + preferredTransport + ", timeoutMs=" + timeoutMs + ", intervalMs=" + intervalMs
                + ", useReconnect=" + useReconnect + ", firmwareFilePath='" + firmwareFilePath + "'}";
    }
}
