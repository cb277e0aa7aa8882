/*
 * Passes a binder target, class name and transaction code to ProxyBase unchanged.
 */
package unnamed;

import android.os.IBinder;

public final class BinderSession extends ProxyBase {
    public BinderSession(IBinder target, String className, int transactionCode) {
        super(target, className, transactionCode);
    }
}
