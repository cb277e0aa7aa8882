/*
 * Restores and saves a registry's state bundle under one fixed key. performRestore reads the
 * earlier bundle once, before the owner reaches STARTED. performSave merges that restored bundle
 * with each registered provider's current output. The attached and restored flags, restoredState,
 * and the provider map with its lock all live in SavedStateCore.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.Map;
import java.util.Set;

public final class SavedStateController {
    public final SavedStateCore owner;
    public final StateRegistry provider;

    public SavedStateController(SavedStateCore core) {
        this.owner = core;
        this.provider = new StateRegistry(core);
    }

    public final void performRestore(Bundle bundle) {
        SavedStateCore core = this.owner;
        LifecycleOwner lifecycleOwner = core.lifecycleOwner;
        // Attaches on demand, so restore works even if attach was never called.
        if (!core.attached) {
            core.attach();
        }
        // Restoring at STARTED or later only logs an error and leaves state untouched.
        if (lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Logger2.errorWithValue(lifecycleOwner.getLifecycle().getCurrentState(), "performRestore cannot be called when owner is ");
            return;
        }
        if (!core.restored) {
            // A null bundle or a missing key still marks restore as done, with restoredState left
            // null.
            core.restoredState = (bundle == null || !bundle.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")) ? null : BundleUtils.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle);
            core.restored = true;
            return;
        }
        // A second restore is refused with an error.
        Logger2.error("SavedStateRegistry was already restored.");
    }

    public final void performSave(Bundle bundle) {
        SavedStateCore core = this.owner;
        Bundle state = BundleFactory.bundleOf(new KeyValue[0]);
        Bundle restoredState = core.restoredState;
        if (restoredState != null) {
            // Restored entries go in first, so a provider with the same key overwrites them.
            state.putAll(restoredState);
        }
        // The lock guards the provider map while it is iterated.
        synchronized (core.lock) {
            for (Map.Entry entry : (Set<Map.Entry>) core.providers.entrySet()) {
                state.putBundle((String) entry.getKey(), ((StateSaver) entry.getValue()).saveState());
            }
        }
        // The result is empty only when nothing was restored and no provider exists. In that case
        // the key is left off the target bundle.
        if (state.isEmpty()) {
            return;
        }
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", state);
    }
}
