/*
 * Command executor that also reports which kind of media object it serves, as a MediaConstants
 * type.
 */
package com.obdelix.libcnxtservice.service;

import com.obdelix.libcnxtservice.IServiceModuleCmdExecutor;
import com.obdelix.libcnxtservice.media.MediaConstants;

public interface IMediaModuleCmdExecutor extends IServiceModuleCmdExecutor {
    MediaConstants.MediaObjectType getMediaObjectType();
}
