package unnamed;

/** A remote configuration setting: its namespace and key (SessionSamplingSetting). */
public abstract class ConfigSetting {
    public abstract String getConfigNamespace();

    public abstract String getConfigKey();
}
