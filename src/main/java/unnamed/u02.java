package unnamed;

/** Base of ConfigurationWrapper: holds the configuration type. */
public abstract class u02 {
    public final a12 configurationType;

    public u02(a12 configurationType) {
        this.configurationType = configurationType;
    }
}
