/*
 * A Parcelable holder for six booleans. writeToParcel writes them as fields 1 to 6, each as an int
 * of 0 or 1 under its own header, inside an object frame opened by beginObject and closed by
 * finishObject. CREATOR is a ParcelCreator built with the argument 4.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SessionFlags extends ParcelBase {
    public static final Parcelable.Creator<SessionFlags> CREATOR = new ParcelCreator(4);
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;
    public final boolean flagFour;
    public final boolean flagFive;
    public final boolean flagSix;

    public SessionFlags(boolean flagOne, boolean flagTwo, boolean flagThree, boolean flagFour, boolean flagFive, boolean flagSix) {
        super();
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.flagFour = flagFour;
        this.flagFive = flagFive;
        this.flagSix = flagSix;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from beginObject is handed back to finishObject, so these two calls must
        // bracket all the field writes.
        int start = ParcelWriter.beginObject(dest, 20293);
        // Each header carries the field number and a size of 4, which matches the int written
        // next. True is written as 1 and false as 0.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.flagOne ? 1 : 0);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(this.flagTwo ? 1 : 0);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(this.flagThree ? 1 : 0);
        ParcelWriter.writeHeader(dest, 4, 4);
        dest.writeInt(this.flagFour ? 1 : 0);
        ParcelWriter.writeHeader(dest, 5, 4);
        dest.writeInt(this.flagFive ? 1 : 0);
        ParcelWriter.writeHeader(dest, 6, 4);
        dest.writeInt(this.flagSix ? 1 : 0);
        ParcelWriter.finishObject(dest, start);
    }
}
