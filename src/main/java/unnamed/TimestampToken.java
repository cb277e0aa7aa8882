/*
 * Parcelable wrapper around one long, compared and hashed by that value and written to a parcel as
 * a single long.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class TimestampToken implements Parcelable {
   public static final Parcelable.Creator<TimestampToken> CREATOR;
   public final long value;

   static {
      CREATOR = new TokenCreator(7);
   }

   public TimestampToken(long value) {
      super();
      this.value = value;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TimestampToken)) {
         return false;
      } else {
         TimestampToken that = (TimestampToken)other;
         return this.value == that.value;
      }
   }

   @Override
   public int hashCode() {
      // Arrays.hashCode boxes the value, giving 31 + Long.hashCode(value); for 5 that is 36.
      Object[] values = new Object[]{this.value};
      return Arrays.hashCode(values);
   }

   @Override
   public int describeContents() {
      // The contents hold no file descriptors, so no flags are set.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(this.value);
   }
}
