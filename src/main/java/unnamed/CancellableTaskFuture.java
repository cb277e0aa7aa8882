/*
 * A Future that runs a held InterruptibleTask and, when cancelled with interruption, interrupts
 * the thread that is running it. Both run() and interruptTask() clear the task field afterwards.
 * Once the task has finished or been cancelled, pendingDescription therefore falls back to the
 * base description.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.locks.LockSupport;

public final class CancellableTaskFuture extends BaseFuture implements RunnableFuture, Future {
    public volatile InterruptibleTask task;

    @Override
    public final String pendingDescription() {
        InterruptibleTask currentTask = this.task;
        if (currentTask != null) {
            return TextFormat.concat("task=[", currentTask.toString(), "]");
        }
        return super.pendingDescription();
    }

    @Override
    public final void interruptTask() {
        // Interruption is attempted only when the stored value is a Cancellation with its
        // interrupted flag set. Any other completion just drops the task.
        if ((this.value instanceof Cancellation) && ((Cancellation) this.value).interrupted) {
            InterruptibleTask currentTask = this.task;
            if (currentTask != null) {
                MarkerRunnable parked = InterruptibleTask.PARKED;
                MarkerRunnable done = InterruptibleTask.DONE;
                Runnable runnable = (Runnable) currentTask.get();
                // The task's reference is a Thread only while a runner owns it. Any other value
                // means nothing is running, so there is nothing to interrupt.
                if (runnable instanceof Thread) {
                    Blocker blocker = new Blocker(currentTask);
                    Blocker.setOwner(blocker, Thread.currentThread());
                    // The Blocker, owned by the cancelling thread, is swapped in only if the
                    // runner is still recorded. If the swap fails, the task has already moved on
                    // and no interrupt is sent.
                    if (currentTask.compareAndSet(runnable, blocker)) {
                        try {
                            ((Thread) runnable).interrupt();
                        } finally {
                            // Wake the running thread if it parked while the interrupt was delivered.
                            if (((Runnable) currentTask.getAndSet(done)) == parked) {
                                LockSupport.unpark((Thread) runnable);
                            }
                        }
                    }
                }
            }
        }
        this.task = null;
    }

    @Override // java.lang.Runnable
    public final void run() {
        InterruptibleTask currentTask = this.task;
        if (currentTask != null) {
            currentTask.run();
        }
        // The task is cleared even if it threw, so no reference to it stays behind.
        this.task = null;
    }
}
