package unnamed;

/** How one side's stages run: its role, retries, mode and the delay between packets. */
public final class DeviceStageConfig {
    public final DeviceRole2 type;
    public int retries;
    public StageMode mode = StageMode.Active;
    public int delayMs;
    public int blockSize = 4096;
    public int offset;

    /** 1 makes the agent's config, 0 the partner's. */
    public DeviceStageConfig(int agent) {
        this.type = agent == 1 ? DeviceRole2.AGENT : DeviceRole2.PARTNER;
    }
}
