/*
 * Copies one stream's metadata (parent id, index, name, type, direction, existence flag and a
 * detail map) into parcelable form. The enum travels as its ordinal and the two booleans as 0/1
 * ints. readFromParcel reverses writeToParcel field for field, so the two must keep the same
 * order.
 */
package com.obdelix.libcnxtservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.media.MediaConstants;
import com.obdelix.libcnxtservice.media.MediaStreamMeta;

import java.util.HashMap;
import java.util.Map;

public class MediaStreamDescriptor implements Parcelable {

    private int mSourceId; // Id of the parent
    private int mStreamIndex;
    private String mName;
    private MediaConstants.MediaStreamType mMediaStreamType;
    private boolean mIsOutput;
    private boolean mIsExists;
    /**
     * Starts empty and receives a copy of the meta's details, so later changes to the meta's map
     * do not reach it; a null details map leaves it empty.
     */
    private Map<String, Object> mDetails = new HashMap<>();

    public MediaStreamDescriptor(MediaStreamMeta streamMeta) {
        this.mSourceId = streamMeta.getParentId();
        this.mStreamIndex = streamMeta.getStreamIndex();
        this.mName = streamMeta.getName();
        this.mMediaStreamType = streamMeta.getMediaStreamType();
        this.mIsOutput = streamMeta.getIsOutput();
        this.mIsExists = streamMeta.getIsExists();

        Map<String, Object> metaDetails = streamMeta.getDetails();
        if (metaDetails != null) {
            mDetails.putAll(metaDetails);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable
    public static final Creator<MediaStreamDescriptor> CREATOR =
            new Creator<MediaStreamDescriptor>() {
                @Override
                public MediaStreamDescriptor createFromParcel(Parcel source) {
                    return new MediaStreamDescriptor(source);
                }

                @Override
                public MediaStreamDescriptor[] newArray(int size) {
                    return new MediaStreamDescriptor[size];
                }
            };

    private MediaStreamDescriptor(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        mSourceId = in.readInt();
        mStreamIndex = in.readInt();
        mName = in.readString();
        // The ordinal is decoded by index, so a type written as ordinal 2 reads back as
        // values()[2]. This holds only while both sides share the same enum order, and an
        // out-of-range int throws ArrayIndexOutOfBoundsException.
        mMediaStreamType = MediaConstants.MediaStreamType.values()[in.readInt()];
        mIsOutput = (in.readInt() != 0);
        mIsExists = (in.readInt() != 0);
        // readHashMap replaces the map built at construction with a HashMap read from the parcel,
        // using this class's loader to rebuild its values.
        mDetails = in.readHashMap(MediaStreamDescriptor.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSourceId);
        dest.writeInt(mStreamIndex);
        dest.writeString(mName);
        dest.writeInt(mMediaStreamType.ordinal());
        dest.writeInt((mIsOutput) ? 1 : 0);
        dest.writeInt((mIsExists) ? 1 : 0);
        dest.writeMap(mDetails);
    }

    public String getName() {
        return mName;
    }
}
