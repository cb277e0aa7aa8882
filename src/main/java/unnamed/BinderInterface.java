package unnamed;

import android.os.IInterface;

/** A binder interface (BinderHolder). */
public interface BinderInterface extends IInterface {
}
