/*
 * Binds a FactorySppPlugin's hasSnFrame as the matcher given to transact when setting the SN; the
 * untyped invoke casts its input to byte[] before delegating.
 */
package com.cylevia.moondrop.moondrop_app.native_.factoryspp;

import unnamed.FunctionReference;
import unnamed.UsbContext;

final class SetSnFrameMatcher extends FunctionReference implements UsbContext {
    public SetSnFrameMatcher(Object plugin) {
        super(1, plugin, FactorySppPlugin.class, "hasSnFrame", "hasSnFrame([B)Z", 0);
    }

    public final Boolean invoke(byte[] frame) {
        return ((FactorySppPlugin) this.receiver).hasSnFrame(frame);
    }

    @Override
    public Object invoke(Object frame) {
        return invoke((byte[]) frame);
    }
}
