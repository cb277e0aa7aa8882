package unnamed;

/**
 * Subclasses supply size calculation and serialization. writeTo may throw MessageWriteException.
 */
public abstract class BaseMessage {
    protected int memoizedHashCode = 0;

    public abstract int computeSize(MessageSchema schema);

    public abstract void writeTo(MessageOutput output) throws MessageWriteException;
}
