package unnamed;

/** The result of a resolved task (DeferredTask). */
public interface DeferredResult {
}
