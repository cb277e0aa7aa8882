package unnamed;

/** A request and its state (ResultHolder). */
public final class RequestHandle {
    public Object state;
}
