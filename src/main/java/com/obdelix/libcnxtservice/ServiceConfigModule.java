package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A configuration used for ServiceModule parameter passing and module application configuration
 * <br> The module configuration items include:</br>
 * <br> ID - The ID of module </br>
 * <br> Class Name - ServiceModule class name</br>
 * <br> Class Loader - ServiceModule class loader</br>
 * <br> Factory Class Name and Class Loader - ServiceModuleFactory class name and loader</br>
 * <br> Init Parameters - Module initialization parameters</br>
 */
@SuppressWarnings("unused")
public class ServiceConfigModule implements Parcelable {
    public static final Creator<ServiceConfigModule> CREATOR = new Creator<ServiceConfigModule>() {
        @Override
        public ServiceConfigModule createFromParcel(Parcel source) {
            return new ServiceConfigModule(source, 0);
        }

        @Override
        public ServiceConfigModule[] newArray(int size) {
            return new ServiceConfigModule[size];
        }
    };
    /**
     * The ID of ServiceModule
     */
    public String id;
    /**
     * The full name (include package name) of ServiceModule class
     */
    public String className;
    /**
     * Class loader of module
     */
    public String classLoader;

    /**
     * The full name (include package name) of ServiceModuleFactory class
     */
    public String factoryClassName;
    /**
     * Factory class loader
     */
    public String factoryClassLoader;

    /**
     * ServiceModule initialization parameters
     */
    public Map<String, Object> initParams;

    public ServiceConfigModule() {
        initParams = new HashMap<>();
    }

    private ServiceConfigModule(Parcel parcel) {
        readFromParcel(parcel);
    }

    public ServiceConfigModule(Parcel parcel, int ignored) {
        this(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read message data from the supplied Parcel object.
     *
     * @param parcel The Parcel object
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        className = parcel.readString();
        classLoader = parcel.readString();
        factoryClassName = parcel.readString();
        factoryClassLoader = parcel.readString();
        initParams = parcel.readHashMap(ServiceConfigModule.class.getClassLoader());
    }


    /**
     * Flatten this object into a Parcel.
     *
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(className);
        out.writeString(classLoader);
        out.writeString(factoryClassName);
        out.writeString(factoryClassLoader);
        out.writeMap(initParams);
    }
}
