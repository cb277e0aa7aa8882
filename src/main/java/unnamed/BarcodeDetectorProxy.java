/*
 * Client-side Binder proxy that asks a remote service to create a barcode detector and returns a
 * handle to the detector binder the service sends back.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class BarcodeDetectorProxy extends ProxyBase implements BarcodeDetectorCreator {
    public BarcodeDetectorProxy(IBinder iBinder, String interfaceDescriptor, int transactionCode) {
        super(iBinder, interfaceDescriptor, transactionCode);
    }

    public final RemoteParcelService newBarcodeDetector(BarcodeInput input, BarcodeParcelable parcelable) throws RemoteException {
        Parcel obtainParcel = this.obtainParcel();
        ParcelUtils.writeTo(obtainParcel, input);
        // The 1 marks that a non-null parcelable follows, which AIDL-style readers expect before
        // the parcelable's own fields.
        obtainParcel.writeInt(1);
        parcelable.writeToParcel(obtainParcel, 0);
        Parcel obtainParcel2 = this.transact(obtainParcel, 1);
        IBinder responseBinder = obtainParcel2.readStrongBinder();
        RemoteParcelService responseObject = null;
        // A null reply binder leaves the result null.
        if (responseBinder != null) {
            // If the binder lives in this process, its local interface is used directly; otherwise
            // it is wrapped in a new proxy for the same descriptor.
            IInterface queryLocalInterface = responseBinder.queryLocalInterface("com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector");
            if (queryLocalInterface instanceof RemoteParcelService) {
                responseObject = (RemoteParcelService) queryLocalInterface;
            } else {
                responseObject = new RemoteParcelService(responseBinder, "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector", 3);
            }
        }
        // The reply is recycled only after the binder has been read from it.
        obtainParcel2.recycle();
        return responseObject;
    }
}
