/*
 * Immutable holder that groups a service configuration, its session and an Android Context, all
 * set once in the constructor.
 */
package unnamed;

import android.content.Context;

public final class ServiceBundle {

    public final ServiceConfig config;

    public final ServiceSession session;

    public final Context context;

    public ServiceBundle(ServiceConfig config, ServiceSession session, Context context) {
        this.config = config;
        this.session = session;
        this.context = context;
    }
}
