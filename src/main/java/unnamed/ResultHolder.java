/*
 * Pairs a request handle with a completion Runnable and exposes the handle's status code.
 */
package unnamed;

public final class ResultHolder {
    public final Runnable onDone;
    public final RequestHandle request;

    public ResultHolder(RequestHandle request, Runnable onDone) {
        this.request = request;
        this.onDone = onDone;
    }

    public final Integer getStatusCode() {
        RequestHandle handle = this.request;
        // Returns null when there is no request. Otherwise the state is cast to RequestStatus,
        // which throws for any other type.
        if (handle != null) {
            return Integer.valueOf(((RequestStatus) handle.state).code);
        }
        return null;
    }
}
