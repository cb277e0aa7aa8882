/*
 * Creates tunning modules from configuration entries. Each named class is loaded reflectively,
 * initialised with the stored Context, and paired with a TunningModuleDescriptor. init must be
 * called before createModules so that the Context is set; release clears it again.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;

import com.obdelix.libcnxtservice.IServiceModule;
import com.obdelix.libcnxtservice.IServiceModuleFactory;
import com.obdelix.libcnxtservice.ServiceConfigModule;
import com.obdelix.libcnxtservice.ServiceModuleDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TunningModuleFactory implements IServiceModuleFactory{

    private Context mContext = null;

    @Override
    public boolean init(Context conf) {
        mContext = conf;
        return true;
    }
    @Override
    public void release() {
        mContext = null;
    }
    @Override
    public Map<IServiceModule, ServiceModuleDescriptor> createModules(List<ServiceConfigModule> modules) {
        Map<IServiceModule, ServiceModuleDescriptor> result = new HashMap<>();
        for (ServiceConfigModule module: modules) {
            try {
                // An entry whose class cannot be found, instantiated or accessed is logged and
                // skipped, so the map may hold fewer modules than the list; an empty list gives an
                // empty map.
                ITunningModule instance = (ITunningModule) Class.forName(module.className).newInstance();
                instance.init(module.id,mContext,module.initParams);
                // The descriptor reads getPort, so it is built only after the module has been
                // initialised with its parameters.
                result.put(instance,new TunningModuleDescriptor(instance));
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }



    @Override
    public String getId() {
        return "TunningModuleFactory";
    }

}
