/*
 * Snapshot of a media effect for IPC. It is built from an IMediaEffect by copying the effect's id
 * and wrapping each input and output stream meta in a MediaStreamDescriptor. It is then written to
 * a Parcel and rebuilt through CREATOR. writeToParcel and readFromParcel must keep the same field
 * order: id, input list, output list.
 */
package com.obdelix.libcnxtservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.media.IMediaEffect;
import com.obdelix.libcnxtservice.media.MediaStreamMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaEffectDescriptor is an object used to exchange media effect
 * information using Parcelable mechanism (IPC)
 */
public class MediaEffectDescriptor implements Parcelable {
    public static final Creator<MediaEffectDescriptor> CREATOR = new Creator<MediaEffectDescriptor>() {
        @Override
        public MediaEffectDescriptor createFromParcel(Parcel in) {
            return new MediaEffectDescriptor(in);
        }

        @Override
        public MediaEffectDescriptor[] newArray(int size) {
            return new MediaEffectDescriptor[size];
        }
    };

    private int mEffectId;
    /**
     * Final, so readTypedList fills these existing lists instead of replacing them.
     */
    private final List<MediaStreamDescriptor> mInputStreams = new ArrayList<>();
    private final List<MediaStreamDescriptor> mOutputStreams = new ArrayList<>();

    public MediaEffectDescriptor(IMediaEffect effect) {
        mEffectId = effect.getId();

        for (MediaStreamMeta in : effect.getInputStreamMetas()) {
            mInputStreams.add(new MediaStreamDescriptor(in));
        }

        for (MediaStreamMeta out : effect.getOutputStreamMetas()) {
            mOutputStreams.add(new MediaStreamDescriptor(out));
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mEffectId);
        parcel.writeTypedList(mInputStreams);
        parcel.writeTypedList(mOutputStreams);
    }

    private MediaEffectDescriptor(Parcel in) {
        // Used only by CREATOR when unparcelling.
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        mEffectId = in.readInt();

        in.readTypedList(mInputStreams, MediaStreamDescriptor.CREATOR);
        in.readTypedList(mOutputStreams, MediaStreamDescriptor.CREATOR);
    }
}
