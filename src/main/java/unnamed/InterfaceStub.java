/*
 * Base for a Binder service: it registers itself as the local interface for its descriptor and
 * routes each transaction to the subclass's handleTransaction, after either a descriptor check or
 * a chance for framework handling.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface{
    public InterfaceStub(final String s) {
        this.attachInterface((IInterface)this, s);
    }

    @Override
    public IBinder asBinder() {
        return (IBinder)this;
    }

    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        // Codes above the user range are offered to the framework first
        if (n > 16777215) {
            // Framework codes that super does not handle still fall through to handleTransaction.
            if (super.onTransact(n, parcel, parcel2, n2)) {
                return true;
            }
        } else {
            // For ordinary codes, the caller's interface token must match this descriptor, or
            // enforceInterface throws before handleTransaction runs.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        return handleTransaction(n, parcel, parcel2, n2);
    }

    public abstract boolean handleTransaction(int n, Parcel parcel, Parcel parcel2, int n2);
}
