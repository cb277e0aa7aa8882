package unnamed;

/**
 * Adds nothing to u02 and passes the configuration type straight through.
 */
public final class ConfigurationWrapper extends u02 {
    public ConfigurationWrapper(ConfigurationType configurationType) {
        super(configurationType);
    }
}
