package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.handlers.WNOtaHandler;

import kotlin.Unit;

/** The progress callback that WNOtaHandler gives WNOtaManager, a lambda of the given arity. */
public final class WnOtaHandlerProgressCallback extends kotlin.jvm.internal.Lambda<Unit> implements WnOtaProgressCallback {
    private final WNOtaHandler handler;

    public WnOtaHandlerProgressCallback(WNOtaHandler handler, int arity) {
        super(arity);
        this.handler = handler;
    }

    @Override
    public Unit onProgress(int progress, int state, String errorDescription) {
        return WNOtaHandler.onOtaProgress(handler, progress, state, errorDescription);
    }
}
