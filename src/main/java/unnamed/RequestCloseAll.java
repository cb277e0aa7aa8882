/*
 * A request that has no fields of its own to compare; each instance creates its own new
 * CloseHandler.
 */
package unnamed;

public final class RequestCloseAll extends Equatable {
    public final CloseHandler closeHandler;

    public RequestCloseAll() {
        super();
        this.closeHandler = new CloseHandler();
    }

    @Override
    public final String toString() {
        return "RequestCloseAll";
    }
}
