/*
 * Describes one stream of a media object: identity fields fixed in the constructor, a mutable
 * existence flag, and an optional map of details created on the first setDetail.
 * getAudioStreamMeta reads four integer details from that map into an AudioStreamMeta and derives
 * channel count and bit depth through Helper.
 */
package com.obdelix.libcnxtservice.media;

import com.obdelix.libcnxtservice.utils.Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stream meta provides properties of a stream object (sink or source)
 * Attributes are: parent id, name, stream index, output/input, type and details.
 */
public class MediaStreamMeta {

    public static class AudioStreamMeta {
        public int mSampleRate;
        public int mBitDepth;
        public int mChannelCount;
        public int mChannelConfig;
        public int mFormat;
        public int mMinBufferSize;
    }

    /**
     * Returns null as soon as ChannelConfig, Format, SampleRate or MinBufferSize is missing. Each
     * value that is present must be an Integer, or the cast throws ClassCastException.
     */
    public static AudioStreamMeta getAudioStreamMeta(MediaStreamMeta meta) {
        AudioStreamMeta streamMeta = new AudioStreamMeta();

        Object detail = meta.getDetail("ChannelConfig");
        if(detail != null) {
            streamMeta.mChannelConfig = (Integer) detail;
            // Channel count is derived from the channel config rather than read as a detail of its
            // own.
            streamMeta.mChannelCount = Helper.getChannelCount(streamMeta.mChannelConfig);
        }
        else
            return null;

        detail = meta.getDetail("Format");
        if(detail != null) {
            streamMeta.mFormat = (Integer) detail;
            streamMeta.mBitDepth = Helper.getBitsPerSample(streamMeta.mFormat);
        }
        else
            return null;

        detail = meta.getDetail("SampleRate");
        if(detail != null)
            streamMeta.mSampleRate = (Integer) detail;
        else
            return null;

        detail = meta.getDetail("MinBufferSize");
        if(detail != null)
            streamMeta.mMinBufferSize = (Integer) detail;
        else
            return null;

        return streamMeta;
    }

    private final int mParentId;
    private final String mName;
    private final int mStreamIndex;
    private final boolean mIsOutput;
    /**
     * Stays null until the first setDetail, so getDetails may return null.
     */
    private Map<String, Object> mDetails = null;
    private boolean mIsExists;
    private final MediaConstants.MediaStreamType mMediaStreamType;

    /**
     * Default constructor
     * @param parent media object parent
     * @param name meta name
     * @param streamIndex stream index
     * @param isOutput true if output, false otherwise
     * @param mediaStreamType type of stream
     */
    public MediaStreamMeta(
            int parent,
            String name,
            int streamIndex,
            boolean isOutput,
            MediaConstants.MediaStreamType mediaStreamType) {
        mParentId = parent;
        mName = name;
        mStreamIndex = streamIndex;
        mIsOutput = isOutput;
        mMediaStreamType = mediaStreamType;
    }

    public Object getDetail(String key) {
        // A missing key and a key stored with a null value both return null.
        if ((mDetails != null) && mDetails.containsKey(key))
            return mDetails.get(key);
        else
            return null;
    }

    public Map<String, Object> getDetails() {
        return mDetails;
    }
    public boolean getIsExists() {
        return mIsExists;
    }
    public boolean getIsOutput() {
        return mIsOutput;
    }
    public MediaConstants.MediaStreamType getMediaStreamType() {
        return mMediaStreamType;
    }
    public String getName() {
        return mName;
    }
    public int getParentId() {
        return mParentId;
    }
    public int getStreamIndex() {
        return mStreamIndex;
    }

    public void setDetail(String key, Object def) {
        // A later setDetail with the same key replaces the earlier value.
        if (mDetails == null)
            mDetails = new HashMap<>();
        mDetails.put(key, def);
    }

    /**
     * The only field besides the details that can change after construction; it starts as false.
     */
    public void setIsExists(boolean isExists) {
        mIsExists = isExists;
    }
}
