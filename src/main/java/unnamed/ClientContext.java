package unnamed;

/** The client a BridgeBase serves. */
public interface ClientContext {
}
