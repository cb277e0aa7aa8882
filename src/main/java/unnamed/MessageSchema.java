package unnamed;

/** The schema a BaseMessage computes its size with. */
public interface MessageSchema {
}
