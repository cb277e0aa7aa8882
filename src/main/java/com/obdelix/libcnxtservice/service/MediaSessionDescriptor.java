/*
 * Copies a media session into parcelable data: its id, simple class name, and descriptor lists for
 * its sources, effects and sinks. The session constructor walks the three collections once and
 * keeps no reference to the session afterwards. In the parcel, the fields travel as class name,
 * id, sources, effects and then sinks, and readFromParcel must consume them in exactly that order.
 */
package com.obdelix.libcnxtservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.media.IMediaEffect;
import com.obdelix.libcnxtservice.media.IMediaSession;
import com.obdelix.libcnxtservice.media.IMediaSink;
import com.obdelix.libcnxtservice.media.IMediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaSessionDescriptor implements Parcelable {
    private int mSessionId;
    private String mClassName;

    /**
     * These start as immutable empty lists; both constructor paths replace them with fresh
     * ArrayLists before adding, because Collections.emptyList rejects add.
     */
    private List<MediaSourceDescriptor> mSourceDescriptors = Collections.emptyList();
    private List<MediaEffectDescriptor> mEffectDescriptors = Collections.emptyList();
    private List<MediaSinkDescriptor> mSinkDescriptors = Collections.emptyList();

    public MediaSessionDescriptor(IMediaSession session) {
        mSessionId = session.getId();
        // Only the simple class name is kept, so two session classes with the same simple name in
        // different packages are described alike.
        mClassName = session.getClass().getSimpleName();

        mSourceDescriptors = new ArrayList<>();
        mEffectDescriptors = new ArrayList<>();
        mSinkDescriptors = new ArrayList<>();

        for (IMediaSource source : session.getSources()) {
            mSourceDescriptors.add(new MediaSourceDescriptor(source));
        }

        for (IMediaEffect effect : session.getEffects()) {
            mEffectDescriptors.add(new MediaEffectDescriptor(effect));
        }

        for (IMediaSink sink : session.getSinks()) {
            mSinkDescriptors.add(new MediaSinkDescriptor(sink));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<MediaEffectDescriptor> getMediaEffectDescriptors() {
        return mEffectDescriptors;
    }

    public String getMediaObjectClassName() {
        return mClassName;
    }

    public List<MediaSinkDescriptor> getMediaSinkDescriptors() {
        return mSinkDescriptors;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public List<MediaSourceDescriptor> getSourceDescriptors() {
        return mSourceDescriptors;
    }

    // Parcelable
    public static final Creator<MediaSessionDescriptor> CREATOR =
            new Creator<MediaSessionDescriptor>() {
                @Override
                public MediaSessionDescriptor createFromParcel(Parcel source) {
                    return new MediaSessionDescriptor(source);
                }

                @Override
                public MediaSessionDescriptor[] newArray(int size) {
                    return new MediaSessionDescriptor[size];
                }
            };

    /**
     * Used only by CREATOR; all state comes from readFromParcel.
     */
    private MediaSessionDescriptor(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the class name before the id, as writeToParcel writes them; swapping the two reads
     * would misread every later field.
     */
    public void readFromParcel(Parcel in) {
        mClassName = in.readString();
        mSessionId = in.readInt();
        mSourceDescriptors = new ArrayList<>();
        mEffectDescriptors = new ArrayList<>();
        mSinkDescriptors = new ArrayList<>();
        in.readTypedList(mSourceDescriptors, MediaSourceDescriptor.CREATOR);
        in.readTypedList(mEffectDescriptors, MediaEffectDescriptor.CREATOR);
        in.readTypedList(mSinkDescriptors, MediaSinkDescriptor.CREATOR);
    }

    /**
     * The order here defines the parcel layout that readFromParcel and CREATOR read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClassName);
        dest.writeInt(mSessionId);
        dest.writeTypedList(mSourceDescriptors);
        dest.writeTypedList(mEffectDescriptors);
        dest.writeTypedList(mSinkDescriptors);
    }
}
