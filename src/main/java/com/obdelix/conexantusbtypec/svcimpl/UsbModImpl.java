/*
 * Keeps one session per attached USB device and reports session changes, permission results and
 * key presses to message listeners, always under message category 1. When a device is attached it
 * first gets a USBUnKnownSession; if permission is already granted, it is swapped at once for a
 * session built from CnxtUsbFactory, otherwise a client can ask for permission (command 100) and
 * later ask for the swap (command 102). mSessions is shared by the device callbacks and the
 * command handlers, so every read or change of it goes through sessionsLock, and each listed
 * session is also registered as a command executor. Known sessions get mUsbKeyListener, whose
 * events come back through dispatchUsbKeyEvent as message 4.
 */
package com.obdelix.conexantusbtypec.svcimpl;

import android.hardware.usb.UsbDevice;

import com.obdelix.cnxtusbcheadset.CnxtUsbDeviceBase;
import com.obdelix.cnxtusbcheadset.CnxtUsbFactory;
import com.obdelix.genericfeature.IUsbKeyEventListener;
import com.obdelix.libcnxtservice.BooleanMsgArg;
import com.obdelix.libcnxtservice.LongMsgArg;
import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.service.USBModuleBase;
import com.obdelix.libcnxtservice.service.USBSessionBase;
import com.obdelix.libcnxtservice.service.USBSessionMsgArg;
import com.obdelix.libcnxtservice.service.USBUnKnownSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.UsbKeyEventForwarder;

public class UsbModImpl extends USBModuleBase {
    /**
     * The builders and handleModuleCommand use the literal values 100, 101 and 102 rather than
     * these constants, so a changed value here must also be changed there.
     */
    public static final int CMD_ID_FORCE_DETECT_USB_DEVICE = 101;
    public static final int CMD_ID_REQUEST_USB_DEVICE_PERMISSION = 100;
    public static final int CMD_ID_TRY_CREATE_CNXT_SESSION = 102;
    public static final int MSG_CATEGORY_MODULE_USB_DEVICE = 1;
    public static final int MSG_MODULE_USB_KEY = 4;
    /**
     * Message codes 1 to 4 go in the second argument of notifyMessageListener; the third carries
     * the session id, the key direction, or 0 or 1000 for a created session.
     */
    public static final int MSG_MODULE_USB_SESSION_CREATED = 1;
    public static final int MSG_MODULE_USB_SESSION_DESTROYED = 3;
    public static final int MSG_MODULE_USB_SESSION_IS_FORCE_REFRESH = 1000;
    public static final int MSG_MODULE_USB_SESSION_PERMISSION = 2;
    public static final String TAG = UsbModImpl.class.getSimpleName();
    /**
     * Guards mSessions and the executor registrations that go with it, so a swap of an unknown
     * session for a known one is never seen half done.
     */
    private final Object sessionsLock = new Object();
    private final List<USBSessionBase> mSessions = new ArrayList();
    /**
     * Attached only to sessions that tryCreateKnownSession built and initialised, so unknown
     * sessions report no key events.
     */
    private final IUsbKeyEventListener mUsbKeyListener = new UsbKeyEventForwarder(this, 1);

    // Entry point used by the key event listener to reach the module.
    public static void dispatchUsbKeyEvent(UsbModImpl module, int keyCode, boolean isUp) {
        // Static so the listener can reach the private notifyUsbKeyEvent.
        module.notifyUsbKeyEvent(keyCode, isUp);
    }

    public static ServiceModuleCommand bldCmdForceDetectUSBDevice() {
        return new ServiceModuleCommand().setCommandId(101);
    }

    public static ServiceModuleCommand bldCmdRequestUSBPermission(int sessionId) {
        // The session id is widened to the long command argument; the handler casts it back to
        // int.
        return new ServiceModuleCommand().setCommandId(100).setArg((long) sessionId);
    }

    public static ServiceModuleCommand bldCmdTryCreateCnxtSession(int sessionId) {
        return new ServiceModuleCommand().setCommandId(102).setArg((long) sessionId);
    }

    /**
     * Called for every attached device; the returned session is announced as created even when it
     * stays unknown.
     */
    private USBSessionBase createUSBSession(UsbDevice usbDevice) {
        // The unknown session is listed and registered before any upgrade is tried, so a lookup
        // finds the device even if the upgrade fails.
        USBSessionBase session = new USBUnKnownSession(this.mContext, usbDevice);
        session.init();
        synchronized (this.sessionsLock) {
            this.mSessions.add(session);
            addCmdExecutor(session);
        }
        if (session.getHasPermission()) {
            // With permission already granted the known session is built now; without it the
            // session stays unknown until command 102 retries.
            USBSessionBase cnxtSession = tryCreateKnownSession(CnxtUsbFactory.get().createUsbDeviceBase(this.mContext, usbDevice), usbDevice);
            if (cnxtSession != null) {
                // Removal, release and the new add share one lock, so findSessionByDevice never
                // sees the device missing or listed twice.
                synchronized (this.sessionsLock) {
                    removeCmdExecutor(session);
                    this.mSessions.remove(session);
                    session.release();
                    session = cnxtSession;
                    this.mSessions.add(session);
                    addCmdExecutor(session);
                }
            } else {
                // Marks that an upgrade was tried and failed, as handelCmdCreateCnxtSession also
                // does.
                session.setUnknownChecked(true);
            }
        }
        return session;
    }

    /**
     * Returns the destroyed session id, or -1 when the device is null or has no session.
     */
    private int destroyUSBSession(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return -1;
        }
        return destroyUSBSession(findSessionByDevice(usbDevice));
    }

    private int destroyUSBSession(USBSessionBase usbSession) {
        if (usbSession == null) {
            SmartLog.d(TAG, "destroyUSBSession: session is null (maybe already removed)");
            return -1;
        }
        int sid = usbSession.getId();
        SmartLog.d(TAG, "destroyUSBSession: sid=" + sid);
        // Release happens after the lock is dropped, so a slow release does not block other
        // callers.
        synchronized (this.sessionsLock) {
            removeCmdExecutor(usbSession);
            this.mSessions.remove(usbSession);
        }
        usbSession.release();
        return sid;
    }

    // Matches by device id first, then falls back to vendor/product id.
    private USBSessionBase findSessionByDevice(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return null;
        }
        // With two devices of the same vendor and product, the fallback returns whichever is first
        // in the list.
        synchronized (this.sessionsLock) {
            for (USBSessionBase session : this.mSessions) {
                UsbDevice ud = session.getUsbDevice();
                if (ud != null && ud.getDeviceId() == usbDevice.getDeviceId()) {
                    return session;
                }
            }
            for (USBSessionBase session : this.mSessions) {
                UsbDevice ud2 = session.getUsbDevice();
                if (ud2 != null && ud2.getVendorId() == usbDevice.getVendorId() && ud2.getProductId() == usbDevice.getProductId()) {
                    return session;
                }
            }
            return null;
        }
    }

    private void forceDetectUSBDevice() {
        SmartLog.d(TAG, "forceDetectUSBDevice");
        ArrayList<USBSessionBase> usbSessionsCopy;
        // Iterating a copy lets listeners create or destroy sessions without holding the lock or
        // hitting a concurrent modification.
        synchronized (this.sessionsLock) {
            usbSessionsCopy = new ArrayList(this.mSessions);
        }
        for (USBSessionBase usbSession : usbSessionsCopy) {
            // Each session is re-announced as created, with 1000 in place of 0 so listeners can
            // tell a forced refresh from a new attach.
            notifyMessageListener(1, 1, 1000, new USBSessionMsgArg(usbSession));
        }
    }

    private USBSessionBase getUSBSessionById(int sessionId) {
        synchronized (this.sessionsLock) {
            for (USBSessionBase session : this.mSessions) {
                if (sessionId == session.getId()) {
                    return session;
                }
            }
            return null;
        }
    }

    /**
     * Handles command 102. The output param is null on every failure, and true is returned after
     * the swap, or at once for a session that is already known.
     */
    private boolean handelCmdCreateCnxtSession(ServiceModuleCommand cmd) {
        int sid = (int) cmd.getArg();
        USBUnKnownSession oldSession;
        try {
            // The cast throws only when the found session is not a USBUnKnownSession; a missing id
            // gives null and takes the branch below.
            oldSession = (USBUnKnownSession) getUSBSessionById(sid);
        } catch (ClassCastException e) {
            // Already known (it had permission when it was attached): it is the supported session.
            SmartLog.d(TAG, "handelCmdCreateCnxtSession: session " + sid + " is already known");
            cmd.setOutputParam(new USBSessionMsgArg(getUSBSessionById(sid)));
            return true;
        }
        if (oldSession == null) {
            SmartLog.d(TAG, "handelCmdCreateCnxtSession: unknown session not found, id=" + sid);
            cmd.setOutputParam(null);
            return false;
        }
        CnxtUsbDeviceBase cnxtUsbDeviceBase = CnxtUsbFactory.get().createUsbDeviceBase(this.mContext, oldSession.getUsbDevice());
        SmartLog.d(TAG, "handelCmdCreateCnxtSession: cnxtUsbDeviceBase=" + cnxtUsbDeviceBase);
        // A null result, from a null device base or a failed init, leaves the unknown session in
        // place and marked as checked.
        USBSessionBase cnxtSession = tryCreateKnownSession(cnxtUsbDeviceBase, oldSession.getUsbDevice());
        if (cnxtSession == null) {
            oldSession.setUnknownChecked(true);
            cmd.setOutputParam(null);
            return false;
        }
        synchronized (this.sessionsLock) {
            removeCmdExecutor(oldSession);
            this.mSessions.remove(oldSession);
            oldSession.release();
            this.mSessions.add(cnxtSession);
            addCmdExecutor(cnxtSession);
        }
        cmd.setOutputParam(new USBSessionMsgArg(cnxtSession));
        return true;
    }

    /**
     * The key code goes in the argument object; the third value is 1 for key up and 0 for key
     * down.
     */
    private void notifyUsbKeyEvent(int keyCode, boolean isUp) {
        LongMsgArg msgArg = new LongMsgArg(keyCode);
        notifyMessageListener(1, 4, isUp ? 1 : 0, msgArg);
    }

    private USBSessionBase tryCreateKnownSession(CnxtUsbDeviceBase cnxtUsbDeviceBase, UsbDevice usbDevice) {
        if (cnxtUsbDeviceBase == null || usbDevice == null) {
            return null;
        }
        // createSession comes from the base class; init failing releases the new session so
        // nothing is left open.
        USBSessionBase cnxtSession = createSession(cnxtUsbDeviceBase, usbDevice);
        if (cnxtSession == null) {
            SmartLog.e(TAG, "tryCreateKnownSession: createSession returned null");
            return null;
        }
        boolean initOk = cnxtSession.init();
        if (!initOk) {
            SmartLog.e(TAG, "tryCreateKnownSession: session init failed");
            cnxtSession.release();
            return null;
        }
        SmartLog.d(TAG, "tryCreateKnownSession: success, sessionId=" + cnxtSession.getId());
        // The listener is added only after a successful init, so failed sessions never forward
        // keys.
        cnxtSession.addUsbKeyEventListener(this.mUsbKeyListener);
        return cnxtSession;
    }

    @Override
    public boolean doInit(Map<String, Object> initParams) {
        SmartLog.d(TAG, "doInit");
        return super.doInit(initParams);
    }

    @Override
    public boolean handleModuleCommand(ServiceModuleCommand cmd) {
        // Commands aimed at a specific executor go to the base class; only module-level commands
        // with executor id -1 are handled here.
        if (cmd.getCommandExecutorId() != -1) {
            return super.handleModuleCommand(cmd);
        }
        switch (cmd.getCommandId()) {
            case 100:
                int reply = 0;
                USBSessionBase session = getUSBSessionById((int) cmd.getArg());
                if (session != null) {
                    // Only starts the request; the outcome arrives later through
                    // onPermissionChanged, so reply 1 means the session was found, not that
                    // permission was given.
                    requestPermission(session);
                    reply = 1;
                }
                cmd.setReply((long) reply);
                return true;
            case 101:
                forceDetectUSBDevice();
                cmd.setReply(1);
                return true;
            case 102:
                cmd.setReply(handelCmdCreateCnxtSession(cmd) ? 1 : 0);
                return true;
            // Returning false tells the caller the command id was not handled.
            default:
                return false;
        }
    }

    @Override
    public void onPermissionChanged(UsbDevice usbDevice, boolean hasPermission) {
        SmartLog.d(TAG, "onPermissionChanged: hasPermission=" + hasPermission + ", devId=" + (usbDevice != null ? usbDevice.getDeviceId() : -1));
        if (usbDevice == null) {
            SmartLog.e(TAG, "onPermissionChanged: device is null");
            return;
        }
        USBSessionBase session = findSessionByDevice(usbDevice);
        if (session != null) {
            // Only the flag changes; the session stays unknown until a client sends command 102.
            session.setHasPermission(hasPermission);
            notifyMessageListener(1, 2, session.getId(), new BooleanMsgArg(hasPermission));
            return;
        }
        SmartLog.d(TAG, "onPermissionChanged: session not found for devId=" + usbDevice.getDeviceId());
    }

    @Override
    public void onUsbDeviceAttached(UsbDevice usbDevice) {
        SmartLog.d(TAG, "onUsbDeviceAttached: devId=" + (usbDevice != null ? usbDevice.getDeviceId() : -1));
        USBSessionBase session = createUSBSession(usbDevice);
        notifyMessageListener(1, 1, 0, new USBSessionMsgArg(session));
    }

    @Override
    public void onUsbDeviceDetached(UsbDevice usbDevice) {
        SmartLog.d(TAG, "onUsbDeviceDetached: devId=" + (usbDevice != null ? usbDevice.getDeviceId() : -1));
        int sid = destroyUSBSession(usbDevice);
        if (sid != -1) {
            // Listeners get the id of the session just released; nothing is sent when no session
            // matched.
            notifyMessageListener(1, 3, sid, null);
        } else {
            SmartLog.d(TAG, "onUsbDeviceDetached: session not found for detached device");
        }
    }
}
