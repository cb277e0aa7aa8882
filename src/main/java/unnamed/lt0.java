package unnamed;

import android.content.ComponentName;

/** Base of ServiceBinding: the bound service and its component name. */
public abstract class lt0 {
    public final CustomTabsServiceInterface service;
    public final ComponentName component;

    public lt0(CustomTabsServiceInterface service, ComponentName component) {
        this.service = service;
        this.component = component;
    }
}
