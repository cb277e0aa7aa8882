/*
 * Abstract Binder base for stubs, with a zero flags constant.
 */
package unnamed;

import android.os.Binder;

public abstract class BinderStub
        extends Binder
        implements StubInterface {
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }
}
