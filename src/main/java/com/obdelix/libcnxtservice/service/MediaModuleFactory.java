/*
 * Creates media modules by reflection from config entries and shares one MediaAPI among them. init
 * must run first to build and start the MediaAPI. createModules then injects that API into each
 * module's init parameters, initialises the module and pairs it with a descriptor. release shuts
 * the API down and drops it.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;

import com.obdelix.libcnxtservice.IServiceModule;
import com.obdelix.libcnxtservice.IServiceModuleFactory;
import com.obdelix.libcnxtservice.ServiceConfigModule;
import com.obdelix.libcnxtservice.ServiceModuleDescriptor;
import com.obdelix.libcnxtservice.media.MediaAPI;

import java.util.HashMap;
import java.util.List;

public class MediaModuleFactory implements IServiceModuleFactory {
    public static final String MEDIAMODULE_CONFIG_KEY_MEDIAAPI = "MEDIAMODULE_CONFIG_KEY_MEDIAAPI";
    private MediaAPI mMediaAPI = null;

    @Override
    public HashMap<IServiceModule, ServiceModuleDescriptor> createModules(
            List<ServiceConfigModule> configModules) {
        HashMap<IServiceModule, ServiceModuleDescriptor> modules = new HashMap<>();
        for (ServiceConfigModule config : configModules) {
            try {
                // A class that cannot be found or instantiated is logged and skipped, so the
                // returned map may hold fewer entries than configModules. A class that is not an
                // IMediaModule raises ClassCastException, which this catch does not cover.
                IMediaModule module =
                        (IMediaModule) Class.forName(config.className).newInstance();
                config.initParams.put(MEDIAMODULE_CONFIG_KEY_MEDIAAPI, mMediaAPI);
                module.init(config.id, mMediaAPI.getContext(), config.initParams);
                modules.put(module, new MediaModuleDescriptor(module));
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return modules;
    }

    @Override
    public String getId() {
        return MediaModuleFactory.class.getSimpleName();
    }

    @Override
    public boolean init(Context context) {
        mMediaAPI = new MediaAPI(context);
        mMediaAPI.init();

        return true;
    }

    @Override
    public void release() {
        mMediaAPI.shutdown();
        mMediaAPI = null;
    }
}
