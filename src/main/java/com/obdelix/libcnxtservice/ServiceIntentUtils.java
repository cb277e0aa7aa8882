/*
 * Asks a receiver in the same app package to create service modules and blocks the caller until a
 * reply arrives or two seconds pass. The constructor starts a HandlerThread that delivers
 * ServiceResultReceiver results; createSvcModules broadcasts the config together with that
 * receiver, then waits on mSvcResCondition, which mCallback notifies after storing the reply
 * bundle in mResultData.
 */
package com.obdelix.libcnxtservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;

public class ServiceIntentUtils {
    private static final String TAG = ServiceModuleArg.class.getSimpleName();
    private static final Object mSyncObj = new Object();
    private static final Object mSvcResCondition = new Object();

    private static ServiceIntentUtils instance = null;

    private ServiceResultReceiver mSvcResReceiver;
    private Bundle mResultData = null;
    private Context mContext = null;


    public ServiceIntentUtils (Context context) {
        mContext = context;
        // Results are delivered on this separate looper thread, since the thread calling
        // createSvcModules sits blocked in wait.
        HandlerThread resultThread = new HandlerThread (TAG);
        resultThread.start ();
        mSvcResReceiver = new ServiceResultReceiver (new Handler (resultThread.getLooper ()));
        mSvcResReceiver.setReceiver (mCallback);
    }

    private static ServiceIntentUtils get () {
        return instance;
    }

    public static List<ServiceModuleDescriptor> getSvcModuleDescs () {
        return null;
    }

    private static void init (Context context) {
        if (instance == null) {
            synchronized (mSyncObj) {
                if (instance == null) {
                    instance = new ServiceIntentUtils (context);
                }
            }
        }
    }

    public static boolean svcModuleCmd (String modulePackName, ServiceModuleCommand cmd) {
        return false;
    }

    public boolean createSvcModules (ServiceModuleConfig moduleConfig) {
        Intent intent = new Intent ().setPackage (mContext.getPackageName ());
        intent.setAction ("com.obdelix.libsmartaudio.CREATE_MODULE");
        intent.putExtra ("extra_data", moduleConfig);
        intent.putExtra ("extra_receiver", mSvcResReceiver);
        mContext.sendBroadcast (intent);

        synchronized (mSvcResCondition) {
            try {
                // Wakes on the callback's notify or after 2000 ms; an interrupt is only logged and
                // falls through to the result check.
                mSvcResCondition.wait (2000);
            } catch (InterruptedException e) {
                e.printStackTrace ();
            }
        }

        if (mResultData != null) {
            boolean isSuccess = mResultData.getBoolean ("data_key");
            // Cleared after reading so the next call does not pick up this reply; a missing key
            // reads as false.
            mResultData = null;
            return isSuccess;
        }

        else {
            SmartLog.e (TAG, "createSvcModules: with null result!");
            return false;
        }

    }

    private ServiceResultReceiver.Receiver mCallback = new ServiceResultReceiver.Receiver () {
        @Override
        public void onReceiveResult (int resultCode, Bundle resultData) {
            // Stored before notify so the woken caller sees the bundle.
            mResultData = resultData;
            synchronized (mSvcResCondition) {
                mSvcResCondition.notify ();
            }
        }
    };
}
