package unnamed;

/** The configuration of a device link (DeviceLinkPair). */
public interface LinkConfig {
}
