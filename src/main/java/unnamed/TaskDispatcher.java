/*
 * Queues tasks in a thread-safe queue and hands work to an executor; the running flag starts
 * false.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskDispatcher implements MessageCodec2 {

    public final ExecutorService executor;

    public final ConcurrentLinkedQueue queue;

    public final AtomicBoolean running;

    public TaskDispatcher(ExecutorService executorService) {
        this.executor = executorService;
        this.queue = new ConcurrentLinkedQueue();
        this.running = new AtomicBoolean(false);
    }

    @Override
    public final void enqueue(Task2 task) {
        this.queue.add(task);
        // Each enqueue submits one DispatchRunnable3, built with code 24, so the executor receives
        // one submission per task.
        this.executor.execute(new DispatchRunnable3(this, 24));
    }
}
