/*
 * Wraps FactorySppProtocol.matchesMicResponse as a one-argument function that transact uses to
 * test buffered bytes for a complete microphone reply; the untyped invoke casts to byte[] and
 * delegates.
 */
package com.cylevia.moondrop.moondrop_app.native_.factoryspp;

import unnamed.FunctionReference;
import unnamed.UsbContext;

final class MicResponseMatcher extends FunctionReference implements UsbContext {
    public MicResponseMatcher(Object protocol) {
        super(1, protocol, FactorySppProtocol.class, "matchesMicResponse", "matchesMicResponse([B)Z", 0);
    }

    public final Boolean invoke(byte[] frame) {
        return ((FactorySppProtocol) this.receiver).matchesMicResponse(frame);
    }

    @Override
    public Object invoke(Object frame) {
        return invoke((byte[]) frame);
    }
}
