package unnamed;

/** A configuration type (ConfigurationWrapper). */
public interface ConfigurationType {
}
