/*
 * Copies a media source for parceling: its id, simple class name and one MediaStreamDescriptor per
 * output stream meta, with getters for the id and name. The parcel layout is class name, id, then
 * the typed stream list, and readFromParcel reads it back in that order, so writer and reader must
 * change together.
 */
package com.obdelix.libcnxtservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.media.IMediaSource;
import com.obdelix.libcnxtservice.media.MediaStreamMeta;

import java.util.ArrayList;
import java.util.List;

public class MediaSourceDescriptor implements Parcelable {
    private int mSourceId;
    private String mClassName;

    /**
     * Final and filled in place: the constructor appends one entry per output meta, and
     * readFromParcel passes this same list to readTypedList rather than building a new one.
     */
    private final List<MediaStreamDescriptor> mOutputStreams = new ArrayList<>();

    public MediaSourceDescriptor(IMediaSource mediaSource) {
        mSourceId = mediaSource.getId();
        mClassName = mediaSource.getClass().getSimpleName();

        // An empty meta list leaves mOutputStreams empty.
        List<MediaStreamMeta> outputStreamMetaList = mediaSource.getOutputStreamMetas();
        for (MediaStreamMeta outputStreamMeta : outputStreamMetaList) {
            mOutputStreams.add(new MediaStreamDescriptor(outputStreamMeta));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMediaObjectClassName() {
        return mClassName;
    }

    public int getSourceId() {
        return mSourceId;
    }

    // Parcelable
    public static final Creator<MediaSourceDescriptor> CREATOR =
            new Creator<MediaSourceDescriptor>() {
                @Override
                public MediaSourceDescriptor createFromParcel(Parcel source) {
                    return new MediaSourceDescriptor(source);
                }

                @Override
                public MediaSourceDescriptor[] newArray(int size) {
                    return new MediaSourceDescriptor[size];
                }
            };

    /**
     * Used only by CREATOR; all state comes from readFromParcel.
     */
    private MediaSourceDescriptor(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        mClassName = in.readString();
        mSourceId = in.readInt();
        in.readTypedList(mOutputStreams, MediaStreamDescriptor.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClassName);
        dest.writeInt(mSourceId);
        dest.writeTypedList(mOutputStreams);
    }
}
