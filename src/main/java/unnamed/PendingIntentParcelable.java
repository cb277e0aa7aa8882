/*
 * Parcelable wrapper that writes a single PendingIntent into a parcel as field 1 of a framed
 * object.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentParcelable extends AbstractParcelable {
   public static final Parcelable.Creator<PendingIntentParcelable> CREATOR = new ParcelCreatorFactory(8);
   public final PendingIntent pendingIntent;

   public PendingIntentParcelable(PendingIntent pendingIntent) {
      this.pendingIntent = pendingIntent;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // finishObjectHeader needs the header position returned here to close the frame, so the two
      // calls must pair around the field writes.
      int header = ParcelWriter.beginObjectHeader(parcel, 20293);
      ParcelWriter.writeParcelable(parcel, 1, this.pendingIntent, flags);
      ParcelWriter.finishObjectHeader(parcel, header);
   }
}
