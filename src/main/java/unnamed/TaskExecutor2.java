/*
 * Executor that builds results straight from the request and delivers each one by submitting it as
 * a task, with the executor from Executors2.main; stopping does nothing.
 */
package unnamed;

public final class TaskExecutor2 extends BaseExecutor {
    @Override
    public final Result createResult(Request request) {
        return request.build();
    }

    @Override
    public final void deliver(Result result) {
        Tasks.submit(toTask(result), new CameraExecutor(result, 27), Executors2.main());
    }

    @Override
    public final void onStop() {
    }
}
