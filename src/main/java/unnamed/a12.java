package unnamed;

/** A configuration type (ConfigurationWrapper). */
public interface a12 {
}
