/*
 * Pending surface backed either by a ready Surface or by a SurfaceProviderRequest, with kind
 * recording which one.
 */
package unnamed;

import android.util.Size;
import android.view.Surface;

public final class SurfaceOutput extends PendingSurface {

    // 0 when source is a Surface, otherwise a SurfaceProviderRequest
    public final int kind;
    public final Object source;

    public SurfaceOutput(SurfaceProviderRequest surfaceRequest,
                         Size size) {
        // A request-backed output always uses format 34 and has kind 1.
        super(34, size);
        kind = 1;
        source = surfaceRequest;
    }

    public SurfaceOutput(Surface surface, Size size, int format) {
        super(format, size);
        kind = 0;
        this.source = surface;
    }

    @Override
    public final PendingResult getSurfaceFuture() {
        // Kind 0 wraps the Surface in an already completed future. Otherwise the request's own
        // surfaceFuture is returned.
        return kind == 0 ?
                FutureUtil.immediate((Surface) source) : ((SurfaceProviderRequest) source).surfaceFuture;
    }
}
