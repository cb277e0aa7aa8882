package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.handlers.WNOtaHandler;

import kotlin.Unit;

/** The progress callback that WNOtaHandler gives WNOtaManager, a lambda of the given arity. */
public final class m00 extends kotlin.jvm.internal.Lambda<Unit> implements WnOtaProgressCallback {
    private final WNOtaHandler handler;

    public m00(WNOtaHandler handler, int arity) {
        super(arity);
        this.handler = handler;
    }

    @Override
    public Unit onProgress(int progress, int state, String errorDescription) {
        return WNOtaHandler.a(handler, progress, state, errorDescription);
    }
}
