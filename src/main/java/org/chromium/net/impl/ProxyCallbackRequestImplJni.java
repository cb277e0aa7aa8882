/*
 * Forwards a proxy callback request's proceed and cancel calls, identified by a native pointer, to
 * static native entry points. get returns the test override kept in the shared static holder if it
 * is non-null, and a new bridge otherwise. Callers should fetch the bridge through get so that an
 * installed override takes effect.
 */
package org.chromium.net.impl;

import internal.J.N;

import unnamed.OverrideHolder;

class ProxyCallbackRequestImplJni implements ProxyCallbackRequestImpl.Natives {
    private static OverrideHolder sOverride;

    public ProxyCallbackRequestImplJni() {}

    public static ProxyCallbackRequestImpl.Natives get() {
        OverrideHolder overrideHolder = sOverride;
        if (overrideHolder != null) {
            Object override = overrideHolder.value;
            if (override != null) {
                return (ProxyCallbackRequestImpl.Natives) override;
            }
        }
        return new ProxyCallbackRequestImplJni();
    }

    @Override // org.chromium.net.impl.ProxyCallbackRequestImpl.Natives
    public boolean proceed(long callbackRequestPtr, String[] newProxyChain) {
        return N.ML1ZNMN3(callbackRequestPtr, newProxyChain);
    }

    @Override // org.chromium.net.impl.ProxyCallbackRequestImpl.Natives
    public void cancel(long callbackRequestPtr) {
        N.MLpcvWs2(callbackRequestPtr);
    }

    /**
     * The override applies to every later get call until it is replaced or reset with null.
     */
    public static void setInstanceForTesting(ProxyCallbackRequestImpl.Natives instance) {
        if (sOverride == null) {
            sOverride = OverrideHolder.create();
        }
        OverrideHolder overrideHolder = sOverride;
        overrideHolder.value = instance;
    }
}
