package unnamed;

/** A text input client (TextInputApi). */
public interface TextInputClient {
}
