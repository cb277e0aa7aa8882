/*
 * Parcelable carrying a status code and a string array. It is written in a header-framed layout:
 * field 1 is the int status and field 2 is the names array. finishHeader then closes the header
 * opened at pos. CREATOR is an IndexedCreator built with 13.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringArrayParcel extends ParcelBase {
   public static final Parcelable.Creator<StringArrayParcel> CREATOR = new IndexedCreator(13);
   public final int statusCode;
   public final String[] names;

   public StringArrayParcel(final int statusCode, final String[] names) {
      this.statusCode = statusCode;
      this.names = names;
   }

   public final void writeToParcel(final Parcel output, final int flags) {
      final int pos = ParcelWriter.beginHeader(output, 20293);
      ParcelWriter.writeFieldHeader(output, 1, 4);
      output.writeInt(this.statusCode);
      ParcelWriter.writeStringArray(output, 2, this.names);
      ParcelWriter.finishHeader(output, pos);
   }
}
