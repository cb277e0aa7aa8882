/*
 * Service module that reports a port number through getPort.
 */
package com.obdelix.libcnxtservice.service;

import com.obdelix.libcnxtservice.IServiceModule;

public interface ITunningModule extends IServiceModule{
    int getPort();
}
