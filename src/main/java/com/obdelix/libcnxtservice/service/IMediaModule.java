/*
 * Service module that exposes the media sessions it holds as a list.
 */
package com.obdelix.libcnxtservice.service;

import com.obdelix.libcnxtservice.IServiceModule;
import com.obdelix.libcnxtservice.media.IMediaSession;

import java.util.List;

public interface IMediaModule extends IServiceModule{
    List<IMediaSession> getSessions();
}
