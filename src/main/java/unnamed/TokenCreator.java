package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a TimestampToken back from a parcel: the one long its writeToParcel writes. */
public final class TokenCreator implements Parcelable.Creator<TimestampToken> {
    public final int kind;

    public TokenCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public TimestampToken createFromParcel(Parcel source) {
        return new TimestampToken(source.readLong());
    }

    @Override
    public TimestampToken[] newArray(int size) {
        return new TimestampToken[size];
    }
}
