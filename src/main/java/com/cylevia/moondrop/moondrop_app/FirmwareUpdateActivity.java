/*
 * Screen that runs a headset firmware update and reports the result to Flutter. onCreate reads the
 * firmware URI and shows a progress dialog. An AsyncTask polls the update progress into the
 * dialog, while a runnable on a dedicated HandlerThread performs the update itself. When the
 * update call returns, the runnable stops the poller and moves to the UI thread. There the dialog
 * is dismissed, Flutter receives "syncSyOtaCompleted" with a success flag, and the activity
 * finishes. onDestroy tears down the dialogs, the thread and the poller.
 */
package com.cylevia.moondrop.moondrop_app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obdelix.cnxtusbcheadset.GenericReturnValue;
import com.obdelix.conexantusbtypec.crash.ActivityCollector;
import com.obdelix.conexantusbtypec.svcimpl.SvcModClient;
import com.obdelix.conexantusbtypec.svcimpl.UsbControllerBase;
import com.obdelix.libcnxtservice.SmartLog;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import unnamed.StoragePermission;

public class FirmwareUpdateActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FirmwareUpdateActivity";
    private ProgressDialog mUpdateFwProgressDialog;
    private AlertDialog mSuccessAlertDialog;
    private static final int INSTALL_TOKEN = 1;
    private static final int APP_STORAGE_ACCESS_REQUEST_CODE = 509;
    private UpdateFwAsyncTask mUpdateFwAsyncTask;
    /**
     * Replaced in initData by the "uriString" extra, which is null when the intent lacks it.
     */
    private String firmwareUri = "";

    /** runnable to call update firmware */
    private Handler mUpdateFWHandler = null;
    private HandlerThread mUpdateFWHandlerThread = null;
    /**
     * Runs on the UpdateFirmware thread, so the update call does not block the UI thread.
     */
    private Runnable mUpdateFWRunnable = new Runnable() {

        @Override
        public void run() {
            // Without a headset controller, or without its answer, the update has failed.
            UsbControllerBase usb = SvcModClient.getUsb();
            GenericReturnValue ret = usb != null ? usb.updateFirmware(firmwareUri) : null;
            // Success requires a controller and a result whose resValue is 0. A missing controller
            // or a null result counts as failure.
            boolean success = ret != null && ret.resValue == 0;
            Log.d(TAG, "mUpdateFWRunnable: update firmware : " + (success ? " Success" : " Failure"));

            if(mUpdateFwAsyncTask != null) {
                // The flag is volatile, so the poller sees it on its next loop pass and stops even
                // if cancel has no effect.
                mUpdateFwAsyncTask.mIsRunning = false;

                if (mUpdateFwAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    Log.d(TAG, "mUpdateFWRunnable: cancel mUpdateFwAsyncTask");
                    mUpdateFwAsyncTask.cancel(true);
                }
            }
            // Dialogs and toasts must be touched on the UI thread, so the result is handed over
            // through runOnUiThread.
            showUpdatedStatusDialog(success);
        }
    };

    private void initData() {
        // init looper to start update firmware
        this.mUpdateFWHandlerThread = new HandlerThread("UpdateFirmware");
        this.mUpdateFWHandlerThread.start();
        // The handler's looper belongs to the new thread, so anything posted to mUpdateFWHandler
        // runs off the main thread.
        this.mUpdateFWHandler = new Handler(this.mUpdateFWHandlerThread.getLooper());

        Intent str = getIntent();
        firmwareUri = str.getStringExtra("uriString");
    }

    private void applyUpdatedStatus(boolean firmUpdate) {
        if (this.mUpdateFwProgressDialog != null && this.mUpdateFwProgressDialog.isShowing()) {
            this.mUpdateFwProgressDialog.dismiss();
        }

        if (firmUpdate) {
            notifySynopsysOtaCompleted(true);
        } else {
            Toast.makeText(this, "Firmware Update Failed", Toast.LENGTH_SHORT).show();
            notifySynopsysOtaCompleted(false);
        }
        // Finishing here closes the screen after success or failure alike, with onDestroy doing
        // the cleanup.
        this.finish();
    }

    private void notifySynopsysOtaCompleted(boolean success) {
        MethodChannel methodChannel = MethodChannelSingleton.getMethodChannel();
        // Without a registered channel, Flutter is never told the outcome, though the activity
        // still finishes.
        if (methodChannel == null) {
            Log.w(TAG, "notifySynopsysOtaCompleted: methodChannel is null");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("success", success);
        methodChannel.invokeMethod("syncSyOtaCompleted", map);
    }

    private void showUpdateFirmwareDialog() {
        this.mUpdateFwProgressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        this.mUpdateFwProgressDialog.setTitle(getString(R.string.firmware_update_in_progress));
        this.mUpdateFwProgressDialog.setCancelable(false);
        this.mUpdateFwProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        AsyncTask<Void, ?, ?> task = this.mUpdateFwAsyncTask;
        // Any earlier poller still pending or running is cancelled, so only one task updates the
        // dialog.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            SmartLog.d(TAG, "showUpdateFirmwareDialog: cancel asynctask");
            this.mUpdateFwAsyncTask.cancel(true);
        }
        this.mUpdateFwAsyncTask = new UpdateFwAsyncTask();
        // The dialog must exist before execute, because onPreExecute shows it.
        this.mUpdateFwAsyncTask.execute();
    }

    public class UpdateFwAsyncTask extends AsyncTask<Void, Integer, Integer> {
        public volatile boolean mIsRunning = true;

        protected Integer doInBackground(Void... voids) {
            SmartLog.d(TAG, "doInBackground: ");
            int returnVal = 0;
            do {
                try {
                    // Out-of-range progress is published once before this check ends the loop. For
                    // example, a reading of -1 is shown, and the next pass returns 1.
                    if ((returnVal < 0) || (returnVal > 100) || !mIsRunning) {
                        return 1; // stop polling if progress is out of range or the task was stopped
                    } else {
                        // Sleeping between reads gives one progress query about every 200 ms.
                        Thread.sleep(200);
                        if (null == SvcModClient.getUsb()) {
                            return 1;
                        } else {
                            returnVal = SvcModClient.getUsb().getUpdateFirmwareProgress();
                            SmartLog.d(TAG, "doInBackground: curProgress is : " + returnVal);
                            publishProgress(returnVal);
                        }
                    }
                } catch (NullPointerException nullEx) {
                    return null;
                } catch (ClassCastException castEx) {
                    return null;
                } catch (InterruptedException interruptedEx) {
                    // An interrupted sleep, such as one caused by cancel(true), is rethrown
                    // unchecked and ends the task.
                    throw new RuntimeException();
                }
            }
            while (returnVal != 100);
            return 1;
        }


        protected void onPostExecute(Integer result) {
            SmartLog.d(TAG, "onPostExecute: ");
            // AsyncTask does not call this after cancellation, so a cancelled poller leaves
            // dismissal to applyUpdatedStatus or onDestroy.
            mUpdateFwProgressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            mUpdateFwProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mUpdateFwProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            mIsRunning = false;
        }
    }


    private void showUpdatedStatusDialog (final boolean firmUpdated) {
        runOnUiThread( () -> applyUpdatedStatus(firmUpdated) );
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // A result code of -1 is Activity.RESULT_OK, so only a successful return from request 509
        // counts as granted.
        if(i1 == -1 && i == APP_STORAGE_ACCESS_REQUEST_CODE) {
            StoragePermission.onGranted();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        ActivityCollector.addActivity(this);

        initData();

        showUpdateFirmwareDialog();

        // Removing any pending copy first keeps exactly one update run queued on the worker
        // thread.
        mUpdateFWHandler.removeCallbacks(mUpdateFWRunnable);
        mUpdateFWHandler.post(mUpdateFWRunnable);
    }

    protected void onDestroy() {
        SmartLog.d(TAG, "onDestroy: ");

        if (this.mSuccessAlertDialog != null && this.mSuccessAlertDialog.isShowing()) {
            this.mSuccessAlertDialog.dismiss();
        }

        if (this.mUpdateFwProgressDialog != null && this.mUpdateFwProgressDialog.isShowing()) {
            this.mUpdateFwProgressDialog.dismiss();
            this.mUpdateFwProgressDialog = null;
        }

        if (this.mUpdateFWHandler != null) {
            if(this.mUpdateFWRunnable != null) {
                // Dropping the queued runnable stops an update from starting after the screen is
                // gone. A run already in progress continues.
                this.mUpdateFWHandler.removeCallbacks(mUpdateFWRunnable);
                this.mUpdateFWRunnable = null;
            }
            this.mUpdateFWHandler = null;
        }

        if (this.mUpdateFWHandlerThread != null) {
            // quitSafely ends the worker thread once any message it is already handling finishes.
            this.mUpdateFWHandlerThread.quitSafely();
            this.mUpdateFWHandlerThread = null;
        }

        AsyncTask<Void, ?, ?> task = this.mUpdateFwAsyncTask;
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            // Both the flag and the interrupt are used, so the poller stops whether it is sleeping
            // or between reads.
            this.mUpdateFwAsyncTask.mIsRunning = false;
            this.mUpdateFwAsyncTask.cancel(true);
        }

        super.onDestroy();
    }
}
