/*
 * Static client helpers for binding to CoreService and calling its module API. bindToService
 * starts the service and then binds through a ServiceWrapper. When the connection delivers a
 * CoreService.ServiceBinder, the wrapper stores the service in sService and notifies the caller's
 * connection and every registered ServiceCallback. The module helpers do nothing, or return null
 * or false, while sService is null. unbindFromService drops a token's connection and clears
 * sService once no connections remain.
 */
package com.obdelix.libcnxtservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.WeakHashMap;

public final class ServiceUtils {
    public static final int NO_ERROR = 0;
    public static final String TAG = "ServiceUtils";
    public static final int TCP_NETWORK_NOT_AVAILABLE = 1;
    public static boolean USE_BUILTIN_CODEC = false;

    public static ICoreService sService = null;
    /**
     * Insertion-ordered set returned directly by getCallbacks, so callers add and remove entries
     * on it; it has no locking.
     */
    private static final LinkedHashSet<ServiceCallback> sCallbacks = new LinkedHashSet<>();
    /**
     * Weak keys let an entry disappear once its token is no longer referenced elsewhere.
     */
    private static final WeakHashMap<SvcToken, ServiceWrapper> sServiceConnections = new WeakHashMap<>();


    public static LinkedHashSet<ServiceCallback> getCallbacks() {
        return sCallbacks;
    }


    public static SvcToken bindToService(Context context, ServiceConnection connection) {
        Intent serviceIntent = new Intent(context, CoreService.class);
        // Starting the service before binding keeps it running after every client unbinds, until
        // stopService is called.
        context.startService(serviceIntent);

        ServiceWrapper sc = new ServiceWrapper(connection);
        SvcToken token = new SvcToken(context);

        sServiceConnections.put(token, sc);

        // Flag 1 is Context.BIND_AUTO_CREATE. On failure null is returned, and the token stays in
        // sServiceConnections until it is collected.
        if (context.bindService(serviceIntent, sc, 1)) {
            return token;
        }
        return null;
    }


    public static void createSvcModules(ServiceModuleConfig config) {
        if (sService == null) {
            return;
        }
        sService.createSvcModules(config);
    }


    public static List<ServiceModuleDescriptor> getSvcModuleDescs() {
        if (sService == null) {
            return null;
        }
        return sService.getSvcModuleDescriptors();
    }


    public static void registerSvcModuleMsgListener(IServiceModuleMsgListener listener) {
        if (sService == null) {
            return;
        }

        sService.registerSvcModuleMsgListener(listener);
    }


    public static void releaseSvcModule(String id) {
        if (sService != null) {
            sService.releaseSvcModule(id);
        }
    }


    public static void stopService(Context context) {
        Intent serviceIntent = new Intent(context, CoreService.class);
        context.stopService(serviceIntent);
    }


    public static boolean svcModuleCmd(String moduleId, ServiceModuleCommand cmd) {
        if ((sService == null) || (cmd == null)) {
            return false;
        }

        // The module id is written into the caller's own command object before it is passed on.
        cmd.setModuleId(moduleId);
        try {
            return sService.svcModuleCmd(cmd);
        } catch (RuntimeException ex) {
            return false;
        }
    }


    public static void unbindFromService(SvcToken token) {
        if (token == null) {
            return;
        }

        ServiceWrapper sc = sServiceConnections.get(token);
        sServiceConnections.remove(token);
        if (sc == null) {
            return;
        }

        Context mContext = token.mContext;

        if (mContext == null) {
            return;
        }
        try {
            mContext.unbindService(sc);
        } catch (IllegalArgumentException e) {
        }


        if (sServiceConnections.isEmpty()) {
            sService = null;
        }
    }


    public static void unregisterSvcModuleMsgListener(IServiceModuleMsgListener listener) {
        if (sService == null) {
            return;
        }

        sService.unregisterSvcModuleMsgListener(listener);
    }

    public interface ServiceCallback {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    public static final class ServiceWrapper implements ServiceConnection {
        private final ServiceConnection mCallback;

        public ServiceWrapper(ServiceConnection callback) {
            this.mCallback = callback;
        }


        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Only a local binder from CoreService sets sService; with any other binder the field
            // is left as it was, but the callbacks still run.
            if ((binder instanceof CoreService.ServiceBinder)) {
                sService = ((CoreService.ServiceBinder) binder).getService();
            }

            if (mCallback != null) {
                mCallback.onServiceConnected(className, binder);
            }

            for (ServiceCallback callback : ServiceUtils.getCallbacks()) {
                callback.onServiceConnected();

            }

        }


        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            // The wrapped connection is notified before sService is cleared, so it can still reach
            // the service; the global callbacks run afterwards.
            sService = null;

            for (ServiceCallback callback : ServiceUtils.getCallbacks()) {
                callback.onServiceDisconnected();
            }
        }
    }

    public static final class SvcToken {
        public Context mContext;

        public SvcToken(Context context) {
            this.mContext = context;
        }
    }
}
