/*
 * Binder proxy whose queryTypedArray writes the input, the int 1 and the options into a parcel,
 * sends it with transaction code 1 through e, and unpacks the reply into an ap6 array.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteParcelService extends ProxyBase {
   public final ap6[] queryTypedArray(BarcodeInput input, n95 options) throws RemoteException {
      Parcel data = this.d();
      ParcelUtils.a(data, input);
      data.writeInt(1);
      options.writeToParcel(data, 0);
      Parcel reply = this.e(data, 1);
      ap6[] results = reply.createTypedArray(ap6.CREATOR);
      // The array is fully built before the reply parcel is recycled.
      reply.recycle();
      return results;
   }

   public RemoteParcelService(IBinder binder, String descriptor, int transactionCode) {
      super(binder, descriptor, transactionCode);
   }
}
