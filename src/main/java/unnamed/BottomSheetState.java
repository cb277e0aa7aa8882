/*
 * Copies a bottom sheet's settings out of a BottomSheetBehavior and round-trips them through a
 * Parcel, after whatever the superclass writes. The parcel constructor must read fields in the
 * same order writeToParcel writes them: peekHeight, state, then the three flags, each stored as an
 * int.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetState extends SavedStateBase {

    public static final Parcelable.Creator<BottomSheetState> CREATOR = new ParcelableStateCreator(1);
    public final int peekHeight;
    public final boolean hideable;
    public final boolean skipCollapsed;
    public final boolean fitToContents;
    public final int state;

    public BottomSheetState(Parcel source, ClassLoader loader) {
        super(source, loader);
        this.peekHeight = source.readInt();
        // state is read second, right after peekHeight, to match the write order even though the
        // field is declared last.
        this.state = source.readInt();
        // Only an exact 1 reads back as true; writeToParcel stores each flag as 1 or 0.
        this.hideable = source.readInt() == 1;
        this.skipCollapsed = source.readInt() == 1;
        this.fitToContents = source.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel destination, int flags) {
        super.writeToParcel(destination, flags);
        destination.writeInt(this.peekHeight);
        destination.writeInt(this.state);
        destination.writeInt(this.hideable ? 1 : 0);
        destination.writeInt(this.skipCollapsed ? 1 : 0);
        destination.writeInt(this.fitToContents ? 1 : 0);
    }

    public BottomSheetState(BottomSheetBehavior bottomSheetBehavior) {
        // The superclass starts from the empty saved state, because every value here comes from
        // the behavior rather than from a parcel.
        super(AbsSavedState.EMPTY_STATE);
        this.peekHeight = bottomSheetBehavior.P;
        this.state = bottomSheetBehavior.f;
        this.hideable = bottomSheetBehavior.b;
        this.skipCollapsed = bottomSheetBehavior.J;
        this.fitToContents = bottomSheetBehavior.K;
    }
}
