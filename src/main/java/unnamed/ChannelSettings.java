package unnamed;

/** The channel settings of a BridgeBase. */
public interface ChannelSettings {
}
