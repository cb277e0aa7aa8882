package unnamed;

/** The output a BaseMessage writes to. */
public interface MessageOutput {
}
