package unnamed;

import android.content.ComponentName;

/** Base of ServiceBinding: the bound service and its component name. */
public abstract class ServiceBindingBase {
    public final CustomTabsServiceInterface service;
    public final ComponentName component;

    public ServiceBindingBase(CustomTabsServiceInterface service, ComponentName component) {
        this.service = service;
        this.component = component;
    }
}
