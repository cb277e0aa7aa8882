package unnamed;

/** The handler of a device link (DeviceLinkPair). */
public interface LinkHandler {
}
