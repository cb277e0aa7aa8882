/*
 * Stands in for the vendor USB SDK's playback settings: the music to play, handed to the player
 * source on prepare.
 */
package com.obdelix.libcnxtservice.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AudioPlayerConfig implements Parcelable {
    public static final Creator<AudioPlayerConfig> CREATOR = new Creator<AudioPlayerConfig>() {
        @Override
        public AudioPlayerConfig createFromParcel(Parcel in) {
            return new AudioPlayerConfig(in.readParcelable(Uri.class.getClassLoader(), Uri.class));
        }

        @Override
        public AudioPlayerConfig[] newArray(int size) {
            return new AudioPlayerConfig[size];
        }
    };

    public Uri mUri;

    public AudioPlayerConfig(Uri uri) {
        mUri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUri, flags);
    }
}
