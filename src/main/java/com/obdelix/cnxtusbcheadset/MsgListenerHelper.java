/*
 * Keeps one listener in a static field, so a listener set through any instance is returned by
 * every instance.
 */
package com.obdelix.cnxtusbcheadset;

public class MsgListenerHelper {
    private final static String TAG = "MsgListenerHelper";
    private static IMsgListener mMsgListener = null;

    public IMsgListener getMsgListener() {
        return mMsgListener;
    }

    public void setMsgListener(IMsgListener msgListener) {
        MsgListenerHelper.mMsgListener = msgListener;
    }

}
