/*
 * Parcelable that holds a list of strings and a typed list of androidx.fragment.app.b entries. The
 * Parcel constructor reads them in the same order writeToParcel writes them, strings first and
 * then entries.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class StateBundle implements Parcelable {
    public static final Parcelable.Creator<StateBundle> CREATOR = new SelectingCreator(3);
    public final ArrayList strings;
    public final ArrayList entries;

    /**
     * This read order must match writeToParcel; swapping the two would misread the parcel.
     */
    public StateBundle(Parcel parcel) {
        this.strings = parcel.createStringArrayList();
        this.entries = parcel.createTypedArrayList(androidx.fragment.app.b.CREATOR);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel destination, int flags) {
        destination.writeStringList(this.strings);
        destination.writeTypedList(this.entries);
    }
}
