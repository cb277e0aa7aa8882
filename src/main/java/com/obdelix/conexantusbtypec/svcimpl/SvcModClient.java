/*
 * Tracks at most one attached USB audio device for the app and exposes a controller for it. A
 * single instance is built by initClient, which loads the service-module configuration and
 * registers a message listener for the USB module. Attach, permission and detach messages then
 * arrive through that listener and update the shared session and controller fields. Each change is
 * pushed to the registered plug or permission listeners, and static getters hand out the current
 * controller viewed as one of several feature interfaces. releaseClient tears everything down so a
 * later initClient can start fresh.
 */
package com.obdelix.conexantusbtypec.svcimpl;

import android.content.Context;

import com.obdelix.conexantusbtypec.common.ApplicationData;
import com.obdelix.debugfeature.IAHBInteraction;
import com.obdelix.debugfeature.ICmdSender;
import com.obdelix.debugfeature.IFM;
import com.obdelix.debugfeature.IHidCmd;
import com.obdelix.genericfeature.IEqualizer;
import com.obdelix.genericfeature.IFreeman;
import com.obdelix.libcnxtservice.BooleanMsgArg;
import com.obdelix.libcnxtservice.IServiceModuleMsgListener;
import com.obdelix.libcnxtservice.LongMsgArg;
import com.obdelix.libcnxtservice.ServiceModuleArg;
import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.ServiceModuleConfig;
import com.obdelix.libcnxtservice.ServiceModuleDescriptor;
import com.obdelix.libcnxtservice.ServiceUtils;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.service.USBSessionMsgArg;
import com.obdelix.libcnxtservice.service.UsbSessionDescriptor;
import com.obdelix.libcnxtservice.utils.Helper;
import com.cylevia.moondrop.moondrop_app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SvcModClient {

    private static final String TAG = SvcModClient.class.getSimpleName();

    public static final String USBModuleID = "SYNAUSBModule";

    /**
     * Lock guarding creation and teardown of mInstance in initClient and releaseClient; get()
     * reads the field without it.
     */
    private static final Object mSyncObj = new Object();

    private static SvcModClient mInstance = null;

    public static String getTag() {
        return TAG;
    }

    public static SvcModClient get() {
        return mInstance;
    }

    /**
     * Returns null when there is no client or controller, since casting null succeeds and yields
     * null. When the controller exists but does not implement IAHBInteraction, the
     * ClassCastException is printed and null is returned as well. The other typed getters below
     * follow the same rule for their own interface.
     */
    public static IAHBInteraction getUSBDebugAHB() {
        UsbControllerBase ctrl = SvcModClient.getUsb();
        try {
            return (IAHBInteraction) ctrl;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ICmdSender getUSBDebugCmdSender() {
        UsbControllerBase ctrl = SvcModClient.getUsb();
        try {
            return (ICmdSender) ctrl;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IFM getUSBDebugFM() {
        UsbControllerBase ctrl = SvcModClient.getUsb();
        try {
            return (IFM) ctrl;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IHidCmd getUSBDebugHidCmd() {
        UsbControllerBase ctrl = SvcModClient.getUsb();
        try {
            return (IHidCmd) ctrl;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IFreeman getUSBFreeman() {
        UsbControllerBase ctrl = SvcModClient.getUsb();
        try {
            return (IFreeman) ctrl;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null when initClient has not run, after releaseClient has cleared the instance, and while no
     * controller has been created.
     */
    public static UsbControllerBase getUsb() {
        return SvcModClient.get() != null ? SvcModClient.get().getUsbCtrl() : null;
    }

    public static IEqualizer getUsbEQ() {
        UsbControllerBase ctrl = SvcModClient.getUsb();
        try {
            return (IEqualizer) ctrl;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Context mContext = null;

    private final List<DevicePlugListener> devicePlugListeners = new ArrayList<>();
    /**
     * Listener when usb device permission changes
     */
    private final List<DevicePermissionListener> devicePermissionListeners = new ArrayList<>();

    /**
     * The one active device session: set by an accepted attach and cleared by the matching detach.
     * Further attach messages are ignored while it is set.
     */
    private UsbSessionDescriptor mUsbSession = null;
    /**
     * Built from mUsbSession by tryCreateController; released and cleared on detach and in
     * release.
     */
    private UsbControllerBase mUsbCtrl = null;
    /**
     * Only stored by setPhoneState and read back by getPhoneCallState; nothing in this class acts
     * on it.
     */
    private int mPhoneCallState = 0;

    IServiceModuleMsgListener mUsbSvcMsgListener = new IServiceModuleMsgListener() {
        @Override
        public String getId() {
            return "UsbModuleClient";
        }

        @Override
        public String getModuleId() {
            return USBModuleID;
        }

        // Only arg0 == 1 is dispatched; other values are logged and dropped. Within it, arg1 picks
        // the event: 1 is an attach with the session in arg3, 2 a permission change with the
        // session id in arg2 and the flag in arg3, 3 a detach with the session id in arg2, and 4
        // is accepted and ignored. Anything else is logged as an error. For example, (1, 3, 7, x)
        // detaches only if the current session id is 7.
        @Override
        public void onMessage(int arg0, int arg1, int arg2, ServiceModuleArg arg3) {
            SmartLog.d(getTag(), "onMessage: arg0:" + arg0 + ", arg1:" + arg1 + ", arg2:" + arg2);
            if (arg0 == 1) {
                if (arg1 == 1) {
                    USBSessionMsgArg msgArg = (USBSessionMsgArg) arg3;
                    onDeviceAttach(msgArg.getSession());
                } else if (arg1 == 2) {
                    BooleanMsgArg msgArg = (BooleanMsgArg) arg3;
                    onDevicePermissionChanged(arg2, msgArg.getMsg());
                } else if (arg1 == 3) {
                    onDeviceDetach(arg2);
                } else if (arg1 == 4) {
                    // Firmware update state messages are accepted but not handled here
                    LongMsgArg msgArg = (LongMsgArg) arg3;
                } else {
                    SmartLog.e(getTag(), "onMessage: No such MSG:" + arg1);
                }
            }
        }
    };

    /**
     * Builds the service modules from the raw service_module_config resource. It then registers
     * mUsbSvcMsgListener only if a module with id USBModuleID was created; otherwise this client
     * never sees USB events. A null descriptor list makes requireNonNull throw
     * NullPointerException.
     */
    private void init(Context ctx) {
        SmartLog.d(TAG, "init: ");
        mContext = ctx;

        ServiceUtils.createSvcModules(
                ServiceModuleConfig.getServiceConfigFromResource(
                        Helper.getRawResource(mContext,
                                R.raw.service_module_config)));

        List<ServiceModuleDescriptor> items = ServiceUtils.getSvcModuleDescs();
        for (ServiceModuleDescriptor item : Objects.requireNonNull(items)) {
            switch (item.getModuleId()) {
                case USBModuleID:
                    ServiceUtils.registerSvcModuleMsgListener(mUsbSvcMsgListener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lazy singleton creation under mSyncObj. Later calls are ignored, including their context,
     * until releaseClient clears the instance.
     */
    public static void initClient(Context ctx) {
        synchronized (mSyncObj) {
            if (null == mInstance) {
                mInstance = new SvcModClient();
                mInstance.init(ctx);
            }
        }
    }

    /**
     * Rejects a null descriptor or device and, since only one device is tracked, any attach while
     * a session is already held. The controller is created before listeners run, so they can fetch
     * it through getUsb.
     */
    private void onDeviceAttach(UsbSessionDescriptor descriptor) {
        if (descriptor == null || descriptor.getUsbDevice() == null) {
            SmartLog.e(TAG, "onDeviceAttach: descriptor or usb device is null");
            return;
        }
        if (mUsbSession != null) {
            SmartLog.e(TAG, "onDeviceAttach: already attached a usb device!!!");
            return;
        }
        mUsbSession = descriptor;
        tryCreateController();
        // Iterates over a copy so listeners may add or remove listeners during the callback. Each
        // call is caught separately so one failing listener does not stop the rest.
        for (DevicePlugListener listener : new ArrayList<>(devicePlugListeners)) {
            if (null == listener) {
                continue;
            }

            try {
                listener.onStateChange(mUsbSession, true);
            } catch (Throwable throwable) {
                SmartLog.e(TAG, "onDeviceAttach: listener failed", throwable);
            }
        }
    }

    /**
     * Ignored unless id matches the current session id. Listeners are told before the controller
     * is released and the session cleared, so both are still available during the callback.
     */
    private void onDeviceDetach(int id) {
        if (mUsbSession == null || mUsbSession.getSessionId() != id) {
            SmartLog.e(TAG, "onDeviceDetach: no device when detach or sessionId not match!!!");
            return;
        }
        for (DevicePlugListener listener : new ArrayList<>(devicePlugListeners)) {
            if (null == listener) {
                continue;
            }

            try {
                listener.onStateChange(mUsbSession, false);
            } catch (Throwable throwable) {
                SmartLog.e(TAG, "onDeviceDetach: listener failed", throwable);
            }
        }
        if (mUsbCtrl != null) {
            mUsbCtrl.release();
            mUsbCtrl = null;
        }
        mUsbSession = null;
        ApplicationData.release();
    }

    /**
     * Updates the stored flag for the matching session only, then retries controller creation.
     * tryCreateController ignores permission, so a controller may already exist from the attach,
     * and it is kept.
     */
    private void onDevicePermissionChanged(int sessionId, boolean hasPermission) {
        if (mUsbSession == null || mUsbSession.getSessionId() != sessionId) {
            SmartLog.e(TAG, "onDevicePermissionChanged: no device or sessionId not match!!!");
            return;
        }
        mUsbSession.setHasPermission(hasPermission);
        tryCreateController();
        for (DevicePermissionListener listener: new ArrayList<>(devicePermissionListeners)) {
            if (null == listener) {
                continue;
            }

            try {
                listener.onStateChange(mUsbSession, hasPermission);
            } catch (Throwable throwable) {
                SmartLog.e(TAG, "onDevicePermissionChanged: listener failed", throwable);
            }
        }
    }

    /**
     * Releases and drops the instance under the lock, so get() and the static getters return null
     * afterwards and initClient can build a new client.
     */
    public static void releaseClient() {
        synchronized (mSyncObj) {
            if (null != mInstance) {
                mInstance.release();
                mInstance = null;
            }
            SmartLog.d(TAG, "releaseClient done");
        }
    }

    /**
     * Returns true when a controller exists afterwards. A new one is built only if none exists and
     * the session's device type is 101, which yields a FreemanController; any other type leaves
     * mUsbCtrl null and returns false. An existing controller is kept even if mUsbSession was
     * replaced, so it keeps the descriptor it was built with.
     */
    private boolean tryCreateController() {
        if (mUsbSession == null) {
            SmartLog.e(TAG, "tryCreateController: no usb session");
            return false;
        }
        if(mUsbCtrl == null) {
            if (mUsbSession.getDeviceType() == 101) {
                mUsbCtrl = new FreemanController(mContext, USBModuleID, mUsbSession);
            }
            if (mUsbCtrl == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Add usb device permission listener
     * @param listener usb device permission listner
     */
    public void addDevicePermissionListener(DevicePermissionListener listener) {
        // Null listeners and ones already registered (compared by equals) are skipped, so each
        // listener is notified once per event.
        if (null == listener || devicePermissionListeners.contains(listener)) {
            return;
        }

        devicePermissionListeners.add(listener);
    }

    /**
     * Same null and duplicate rules as addDevicePermissionListener.
     */
    public void addDevicePlugListener(DevicePlugListener listener) {
        if (null == listener || devicePlugListeners.contains(listener)) {
            return;
        }

        devicePlugListeners.add(listener);
    }

    private final List<FirmwareUpdatedListener> mFirmwareUpdatedListener
                                                    = new ArrayList<>();
    /**
     * Unlike the other add methods, this one accepts null and duplicates.
     */
    public void addFirmwareUpdatedListener(FirmwareUpdatedListener l) {
        mFirmwareUpdatedListener.add(l);
    }

    /**
     * Requires a session that has permission, then sends a try-create command for its session id.
     * Success needs the command to be delivered, a reply of 1 and a non-null session in the
     * output. That session then replaces mUsbSession before controller creation. Any other outcome
     * returns false and leaves the state unchanged.
     */
    public boolean checkIsSupportedDevice() {
        if (checkUsbSession(true)) {
            ServiceModuleCommand cmd = UsbModImpl.bldCmdTryCreateCnxtSession(
                    mUsbSession.getSessionId());
            if (ServiceUtils.svcModuleCmd(USBModuleID, cmd) && (cmd != null)
                    && (cmd.getReply() == 1L)) {
                UsbSessionDescriptor descriptor =
                        ((USBSessionMsgArg) cmd.getOutputParam()).getSession();
                if (descriptor != null) {
                    mUsbSession = descriptor;
                    tryCreateController();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With permission true, a session lacking permission counts as absent. For example, a held
     * session whose flag is false gives false for checkUsbSession(true) but true for
     * checkUsbSession(false). With no session, the result is always false.
     */
    public boolean checkUsbSession(boolean permission) {
        if (mUsbSession != null) {
            return !permission || mUsbSession.getHasPermission();
        }
        return false;
    }

    public void forceDetectUSBDevice() {
        ServiceModuleCommand cmd = UsbModImpl.bldCmdForceDetectUSBDevice();
        // The command's result is discarded.
        ServiceUtils.svcModuleCmd(USBModuleID, cmd);
    }

    public int getPhoneCallState() {
        return mPhoneCallState;
    }

    public UsbControllerBase getUsbCtrl() {
        return mUsbCtrl;
    }

    /**
     * Unregisters first so no message arrives while the lists are cleared, then releases the USB
     * service module and finally the controller. The session field is left as it was.
     */
    public void release() {
        SmartLog.d(TAG, "release: ");
        if (mUsbSvcMsgListener != null) {
            ServiceUtils.unregisterSvcModuleMsgListener(mUsbSvcMsgListener);
        }

        if (null != devicePlugListeners) {
            devicePlugListeners.clear();
        }

        if (null != devicePermissionListeners) {
            devicePermissionListeners.clear();
        }

        // The service module is released whether or not a controller was created.
        ServiceUtils.releaseSvcModule(USBModuleID);
        if (mUsbCtrl != null) {
            mUsbCtrl.release();
            mUsbCtrl = null;
        }
    }

    public void requestPermission() {
        // Sends a request only for a held session that lacks permission. No outcome is returned;
        // within this class the permission flag changes only through onDevicePermissionChanged.
        if (checkUsbSession(false) && !mUsbSession.getHasPermission()) {
            ServiceModuleCommand cmd = UsbModImpl.bldCmdRequestUSBPermission(
                    mUsbSession.getSessionId());
            ServiceUtils.svcModuleCmd(USBModuleID, cmd);
        }
    }

    public void setPhoneState(int state) {
        this.mPhoneCallState = state;
    }

    /**
     * Listener when usb device permission changes
     */
    public interface DevicePermissionListener {
        void onStateChange(UsbSessionDescriptor session, boolean hasPermission);
    }

    /**
     * Called with true after an accepted attach, and with false before a detach tears the session
     * down.
     */
    public interface DevicePlugListener {
        void onStateChange(UsbSessionDescriptor session, boolean plugged);
    }

    public interface FirmwareUpdatedListener {
        void onStateChange(boolean isSuccess);
    }
}
