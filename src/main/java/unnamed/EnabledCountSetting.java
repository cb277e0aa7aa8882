/*
 * Parcelable value holding an enabled flag and a count, written as two numbered int fields inside
 * one object header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class EnabledCountSetting extends ParcelBase {

    public final boolean enabled;
    public final int count;

    public static final Parcelable.Creator<EnabledCountSetting> CREATOR =
            new ParcelCreatorFactory(5);
    
    public EnabledCountSetting(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObject returns the header position that endObject takes at the end, so these two
        // calls must enclose every field write.
        int headerPosition = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        // The boolean is stored as int 1 or 0 under field 1, and count follows under field 2, each
        // with header size 4.
        parcel.writeInt(enabled ? 1 : 0);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(count);
        ParcelWriter.endObject(parcel, headerPosition);
    }
}
