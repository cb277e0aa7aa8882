package unnamed;

/** The callback holder of a ChannelState. */
public interface CallbackHolder {
}
