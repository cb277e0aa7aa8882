/*
 * Hands out the camera controller and the graph processor from this holder's service container,
 * and opens camera graph sessions on the container's root. Each instance takes its id from a
 * shared counter, and toString uses that id as its name. Both getters check the closed flag and
 * read their provider while holding the same lock. Opening a session wraps the config and listener
 * in a session task, builds a graph session on the root container and returns its result inside a
 * trace section named after the camera id.
 */
package unnamed;

import android.os.Trace;

public final class CameraGraphHolder {

    public final ServiceContainer container;
    public final int id;
    public final Object lock;
    public boolean closed;

    public CameraGraphHolder(ServiceContainer container) {
        this.container = container;
        SignalTrigger trigger = CameraPipeFactory.ZERO;
        // The getClass call only forces a null check on the trigger before the counter is used.
        trigger.getClass();
        this.id = SignalTrigger.idCounter.incrementAndGet(trigger);
        this.lock = new Object();
    }

    public final CameraController getCameraController() {
        synchronized (this.lock) {
            if (this.closed) {
                // Once closed is set, every getter throws instead of reaching the providers.
                throw new IllegalStateException("Check failed.");
            }


            return (CameraController) container.sensorProvider.get();
        }
    }

    @Override
    public final String toString() {
        return "CameraPipe-" + this.id;
    }

    public final CameraGraph openCameraSession(GraphConfig config, GraphListener listener) {
        String section = "CXCP#CameraGraph-" + CameraId.format(config.cameraId);
        try {
            // The section is ended in finally, so it is closed even if building the session or
            // reading its result throws.
            Trace.beginSection(section);
            ServiceContainer root = container.root;

            GraphSessionTask task = new GraphSessionTask(23, config, listener);
            GraphSession session = new GraphSession(root, task);
            return (CameraGraph) session.result.get();
        } finally {
            Trace.endSection();
        }
    }

    public final GraphProcessor getGraphProcessor() {
        synchronized (this.lock) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }

            return (GraphProcessor) this.container.stateProvider.get();
        }

    }
}
