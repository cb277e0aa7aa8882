package com.obdelix.libcnxtservice;

import android.os.Parcel;

import com.obdelix.libcnxtservice.service.USBModuleDescriptor;
import com.obdelix.libcnxtservice.service.USBSessionMsgArg;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ServiceDataProxyFactory {
    private static volatile ServiceDataProxyFactory mFactory;
    private static final Object mSyncObj = new Object();
    private final Map<Integer, String> mArgTypes = new HashMap<>();

    public static ServiceDataProxyFactory get() {
        if (null == mFactory) {
            synchronized (mSyncObj) {
                if (null == mFactory) {
                    ServiceDataProxyFactory factory = new ServiceDataProxyFactory();
                    factory.registerDataProxy(1, LongMsgArg.class.getName());
                    factory.registerDataProxy(2, StringMsgArg.class.getName());
                    factory.registerDataProxy(3, BooleanMsgArg.class.getName());
                    factory.registerDataProxy(4, USBSessionMsgArg.class.getName());
                    factory.registerDataProxy(10, ServiceModuleDescriptor.class.getName());
                    factory.registerDataProxy(12, USBModuleDescriptor.class.getName());
                    mFactory = factory;
                }
            }
        }
        return mFactory;
    }

    public ServiceDataProxyFactory() {
    }

    public ServiceModuleArg createFromParcel(Parcel source) {
        ServiceModuleArg arg = null;
        int dataType = source.readInt();
        String className = mArgTypes.get(dataType);
        try {
            Class<?> argClass = Class.forName(className);
            arg = (ServiceModuleArg) argClass.getConstructor(Parcel.class, boolean.class).newInstance(source, false);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException | InstantiationException e) {
            e.printStackTrace();
        }
        return arg;
    }

    public void registerDataProxy(Integer type, String className) {
        mArgTypes.put(type, className);
    }
}
