/*
 * Copies a media sink for parceling: its id, simple class name and one MediaStreamDescriptor per
 * input stream meta. The parcel layout is class name, id, then the typed stream list, and
 * readFromParcel reads it back in that order.
 */
package com.obdelix.libcnxtservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.media.IMediaSink;
import com.obdelix.libcnxtservice.media.MediaStreamMeta;

import java.util.ArrayList;
import java.util.List;

public class MediaSinkDescriptor implements Parcelable {
    private int mSinkId;
    private String mClassName;

    /**
     * Final and filled in place: the constructor appends one entry per stream meta, and
     * readFromParcel passes this same list to readTypedList rather than building a new one.
     */
    private final List<MediaStreamDescriptor> mInputStreams = new ArrayList<>();

    public MediaSinkDescriptor(IMediaSink mediaSink) {
        mSinkId = mediaSink.getId();
        mClassName = mediaSink.getClass().getSimpleName();

        // An empty meta list leaves mInputStreams empty.
        List<MediaStreamMeta> inputStreamMetaList = mediaSink.getInputStreamMetas();
        for (MediaStreamMeta inputStreamMeta : inputStreamMetaList) {
            mInputStreams.add(new MediaStreamDescriptor(inputStreamMeta));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable
    public static final Creator<MediaSinkDescriptor> CREATOR = new Creator<MediaSinkDescriptor>() {
        @Override
        public MediaSinkDescriptor createFromParcel(Parcel source) {
            return new MediaSinkDescriptor(source);
        }

        @Override
        public MediaSinkDescriptor[] newArray(int size) {
            return new MediaSinkDescriptor[size];
        }
    };

    private MediaSinkDescriptor(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        mClassName = in.readString();
        mSinkId = in.readInt();
        in.readTypedList(mInputStreams, MediaStreamDescriptor.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClassName);
        dest.writeInt(mSinkId);
        dest.writeTypedList(mInputStreams);
    }
}
