package unnamed;

/** Closes what a RequestCloseAll asks to close. */
public final class CloseHandler {
}
