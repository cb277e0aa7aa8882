/*
 * Binds to the module install service of Google Play services. The overrides return the service
 * interface name, the start action, the feature list from ModuleInstallFeatures, a fixed number
 * from g and true from s. l turns a raw binder into a service interface.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class ModuleInstallClient extends com.google.android.gms.common.internal.a {

    public ModuleInstallClient(Context context, Looper looper, int i, UpgradeState2 upgradeState, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        super(context, looper, i, upgradeState, callbacks, failedListener);
    }

    @Override
    public final int g() {
        return 17895000;
    }

    @Override
    public final IInterface l(IBinder iBinder) {
        // A null binder gives a null interface instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        // Reuses the local interface when the binder is in this process and is already a
        // ModuleInstallProxy; otherwise wraps the binder in a new proxy under the same descriptor.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
        return queryLocalInterface instanceof ModuleInstallProxy ? (ModuleInstallProxy) queryLocalInterface : new ModuleInstallProxy(iBinder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService", 0);
    }

    @Override
    public final Feature[] n() {
        return ModuleInstallFeatures.FEATURES;
    }

    @Override
    public final String q() {
        return "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService";
    }

    @Override
    public final String r() {
        return "com.google.android.gms.chimera.container.moduleinstall.ModuleInstallService.START";
    }

    @Override
    public final boolean s() {
        return true;
    }
}
