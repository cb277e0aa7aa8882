/*
 * Builds CnxtUsbCommand messages, sends them to the device as HID reports, and polls the reply
 * buffer until bit 7 of byte 5 (the reply flag) is set or one second passes. getMsgByCmd and
 * sendCmd first tell every registered onInterfaceStateListener to claim the interface, then re-arm
 * a shared 100 ms Timer after each transfer. If no transfer re-arms the timer in time, it tells
 * the listeners to release the interface. readDataFromDevice and writeGolemCmdToDevice skip that
 * claim and timer step. getCafId and hexToId convert between four-character ids and a packed
 * integer.
 */
package com.obdelix.cnxtusbcheadset;

import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import com.obdelix.universalfunction.CnxtUsbCommand;
import com.obdelix.universalfunction.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CafCmdHelper {
    private static final String TAG = CafCmdHelper.class.getSimpleName();


    /**
     * Returns the raw reply buffer, sized like the sent message, whether or not the reply flag was
     * seen, so callers judge it with isExecuteSuccess; null is returned only for a null
     * connection.
     */
    public static byte[] getMsgByCmd(int id, int parameter, long[] parameters, UsbDeviceConnection connection, int messageId) {
        if (connection == null) {
            return null;
        }

        claimInterfaceListener();

        CnxtUsbCommand cmd = getCmd(id, parameter, parameters);
        byte[] msg = cmd.getUSBMessage(messageId);
        UsbHelper.sendHIDReport(connection, 0x21, 9, 0x0201, 3, msg);

        startTimer();

        // A new zeroed buffer keeps bytes of the sent message out of the reply-flag test.
        msg = new byte[msg.length];
        UsbHelper.receiveHIDReport(connection, 0xA1, 1, 0x0101, 3, msg);
        startTimer();
        Date begin = new java.util.Date(System.currentTimeMillis());
        long used = 0;
        // poll until the reply flag (bit 7 of byte 5) is set or one second has passed
        while ((1 != ((msg[5] & 0x80) >> 7)) && used < 1000) {
            UsbHelper.receiveHIDReport(connection, 0xA1, 1, 0x0101, 3, msg);
            Log.d(TAG, "getMsgByCmd: receiveHIDReport");
            // Each read re-arms the release timer, so the interface stays claimed while polling
            // goes on.
            startTimer();
            // check time limit
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and stops polling; the buffer read so far is still
                // returned.
                Thread.currentThread().interrupt();
                break;
            }
            // Elapsed milliseconds since polling began; the loop ends once this reaches 1000.
            used = new Date(System.currentTimeMillis()).getTime() - begin.getTime();
        }

        return msg;
    }

    /* Get the cmd to be used for the
     * CafCmd USBMessage.
     */
    public static CnxtUsbCommand getCmd(int id, int parameter, long[] parameters) {
        CnxtUsbCommand cmd = new CnxtUsbCommand();
        cmd.app_module_id = parameter;
        // num_32b_words holds the parameter count, 0 when parameters is null, and data keeps that
        // same array, so both describe one payload.
        if (parameters == null)
            cmd.num_32b_words = 0;
        else
            cmd.num_32b_words = parameters.length;
        cmd.command_id = id;
        cmd.reply = 0;
        cmd.data = parameters;
        return cmd;
    }

    /**
     * Unlike getMsgByCmd, this reads in a do-while, so at least one read follows the send, and it
     * returns only the isExecuteSuccess verdict instead of the reply bytes.
     */
    public static boolean sendCmd(UsbDeviceConnection connection, CnxtUsbCommand cmd, int messageId) {
        if (connection == null)
            return false;


        claimInterfaceListener();
        byte[] msg = cmd.getUSBMessage(messageId);
        UsbHelper.sendHIDReport(connection, 0x21, 9, 0x0201, 3, msg);
        startTimer();
        msg = new byte[msg.length];
        Date begin = new java.util.Date(System.currentTimeMillis());
        long used = 0;

        do {
            UsbHelper.receiveHIDReport(connection, 0xA1, 1, 0x0101, 3, msg);
            startTimer();
            // check time limit
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            used = new Date(System.currentTimeMillis()).getTime() - begin.getTime();
        } while ((1 != ((msg[5] & 0x80) >> 7)) && used < 1000);

        boolean isSuccess = isExecuteSuccess(msg);
        Log.d(TAG, "sendCmd: isSuccess: " + isSuccess);
        return isSuccess;
    }

    /**
     * Sends the command and keeps reading the reply until its reply flag is set
     * or one second has passed, then returns the reply.
     */
    public static byte[] readDataFromDevice(int id, int parameter, long[] parameters, UsbDeviceConnection connection, int messageId) {
        if (connection == null) {
            return null;
        }
        // Skips claimInterfaceListener and the release timer, so it runs on whatever interface
        // state is current.
        CnxtUsbCommand cmd = getCmd(id, parameter, parameters);
        byte[] msg = cmd.getUSBMessage(messageId);
        UsbHelper.sendHIDReport(connection, 0x21, 9, 0x0201, 3, msg);

        msg = new byte[msg.length];
        UsbHelper.receiveHIDReport(connection, 0xA1, 1, 0x0101, 3, msg);

        Date begin = new java.util.Date(System.currentTimeMillis());
        long used = 0;

        while ((1 != ((msg[5] & 0x80) >> 7)) && used < 1000) {
            UsbHelper.receiveHIDReport(connection, 0xA1, 1, 0x0101, 3, msg);
            Log.d(TAG, "readDataFromDevice: receiveHIDReport");
            // check time limit
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            used = new Date(System.currentTimeMillis()).getTime() - begin.getTime();
        }

        return msg;
    }

    /**
     * Success needs both the reply flag (bit 7 of byte 5) and a non-negative two-byte value read
     * at offset 2. For example, byte 5 = 0x80 sets the flag, while byte 5 = 0x00 fails whatever
     * the length field holds.
     */
    public static boolean isExecuteSuccess(byte[] msg) {
        if (msg == null) {
            return false;
        }
        int retLen = CommonUtil.from2ByteToInt(msg, 2);
        return ((1 == ((msg[5] & 0x80) >> 7)) && (retLen >= 0));
    }

    /**
     * Callbacks fired by claimInterfaceListener before a command and by the timer's release task
     * after 100 ms without a re-arm.
     */
    public interface onInterfaceStateListener {
        void ClaimInterface();

        void ReleaseInterface();
    }

    /**
     * Shared by all callers, and duplicates are not filtered, so a listener added twice is claimed
     * and released twice; CnxtUsbDeviceBase.releaseUsbDevice clears it.
     */
    public static List<onInterfaceStateListener> mInterfaceStateListeners = new ArrayList<>();
    private static Timer mTimer = null;
    private static TimerTask mTimerTask = null;

    /**
     * Replaces any pending release task with one that fires 100 ms from now, so the release comes
     * 100 ms after the last call; the Timer thread is created lazily and reused.
     */
    private static void startTimer() {
        //启动定时器
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();  //将原任务从队列中移除, 取消任务
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                releaseInterfaceListener();

            }
        };

        mTimer.schedule(mTimerTask, 100);  //milliseconds

    }


    /**
     * Both fields are nulled because a cancelled java.util.Timer cannot schedule again; the next
     * startTimer builds a fresh one.
     */
    public static void stopTimer() {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public static void addInterfaceStateListener(onInterfaceStateListener listener) {
        mInterfaceStateListeners.add(listener);
    }

    /**
     * Runs on the Timer thread when the release task fires; an exception from one listener ends
     * the loop for the rest and is only logged.
     */
    public static void releaseInterfaceListener() {
        try {
            Log.d(TAG, "finish cmd -----releaseInterfaceListener: ");
            if (mInterfaceStateListeners != null) {
                for (onInterfaceStateListener listener : mInterfaceStateListeners) {
                    listener.ReleaseInterface();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "msgReleaseInterface", e);
        }
    }

    /**
     * The timer is re-armed after each listener's claim; with no listeners registered, no timer is
     * started here.
     */
    public static void claimInterfaceListener() {
        try {
            if (mInterfaceStateListeners != null) {
                for (onInterfaceStateListener listener : mInterfaceStateListeners) {
                    listener.ClaimInterface();
                    startTimer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "msgClaimInterface: ", e);
        }
    }

    /**
     * Sends the command; when a reply is needed, keeps reading until the reply flag
     * is set or one second has passed.
     */
    public static boolean writeGolemCmdToDevice(UsbDeviceConnection connection, CnxtUsbCommand msg2Send, int messageId, boolean needReply) {
        if (connection == null) {
            return false;
        }

        try {
            byte[] msg = msg2Send.getUSBMessage(messageId);
            UsbHelper.sendHIDReport(connection, 0x21, 9, 0x0201, 3, msg);
            msg = new byte[msg.length];
            UsbHelper.receiveHIDReport(connection, 0xA1, 1, 0x0101, 3, msg);
            // Without needReply only the single read is done, and true is returned without
            // checking the buffer.
            if (needReply) {
                Date begin = new java.util.Date(System.currentTimeMillis());
                long used = 0;
                while ((1 != ((msg[5] & 0x80) >> 7)) && (used < 1000)) {
                    UsbHelper.receiveHIDReport(connection, 0xA1, 1, 0x0101, 3, msg);
                    // check time limit
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                    used = new Date(System.currentTimeMillis()).getTime() - begin.getTime();
                }

                boolean isSuccess = isExecuteSuccess(msg);
                Log.d(TAG, "writeGolemCmdToDevice: isSuccess: " + isSuccess);
                return isSuccess;
            } else {
                //不需要接收重置命令的返回值，发送即可
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "writeGolemCmdToDevice ClaimInterface: ", e);
        }
        return true;
    }

    /* CafId is defined as a 4-byte ASCII code */
    private static int getCafId(byte a, byte b, byte c, byte d) {
        // Each character minus ' ' fills a 6-bit field at bits 8, 14, 20 and 26, first character
        // lowest. For example, 'A','B','C','D' give 33, 34, 35 and 36, packed as
        // (33<<8)|(34<<14)|(35<<20)|(36<<26). Only characters from ' ' to '_' fit a field; higher
        // ones spill into the next.
        return (((a - ' ') << 8) | ((b - ' ') << 14) | ((c - ' ') << 20) | ((d - ' ') << 26));
    }

    /**
     * Convert a 4-character ASCII id to its CafId.
     */
    public static int getCafId(String id) {
        byte[] data = CommonUtil.stringToByteArray(id);
        // Only the first four bytes of the converted string are used.
        return getCafId(data[0], data[1], data[2], data[3]);
    }

    /**
     * Convert CafId to Ascii
     */
    public static String hexToId(int cafId) {
        char[] arr = new char[4];
        int a = (((cafId) >> 8) & 0x3f);
        arr[0] = (char) (a + ' ');
        int b = (((cafId) >> 14) & 0x3f);
        arr[1] = (char) (b + ' ');
        int c = (((cafId) >> 20) & 0x3f);
        arr[2] = (char) (c + ' ');
        // The & 0x3f also drops the sign bits that >> copies in when the fourth field is 32 or
        // more and so sets bit 31.
        int d = (((cafId) >> 26) & 0x3f);
        arr[3] = (char) (d + ' ');
        return String.valueOf(arr);
    }


}
