package com.obdelix.libcnxtservice;

import java.util.List;

public interface ICoreService {
    boolean createSvcModules(ServiceModuleConfig config);

    void releaseSvcModule(String className);

    List<ServiceModuleDescriptor> getSvcModuleDescriptors();

    boolean registerSvcModuleMsgListener(IServiceModuleMsgListener listener);

    void unregisterSvcModuleMsgListener(IServiceModuleMsgListener listener);

    boolean svcModuleCmd(ServiceModuleCommand command);
}
