/*
 * Dispatches binder transactions by code to the abstract RemoteDelegate operations. Codes 1 and 2
 * call initialize and release. Codes 3 and 4 read a wrapped binder plus typed parameters and reply
 * with the processed results as a typed list. Code 5 passes a configuration. Any other code
 * returns false, leaving the transaction unhandled.
 */
package unnamed;

import android.os.Parcel;

import java.util.List;

public abstract class AbstractDelegateStub extends InterfaceStub
        implements RemoteDelegate {
    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Every handled case writes writeNoException before any result, so the reply always starts
        // with the status and then carries the payload. Returning true marks the transaction as
        // consumed.
        switch (code) {
            case 1:
                initialize();
                reply.writeNoException();
                break;
            case 2:
                release();
                reply.writeNoException();
                break;
            case 3:
                WrappedObject wrapped = BarcodeInput.asInterface(data.readStrongBinder());
                InputParams inputParams = (InputParams) ParcelCodec.readTyped(data, InputParams.CREATOR);
                // finishRead runs after all arguments are read and before the delegate method is
                // called. The arguments are read in the order the caller wrote them: binder,
                // InputParams, then ExtraParams in case 4.
                ParcelCodec.finishRead(data);
                List results = process(wrapped, inputParams);
                reply.writeNoException();
                reply.writeTypedList(results);
                break;
            case 4:
                WrappedObject wrappedTarget = BarcodeInput.asInterface(data.readStrongBinder());
                InputParams params = (InputParams) ParcelCodec.readTyped(data, InputParams.CREATOR);
                ExtraParams extraParams = (ExtraParams) ParcelCodec.readTyped(data, ExtraParams.CREATOR);
                ParcelCodec.finishRead(data);
                List extendedResults = processWithExtras(wrappedTarget, params, extraParams);
                reply.writeNoException();
                reply.writeTypedList(extendedResults);
                break;
            case 5:
                ConfigParams configParams = (ConfigParams) ParcelCodec.readTyped(data, ConfigParams.CREATOR);
                ParcelCodec.finishRead(data);
                configure(configParams);
                reply.writeNoException();
                break;
            default:
                // Unknown codes skip the final return true.
                return false;
        }
        return true;
    }

    public AbstractDelegateStub(String interfaceDescriptor) {
        super(interfaceDescriptor);
    }
}
