/*
 * Implements the generated diagnostics API by passing each of its three calls straight to the
 * injected PlatformDiagnostics and returning the result unchanged. The messages returned are built
 * entirely by that object.
 */
package com.cylevia.moondrop.moondrop_app.native_;

import com.cylevia.moondrop.moondrop_app.native_.generated.DeviceRuntimeInfoMessage;
import com.cylevia.moondrop.moondrop_app.native_.generated.PlatformDiagnosticsApi;
import com.cylevia.moondrop.moondrop_app.native_.generated.RendererInfoMessage;

/**
 * Diagnostics host API implementation.
 */
public final class PlatformDiagnosticsHostApi implements PlatformDiagnosticsApi {

    /**
     * Set once in the constructor without a null check, so a null argument fails only when a
     * method is called.
     */
    private final PlatformDiagnostics diagnostics;

    public PlatformDiagnosticsHostApi(PlatformDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    @Override
    public RendererInfoMessage getRendererInfo() {
        return diagnostics.rendererInfoMessage();
    }

    @Override
    public DeviceRuntimeInfoMessage getDeviceRuntimeInfo() {
        return diagnostics.deviceRuntimeInfoMessage();
    }

    @Override
    public boolean getIsWindowEnabled() {
        return diagnostics.isWindowEnabled();
    }

}
