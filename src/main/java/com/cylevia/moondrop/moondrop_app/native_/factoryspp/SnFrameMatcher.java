/*
 * Binds a plugin's hasSnFrame as the matcher for getSn's transact, so a read ends only once the
 * buffer holds a complete, parseable SN frame.
 */
package com.cylevia.moondrop.moondrop_app.native_.factoryspp;

import unnamed.FunctionReference;
import unnamed.UsbContext;

final class SnFrameMatcher extends FunctionReference implements UsbContext {
    public SnFrameMatcher(Object plugin) {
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
