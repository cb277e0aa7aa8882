/*
 * Adapts a Chromium support-library script handler to BoundaryHandle, so that release removes the
 * wrapped handler.
 */
package unnamed;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

public final class ScriptHandlerWrapper implements BoundaryHandle {
    public final ScriptHandlerBoundaryInterface handler;

    public ScriptHandlerWrapper(ScriptHandlerBoundaryInterface handler) {
        this.handler = handler;
    }

    @Override
    public final void release() {
        this.handler.remove();
    }
}
