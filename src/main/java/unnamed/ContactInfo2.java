/*
 * Parcelable value holding seven contact strings, written as one framed object whose fields carry
 * ids 1 to 7 in declaration order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ContactInfo2 extends ParcelBase {
    /**
     * Reading from a parcel is delegated to ParcelCreator, configured by its int argument.
     */
    public static final Parcelable.Creator<ContactInfo2> CREATOR = new ParcelCreator(22);
    public final String name;
    public final String email;
    public final String phone;
    public final String address;
    public final String city;
    public final String region;
    public final String postalCode;

    public ContactInfo2(String name, String email, String phone, String address, String city, String region, String postalCode) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.city = city;
        this.region = region;
        this.postalCode = postalCode;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObject returns the start position that finishObject needs to close the frame, so
        // every field write must sit between these two calls; flags is not used.
        int encodeStart = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.name);
        ParcelWriter.writeString(parcel, 2, this.email);
        ParcelWriter.writeString(parcel, 3, this.phone);
        ParcelWriter.writeString(parcel,4,this.address);
        ParcelWriter.writeString(parcel, 5, this.city);
        ParcelWriter.writeString(parcel, 6, this.region);
        ParcelWriter.writeString(parcel,7,this.postalCode);
        ParcelWriter.finishObject(parcel,encodeStart);
    }
}
