/*
 * Runnable that asks its owner to resolve a task and appends the result to the owner's results
 * list. A null result adds nothing, and both kind values follow the same steps.
 */
package unnamed;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final TaskOwner owner;
    public final TaskSource task;

    public DeferredTask(
                        final TaskOwner owner,
                        final TaskSource task,
                        final int kind
                       ) {
        this.kind  = kind;
        this.owner = owner;
        this.task  = task;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            final DeferredResult result = owner.resolve(task);
            if (result != null) {
                owner.results.add(result); // add result
            }
        } else {
            final DeferredResult result = owner.resolve(task);
            if (result != null) {
                owner.results.add(result); // add result
            }
        }
    }
}
