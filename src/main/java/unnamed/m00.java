package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.handlers.WNOtaHandler;

/** The progress callback that WNOtaHandler gives WNOtaManager, a lambda of the given arity. */
public final class m00 extends kotlin.jvm.internal.Lambda<kl3> implements rb1 {
    private final WNOtaHandler handler;

    public m00(WNOtaHandler handler, int arity) {
        super(arity);
        this.handler = handler;
    }

    @Override
    public kl3 a(int progress, int state, String errorDescription) {
        return WNOtaHandler.a(handler, progress, state, errorDescription);
    }
}
