package unnamed;

/** The editing state of a text input (TextInputApi). */
public interface EditingState {
}
