package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

public class Command implements Parcelable {

    public static final Creator<Command> CREATOR = new Creator<Command>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * Parcelable.writeToParcel().
         */
        @Override
        public Command createFromParcel(Parcel source) {
            return new Command(source, 0);
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };
    public int app_module_id;
    public int command_id;
    public int[] data;
    public int num_32b_words;
    public int reply;

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Read message data from the supplied Parcel object.
     *
     * @param source The Parcel object
     */
    public void readFromParcel(Parcel source) {
        num_32b_words = source.readInt();
        command_id = source.readInt();
        reply = source.readInt();
        app_module_id = source.readInt();
        data = source.createIntArray();
    }


    /**
     * Flatten this object into a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num_32b_words);
        dest.writeInt(command_id);
        dest.writeInt(reply);
        dest.writeInt(app_module_id);
        dest.writeIntArray(data);
    }

    private Command(Parcel parcel) {
        readFromParcel(parcel);
    }

    public Command(Parcel parcel, int ignored) {
        this(parcel);
    }
}
