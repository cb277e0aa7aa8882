/*
 * Base for media modules. doInit pulls the MediaAPI out of the init parameters under the factory's
 * key so subclasses can create media objects, and getSessions exposes a list that subclasses fill
 * or replace.
 */
package com.obdelix.libcnxtservice.service;

import com.obdelix.libcnxtservice.ServiceModuleBase;
import com.obdelix.libcnxtservice.media.IMediaSession;
import com.obdelix.libcnxtservice.media.MediaAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MediaModuleBase extends ServiceModuleBase implements IMediaModule {

    protected MediaAPI mMediaAPI = null;
    protected List<IMediaSession> mSessions = new ArrayList<IMediaSession>();

    @Override
    public boolean doInit(Map<String, Object> params) {

        // MediaModuleFactory.createModules stores the API under this key; if the key is absent,
        // mMediaAPI stays null and doInit still returns true.
        mMediaAPI = (MediaAPI) params.get(MediaModuleFactory.MEDIAMODULE_CONFIG_KEY_MEDIAAPI);

        return true;
    }

    @Override
    public List<IMediaSession> getSessions() {
        return mSessions;
    }
}
