/*
 * Passes a custom tabs service and component name to ServiceBindingBase unchanged.
 */
package unnamed;

import android.content.ComponentName;

public final class ServiceBinding extends ServiceBindingBase {
    public ServiceBinding(CustomTabsServiceInterface service, ComponentName component) {
        super(service, component);
    }
}
