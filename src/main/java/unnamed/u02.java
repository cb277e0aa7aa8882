package unnamed;

/** Base of ConfigurationWrapper: holds the configuration type. */
public abstract class u02 {
    public final ConfigurationType configurationType;

    public u02(ConfigurationType configurationType) {
        this.configurationType = configurationType;
    }
}
