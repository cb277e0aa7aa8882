package unnamed;

/** A failed BaseMessage write. */
public class MessageWriteException extends java.io.IOException {
}
