/*
 * Builds USB modules from config entries by reflection. Each class name is loaded and instantiated
 * with its no-argument constructor, then cast to IUSBModule. The module is initialised with the
 * entry's id, the stored context and its init params, and mapped to a new descriptor. init must
 * run first, since it is what stores the context.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;

import com.obdelix.libcnxtservice.IServiceModule;
import com.obdelix.libcnxtservice.IServiceModuleFactory;
import com.obdelix.libcnxtservice.ServiceConfigModule;
import com.obdelix.libcnxtservice.ServiceModuleDescriptor;

import java.util.HashMap;
import java.util.List;

public class USBModuleFactory implements IServiceModuleFactory
{
	private Context mContext = null;
	
	@Override
	public boolean init(Context context) {
		mContext = context;
		return true;
	}

	@Override
	public void release() {
	}

	@Override
	public HashMap<IServiceModule, ServiceModuleDescriptor> createModules(
			List<ServiceConfigModule> configModules) {
		HashMap<IServiceModule, ServiceModuleDescriptor> modules = new HashMap<IServiceModule, ServiceModuleDescriptor>();

		for (ServiceConfigModule configModule:configModules) {
	    	try {
	    		// A class that can't be found or instantiated is printed and skipped, so the map
	    		// can hold fewer modules than entries. A class that isn't an IUSBModule throws
	    		// ClassCastException, which is not caught here.
	    		Class<?> c = Class.forName(configModule.className);	
	    		
	    		IUSBModule module = (IUSBModule)c.newInstance();
	    		
	    		module.init(configModule.id, mContext, configModule.initParams);
	    		
	    		modules.put(module, new USBModuleDescriptor(module));
	    	} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
	    		e.printStackTrace();
	    	} 
		}
		
		return modules;
	}
	
	@Override
	public String getId() {
		return "USBModuleFactory";
	}

}
