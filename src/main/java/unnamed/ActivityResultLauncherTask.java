/*
 * Registers a result launcher when run. The stored activity supplies a fresh result key, the
 * contract factory yields an ActivityLauncher, and the launcher it returns is placed in resultRef
 * so whoever holds the shared reference can read it after run completes.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ActivityResultLauncherTask extends Action {
    public final androidx.fragment.app.o activity;
    public final LauncherFactory contract;
    public final AtomicReference resultRef;
    public final ResultCallback3 callback;
    public final LaunchOptions options;

    public ActivityResultLauncherTask(androidx.fragment.app.o activity, LauncherFactory contract, AtomicReference resultRef, ResultCallback3 callback, LaunchOptions options) {
        this.activity = activity;
        this.contract = contract;
        this.resultRef = resultRef;
        this.callback = callback;
        this.options = options;
    }

    @Override
    public final void run() {
        androidx.fragment.app.o fragment = this.activity;
        String key = fragment.generateActivityResultKey();
        // The factory is called with null and its product is cast to ActivityLauncher; launch
        // takes the new key, the activity, the callback and the options together.
        ResultLauncher launcher = ((ActivityLauncher) contract.create(null)).launch(key, fragment, this.callback, this.options);
        this.resultRef.set(launcher);
    }
}
