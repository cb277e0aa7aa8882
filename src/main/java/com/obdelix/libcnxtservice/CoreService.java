package com.obdelix.libcnxtservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.NotificationBuilder;

@SuppressWarnings("unused")
public class CoreService extends Service implements ICoreService {
    private static final String TAG = CoreService.class.getSimpleName();

    public static final String ACTION_CNXT_WATCHDOG_OF_SERVICE = "om.obdelix.libsmartaudio.watchdog";
    public static final String ACTION_CNXT_SVC_ACTION_CREATE_MODULE = "com.obdelix.libsmartaudio.CREATE_MODULE";
    public static final String ACTION_CNXT_SVC_ACTION_GET_DESCRIPTOR = "com.obdelix.libsmartaudio.GET_DESCRIPTOR";
    public static final String ACTION_CNXT_SVC_ACTION_SEND_COMMAND = "com.obdelix.libsmartaudio.SEND_COMMAND";

    public static final String ACTION_CNXT_SVC_EXTRA_DATA = "extra_data";
    public static final String ACTION_CNXT_SVC_EXTRA_RECEIVER = "extra_receiver";
    public static final String ACTION_RESULT_DATA_KEY = "data_key";

    public static final int ACTION_RESULT_CODE_CREATE_MODULE = 1;
    public static final int ACTION_RESULT_CODE_GET_DESCRIPTOR = 2;
    public static final int ACTION_RESULT_CODE_SEND_COMMAND = 3;
    public static final int ACTION_RESULT_CODE_REGISTER_MSG_LISTENER = 4;
    public static final int ACTION_RESULT_CODE_UNREGISTER_MSG_LISTRNER = 5;

    private final Object mServiceModuleSyncObj = new Object();
    private final IBinder mBinder = new ServiceBinder(this);
    private int mServiceStartId = -1;

    private String createNotificationChannel() {
        String channelId = "syna_service";
        String channelName = "Background Service";
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    private void startForegroundNew() {
        String NOTIFICATION_CHANNEL_ID = createNotificationChannel();
        NotificationBuilder notificationBuilder = new NotificationBuilder(this, NOTIFICATION_CHANNEL_ID);
        // flag 2 marks the notification as ongoing
        notificationBuilder.setFlag(2, true);
        notificationBuilder.notification.icon = R.drawable.ic_launcher;
        notificationBuilder.category = "service";
        Notification notification = notificationBuilder.build();
        startForeground(Integer.MAX_VALUE, notification);
    }

    /**
     * Creates service modules in current process.
     *
     * @param config See {@link ServiceModuleConfig} object for module configuration.
     * @return true - if operation is successful, false otherwise.
     */
    @Override
    public boolean createSvcModules(ServiceModuleConfig config) {
        SmartLog.d(TAG, "createSvcModules: ");
        boolean ret = false;
        synchronized (mServiceModuleSyncObj) {
            try {
                ret = ServiceModuleManager.get().createModules(config);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Release a modules from current process.
     *
     * @param moduleName Specify the module name to used to create the module.
     */
    @Override
    public void releaseSvcModule(String moduleName) {
        synchronized (mServiceModuleSyncObj) {
            ServiceModuleManager.get().releaseModule(moduleName);
        }
    }

    /**
     * Get created service modules descriptor list, will get all created module descriptors.
     *
     * @return Returns an list of module descriptor object with current presents modules.
     */
    @Override
    public List<ServiceModuleDescriptor> getSvcModuleDescriptors() {
        List<ServiceModuleDescriptor> result;
        synchronized (mServiceModuleSyncObj) {
            result = ServiceModuleManager.get().getModuleDescriptors();
        }
        return result;
    }

    /**
     * Register a service module message listener, must create service modules
     * before call this method.
     *
     * @param listener Specify the listener to receive all module's runtime messages from core.
     * @return true - if operation is successful, false otherwise.
     */
    @Override
    public boolean registerSvcModuleMsgListener(final IServiceModuleMsgListener listener) {
        boolean ret;
        synchronized (mServiceModuleSyncObj) {
            if (ServiceModuleManager.get() == null) return false;
            ret = ServiceModuleManager.get().registerSvcModuleMsgListener(listener);
        }
        return ret;
    }

    /**
     * Unregister a service module message listener.
     *
     * @param listener Specify the listener to unregister.
     */
    @Override
    public void unregisterSvcModuleMsgListener(IServiceModuleMsgListener listener) {
        synchronized (mServiceModuleSyncObj) {
            if (ServiceModuleManager.get() != null) {
                ServiceModuleManager.get().unregisterSvcModuleMsgListener(listener);
            }
        }
    }

    /**
     * Send command to a specified service module.
     *
     * @param command See {@link ServiceModuleCommand} class for command creation.
     * @return true - if operation is successful, false otherwise.
     */
    @Override
    public boolean svcModuleCmd(ServiceModuleCommand command) {
        return ServiceModuleManager.get().moduleCommand(command);
    }

    /**
     * Returns the binder that gives bound clients access to this service.
     *
     * @param intent The Intent that was used to bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        SmartLog.d(TAG, "onBind: ");
        return mBinder;
    }


    /**
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ServiceModuleManager.initModuleManager(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CNXT_SVC_ACTION_CREATE_MODULE);
        filter.addAction(ACTION_CNXT_SVC_ACTION_GET_DESCRIPTOR);
        filter.addAction(ACTION_CNXT_SVC_ACTION_SEND_COMMAND);
        registerReceiver(mIntentReceiver, filter, Context.RECEIVER_EXPORTED);
        SmartLog.d(TAG, "onCreate: ");
    }

    /**
     * Called by the system when the service is running and is no longer used.
     * Use this method to do any final cleanup for the service, freeing anything
     * previously allocated in {@link #onCreate()}.  Is it called before the service
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        stopForeground(0);
        synchronized (mServiceModuleSyncObj) {
            ServiceModuleManager.releaseModuleManager();
        }
        super.onDestroy();
    }

    /**
     * Called by the system every time a client starts the service by calling
     * {@link android.content.Context#startService}, passing it the Intent
     * specified to {@link android.content.Context#startService}.  This is where you
     * will do any work and modify the service to begin running. It will
     * continue running until it is explicitly stopped by anyone who calls
     * {@link android.content.Context#stopService}.
     *
     * @param intent  The Intent supplied to {@link android.content.Context#startService},
     *                as given.  This may be null if the service is being restarted after
     *                its process has gone away, and it had previously returned anything
     *                except {@link android.app.Service#START_STICKY_COMPATIBILITY}.
     * @param startId A unique integer representing this specific request to
     *                start.  Use with {@link #stopSelfResult(int)}.
     * @return Return one of {@link android.app.Service#START_STICKY},
     * {@link android.app.Service#START_NOT_STICKY}, {@link android.app.Service#START_REDELIVER_INTENT},
     * or {@link android.app.Service#START_STICKY_COMPATIBILITY}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SmartLog.d(TAG, "onStartCommand: ");
        mServiceStartId = startId;
        return Service.START_NOT_STICKY;
    }


    /**
     * Called by the system when the current service intent was unbinded by all clients.
     *
     * @param intent The service intent.
     * @return Return true if you would like to have the service's {@link #onRebind}
     * method later called when new clients bind to it.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        SmartLog.d(TAG, "onUnbind: ");
        stopSelf(mServiceStartId);
        return true;
    }

    /**
     * Default implementation of {@link #onTaskRemoved(Intent)} for
     * services that do not need to handle when their task is removed.  This will
     * terminate the service.
     *
     * @param rootIntent The original root Intent that was used to launch the task
     *                   that is being removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        unregisterReceiver(mIntentReceiver);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Objects.requireNonNull(action);
            switch (action) {
                case ACTION_CNXT_SVC_ACTION_CREATE_MODULE: {
                    ServiceModuleConfig config = intent.getParcelableExtra(ACTION_CNXT_SVC_EXTRA_DATA);
                    boolean ret = createSvcModules(config);
                    ResultReceiver receiver = intent.getParcelableExtra(ACTION_CNXT_SVC_EXTRA_RECEIVER);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(ACTION_RESULT_DATA_KEY, ret);
                    receiver.send(ACTION_RESULT_CODE_CREATE_MODULE, bundle);
                    break;
                }
                case ACTION_CNXT_SVC_ACTION_GET_DESCRIPTOR: {
                    List<ServiceModuleDescriptor> desc = getSvcModuleDescriptors();
                    ResultReceiver receiver = intent.getParcelableExtra(ACTION_CNXT_SVC_EXTRA_RECEIVER);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(ACTION_RESULT_DATA_KEY, (ArrayList<? extends Parcelable>) desc);
                    receiver.send(ACTION_RESULT_CODE_GET_DESCRIPTOR, bundle);
                    break;
                }
                case ACTION_CNXT_SVC_ACTION_SEND_COMMAND: {
                    ServiceModuleCommand command = intent.getParcelableExtra(ACTION_CNXT_SVC_EXTRA_DATA);
                    boolean ret = svcModuleCmd(command);
                    ResultReceiver receiver = intent.getParcelableExtra(ACTION_CNXT_SVC_EXTRA_RECEIVER);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(ACTION_RESULT_DATA_KEY, ret);
                    receiver.send(ACTION_RESULT_CODE_SEND_COMMAND, bundle);
                    break;
                }
            }
        }
    };

    public static class ServiceBinder extends Binder {
        private final CoreService mService;

        public ServiceBinder(CoreService service) {
            mService = service;
        }

        public ICoreService getService() {
            return mService;
        }
    }

}
