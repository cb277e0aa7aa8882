/*
 * Marker type for USB service modules; it adds nothing to IServiceModule.
 */
package com.obdelix.libcnxtservice.service;

import com.obdelix.libcnxtservice.IServiceModule;

public interface IUSBModule extends IServiceModule {

}
