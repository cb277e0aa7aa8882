/*
 * Parcelable list of module configurations, built either from an XML string or from a parcel. The
 * XML path walks a pull parser: each module element starts a ServiceConfigModule from its id,
 * class and factory attributes. Each nested param element adds a key/value pair to that module's
 * initParams, and the module is appended to the list when its end tag is reached. Between
 * processes the list travels as a typed list of ServiceConfigModule.
 */
package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceModuleConfig implements Parcelable {
    public static final Creator<ServiceModuleConfig> CREATOR = new Creator<ServiceModuleConfig>() {
        public ServiceModuleConfig createFromParcel(Parcel source) {
            return new ServiceModuleConfig(source);
        }


        public ServiceModuleConfig[] newArray(int size) {
            return new ServiceModuleConfig[size];
        }
    };
    public List<ServiceConfigModule> modules;

    private ServiceModuleConfig(Parcel in) {
        this.modules = new ArrayList();
        readFromParcel(in);
    }

    public ServiceModuleConfig() {
        this.modules = new ArrayList();
    }

    public ServiceModuleConfig(Parcel in, int flags) {
        this(in);
    }

    /**
     * Parse errors are printed, and the modules collected up to that point are returned instead of
     * an exception.
     */
    private static ServiceModuleConfig getServiceConfigFromResource(XmlPullParser parser) {
        ServiceModuleConfig config = new ServiceModuleConfig();

        try {
            ServiceConfigModule module = null;
            ServiceConfigParam param = null;
            int eventType = parser.getEventType();
            // The numbers are XmlPullParser event constants: 0 START_DOCUMENT, 1 END_DOCUMENT, 2
            // START_TAG, 3 END_TAG, 4 TEXT.
            while (eventType != 1) {
                String tag;
                switch (eventType) {
                    case 0:
                        break;
                    case 2:
                        tag = parser.getName();
                        if ("module".equals(tag)) {
                            module = new ServiceConfigModule();
                            module.id = parser.getAttributeValue(null, "id");
                            module.className = parser.getAttributeValue(null, "className");
                            module.classLoader = parser.getAttributeValue(null, "classLoader");
                            module.factoryClassName = parser.getAttributeValue(null, "factoryClassName");
                            module.factoryClassLoader = parser.getAttributeValue(null, "factoryClassLoader");
                            break;
                        } else if ("param".equals(tag)) {
                            param = new ServiceConfigParam();
                            param.key = parser.getAttributeValue(null, "key");
                            // The value attribute is the default; text directly after the start
                            // tag replaces it, e.g. <param key="k">abc</param> stores "abc" under
                            // "k".
                            param.value = parser.getAttributeValue(null, "value");
                            // If the next event is the param's end tag rather than text, the
                            // continue still lets case 3 store the pair.
                            eventType = parser.next();
                            if (eventType == 4) {
                                param.value = parser.getText();
                            }
                            // the event already read is handled by the next loop pass
                            continue;
                        } else {
                            break;
                        }
                    case 3:
                        tag = parser.getName();
                        if ("module".equals(tag)) {
                            // The module is added only at its end tag, so every param inside it is
                            // already in initParams.
                            config.modules.add(module);
                            break;
                        } else if ("param".equals(tag)) {
                            // A repeated key within one module keeps the last value, since put
                            // replaces the earlier one.
                            module.initParams.put(param.key, param.value);
                            break;
                        } else {
                            break;
                        }
                    case 4:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        return config;
    }


    /**
     * Returns null only if no parser can be created; problems after that yield a config that may
     * be partial or empty.
     */
    public static ServiceModuleConfig getServiceConfigFromResource(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            return getServiceConfigFromResource(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
    }


    public int describeContents() {
        return 0;
    }


    /**
     * Reads the list in the format writeToParcel produces, with each entry unparcelled by
     * ServiceConfigModule.CREATOR.
     */
    public void readFromParcel(Parcel in) {
        in.readTypedList(this.modules, ServiceConfigModule.CREATOR);
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.modules);
    }
}
