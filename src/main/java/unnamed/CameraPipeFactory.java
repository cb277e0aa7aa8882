/*
 * Builds a camera graph holder from a pipe config: a CameraExecutor and a clock wrapper go into a
 * ServiceContainer, inside a "CameraPipe" trace section that the finally block closes even if
 * construction throws.
 */
package unnamed;

import android.os.Trace;

public abstract class CameraPipeFactory {
    public static final SignalTrigger ZERO = SignalFactory.create(0);

    public static final CameraGraphHolder createCameraPipe(CameraPipeConfig config) {
        ServiceContainer graph;
        try {
            Trace.beginSection("CameraPipe");
            CameraExecutor cameraExecutor = new CameraExecutor(config, 10);
            graph = new ServiceContainer(cameraExecutor, new CameraClock(config.clock));
        } finally {
            Trace.endSection();
        }
        return new CameraGraphHolder(graph);
    }
}
