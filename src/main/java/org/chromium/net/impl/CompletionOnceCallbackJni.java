/*
 * Connects the callback's run call to a static native entry point. get returns the test override
 * kept in the shared static holder when one is set, and a fresh bridge otherwise.
 */
package org.chromium.net.impl;

import internal.J.N;

import unnamed.OverrideHolder;

class CompletionOnceCallbackJni implements CompletionOnceCallback.Natives {
    private static OverrideHolder sOverride;

    public CompletionOnceCallbackJni() {}

    public static CompletionOnceCallback.Natives get() {
        OverrideHolder overrideHolder = sOverride;
        if (overrideHolder != null) {
            Object override = overrideHolder.value;
            if (override != null) {
                return (CompletionOnceCallback.Natives) override;
            }
        }
        return new CompletionOnceCallbackJni();
    }

    @Override // org.chromium.net.impl.CompletionOnceCallback.Natives
    public void run(long callbackPtr, int resultCode) {
        N.MGR2x4WJ(callbackPtr, resultCode);
    }

    /**
     * Creates the holder lazily on first use. Passing null clears the override, so later get calls
     * go back to building a new bridge.
     */
    public static void setInstanceForTesting(CompletionOnceCallback.Natives instance) {
        if (sOverride == null) {
            sOverride = OverrideHolder.create();
        }
        OverrideHolder overrideHolder = sOverride;
        overrideHolder.value = instance;
    }
}
