package unnamed;

/** The handler of a ChannelState. */
public interface AssEventFormat {
}
