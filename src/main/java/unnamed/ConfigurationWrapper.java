package unnamed;

/**
 * Adds nothing to ConfigurationWrapperBase and passes the configuration type straight through.
 */
public final class ConfigurationWrapper extends ConfigurationWrapperBase {
    public ConfigurationWrapper(ConfigurationType configurationType) {
        super(configurationType);
    }
}
