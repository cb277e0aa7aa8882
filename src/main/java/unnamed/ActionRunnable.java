package unnamed;

/**
 * Only kind 0 executes the task. Every other kind, including unknown values, is a no-op.
 */
public final class ActionRunnable implements Runnable {

    public final int kind;

    public final Task task;

    public ActionRunnable(Task task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.task.execute();
                break;
            case 1:
                // Nothing to run for this kind.
                break;
            default:
                // Nothing to run for this kind.
                break;
        }
    }
}
