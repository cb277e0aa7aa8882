package unnamed;

import android.os.IBinder;

/** A proxy over a remote binder: the binder, its interface descriptor and the transaction code. */
public abstract class ProxyBase {
    public final IBinder target;
    public final String descriptor;
    public final int transactionCode;

    public ProxyBase(IBinder target, String descriptor, int transactionCode) {
        this.target = target;
        this.descriptor = descriptor;
        this.transactionCode = transactionCode;
    }
}
