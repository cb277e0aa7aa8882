package unnamed;

/** Base type of a command channel (CommandChannel). */
public interface ChannelBase {
}
