/*
 * Process-wide registry that creates service modules from a ServiceModuleConfig, keeps each module
 * and its descriptor by module id, and routes commands and listener registrations to them. Module
 * factories are loaded by class name through reflection, initialised with the stored context and
 * cached for reuse. initModuleManager must run before get() returns anything but null. All map
 * access is guarded by mSyncObj, except that a command runs on its module outside the lock.
 */
package com.obdelix.libcnxtservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceModuleManager implements IServiceModuleManager {
    private static final String TAG = "ServiceModuleManager";
    private static final Object mInstanceSyncObj = new Object();
    /**
     * Set once by initModuleManager; releaseModuleManager releases this instance's modules and
     * factories but leaves the field set.
     */
    private static ServiceModuleManager mInstance = null;
    private final Map<String, IServiceModuleFactory> mFactories = new HashMap();
    private final Map<String, ServiceModuleDescriptor> mModuleDescriptors = new HashMap();
    private final Map<String, IServiceModule> mModules = new HashMap();
    private final Object mSyncObj = new Object();
    private Context mContext = null;


    public static ServiceModuleManager get() {
        return mInstance;
    }


    /**
     * Returns the cached factory or creates one through its public no-argument constructor; on a
     * reflection failure the exception is printed and null is returned, which createModules treats
     * as a skip.
     */
    private IServiceModuleFactory getFactory(String factoryClassName) {
        IServiceModuleFactory factory = (IServiceModuleFactory) this.mFactories.get(factoryClassName);

        if (factory == null) {
            try {
                factory = (IServiceModuleFactory) Class.forName(factoryClassName).newInstance();
                // The factory is initialised before it is cached, so an exception from init leaves
                // nothing in the cache.
                factory.init(this.mContext);
                if (!this.mFactories.containsKey(factoryClassName)) {
                    this.mFactories.put(factoryClassName, factory);
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                return factory;
            }
        }

        return factory;
    }


    /**
     * Double-checked creation: the second null test inside the lock stops two threads from each
     * making an instance.
     */
    public static void initModuleManager(Context context) {
        if (mInstance == null) {
            synchronized (mInstanceSyncObj) {
                if (mInstance == null) {
                    mInstance = new ServiceModuleManager();
                    mInstance.init(context);
                }
            }
        }
    }


    public static void releaseModuleManager() {
        synchronized (mInstanceSyncObj) {
            if (mInstance != null) {
                mInstance.release();
            }
        }
    }


    public boolean createModules(ServiceModuleConfig config) {
        SmartLog.d(TAG, "createModules");

        // Configs are grouped by factory class name so each factory gets one createModules call
        // with all of its modules, e.g. three configs naming factories A, A and B give A a list of
        // two and B a list of one.
        Map<String, List<ServiceConfigModule>> moduleConfigs = new HashMap<>();

        synchronized (this.mSyncObj) {
            for (ServiceConfigModule cfg : config.modules) {
                // An id already present is skipped, so passing the same config again does not
                // recreate its modules.
                if (mModules.containsKey(cfg.id)) {
                    continue;
                }
                List<ServiceConfigModule> cfgList = moduleConfigs.computeIfAbsent(cfg.factoryClassName, k -> new ArrayList<>());
                cfgList.add(cfg);
            }

            for (String key : moduleConfigs.keySet()) {
                IServiceModuleFactory factory = getFactory(key);
                if (factory == null) {
                    continue;
                }

                Map<IServiceModule, ServiceModuleDescriptor> newMap = factory.createModules(moduleConfigs.get(key));
                for (IServiceModule module : newMap.keySet()) {
                    // A returned module whose id is already stored replaces the stored module and
                    // its descriptor.
                    mModules.put(module.getId(), module);
                    mModuleDescriptors.put(module.getId(), newMap.get(module));
                }
            }

            // Returns true even when a factory could not be loaded and its modules were skipped.
            return true;
        }
    }


    public IServiceModule getModuleById(String id) {
        synchronized (mSyncObj) {
            if (!mModules.containsKey(id)) {
                return null;
            }
            return mModules.get(id);
        }
    }


    public List<ServiceModuleDescriptor> getModuleDescriptors() {
        synchronized (mSyncObj) {
            List<ServiceModuleDescriptor> descs = new ArrayList<>(mModuleDescriptors.values());
            return descs;
        }
    }


    public List<IServiceModule> getModules() {
        synchronized (mSyncObj) {
            List<IServiceModule> modules = new ArrayList<>(mModules.values());
            return modules;
        }
    }


    public boolean init(Context context) {
        SmartLog.d(TAG, "init: ");
        this.mContext = context;
        return true;
    }


    public boolean moduleCommand(ServiceModuleCommand cmd) {
        IServiceModule module;
        synchronized (mSyncObj) {
            module = mModules.get(cmd.getModuleId());
        }
        // The module handles the command after the lock is released, so a slow command does not
        // hold up other manager calls.
        if (module != null) {
            return module.handleModuleCommand(cmd);
        }
        return false;
    }


    public boolean registerSvcModuleMsgListener(IServiceModuleMsgListener listener) {
        synchronized (mSyncObj) {
            SmartLog.d(TAG, "registerSvcModuleMsgListener: " + listener.getId());


            IServiceModule module = mModules.get(listener.getModuleId());
            if (module == null) {
                return false;
            }

            return module.registerMessageListener(listener);
        }
    }


    public void release() {
        synchronized (mSyncObj) {
            SmartLog.d(TAG, "release");

            // The ids are copied first because releaseModule removes entries from mModules, which
            // would break an iterator over the live key set.
            Object[] moduleIds = this.mModules.keySet().toArray();

            for (Object id : moduleIds) {
                releaseModule((String) id);
            }

            for (IServiceModuleFactory factory : this.mFactories.values()) {
                factory.release();
            }

            this.mFactories.clear();
        }
    }


    public void releaseModule(String id) {
        synchronized (mSyncObj) {
            // Unknown ids are ignored; for a known id both map entries are removed before the
            // module itself is released.
            IServiceModule module = this.mModules.get(id);
            if (module != null) {
                this.mModuleDescriptors.remove(id);
                this.mModules.remove(id);
                module.release();
            }
        }
    }


    public void unregisterSvcModuleMsgListener(IServiceModuleMsgListener listener) {
        synchronized (mSyncObj) {
            SmartLog.d(TAG, "unregisterSvcModuleMsgListener: " + listener.getId());


            IServiceModule module = this.mModules.get(listener.getModuleId());
            if (module != null) {
                module.unRegisterMessageListener(listener);
            }
        }
    }
}
