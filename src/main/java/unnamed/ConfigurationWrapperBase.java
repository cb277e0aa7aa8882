package unnamed;

/** Base of ConfigurationWrapper: holds the configuration type. */
public abstract class ConfigurationWrapperBase {
    public final ConfigurationType configurationType;

    public ConfigurationWrapperBase(ConfigurationType configurationType) {
        this.configurationType = configurationType;
    }
}
