package unnamed;

/** The state of a request: its status code (ResultHolder). */
public final class RequestStatus {
    public int code;
}
