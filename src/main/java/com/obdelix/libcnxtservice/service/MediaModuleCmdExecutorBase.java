/*
 * Base for media command executors that copies a media object's id and type at construction. getId
 * and getMediaObjectType then answer from those copies without keeping a reference to the object.
 */
package com.obdelix.libcnxtservice.service;

import com.obdelix.libcnxtservice.media.IMediaObject;
import com.obdelix.libcnxtservice.media.MediaConstants;

public abstract class MediaModuleCmdExecutorBase implements IMediaModuleCmdExecutor {
    
    protected int mId;
    protected MediaConstants.MediaObjectType mType;

    public MediaModuleCmdExecutorBase(IMediaObject mediaObject) {
        mId = mediaObject.getId();
        mType = mediaObject.getMediaObjectType();
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public MediaConstants.MediaObjectType getMediaObjectType() {
        return mType;
    }

}
