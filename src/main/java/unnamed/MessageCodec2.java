package unnamed;

/** The task queue a channel handler runs on (HandlerBinding). */
public interface MessageCodec2 {
}
