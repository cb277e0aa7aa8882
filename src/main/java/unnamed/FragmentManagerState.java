/*
 * Parcelable snapshot of fragment-manager state. Its eight fields are written in a fixed order,
 * and CREATOR, an IndexedParcelCreator built with 11, rebuilds it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class FragmentManagerState implements Parcelable {
    public static final Parcelable.Creator<FragmentManagerState> CREATOR = new IndexedParcelCreator(11);
    public ArrayList activeNames;
    public ArrayList addedNames;
    public androidx.fragment.app.b[] backStackStates;
    public int primaryIndex;
    public ArrayList retainedItems;
    public ArrayList retainedNames;
    public ArrayList savedItems;
    public String savedTag;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the order CREATOR reads the fields back; reordering these
        // calls breaks restore.
        parcel.writeStringList(this.addedNames);
        parcel.writeStringList(this.activeNames);
        // The typed array and typed lists need Parcelable elements. A null array or list is
        // written as a null marker rather than failing.
        parcel.writeTypedArray(this.backStackStates, flags);
        parcel.writeInt(this.primaryIndex);
        parcel.writeString(this.savedTag);
        parcel.writeStringList(this.retainedNames);
        parcel.writeTypedList(this.retainedItems);
        parcel.writeTypedList(this.savedItems);
    }
}
