/*
 * Talks to the tuning service module under the fixed id SYNATuningModule: it asks for the IPv4
 * address, turns TCP on or off and sends responses as module commands. Incoming string messages
 * reach a single TunningModuelListener, and the module listener is registered only while one is
 * set. The port comes from the descriptor given at construction, and release unregisters by
 * clearing the listener.
 */
package com.obdelix.conexantusbtypec.svcimpl;

import android.content.Context;
import android.util.Log;

import com.obdelix.libcnxtservice.ByteArrayMsgArg;
import com.obdelix.libcnxtservice.IServiceModuleMsgListener;
import com.obdelix.libcnxtservice.ServiceModuleArg;
import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.ServiceUtils;
import com.obdelix.libcnxtservice.StringMsgArg;
import com.obdelix.libcnxtservice.service.TunningModule;
import com.obdelix.libcnxtservice.service.TunningModuleDescriptor;

public class TuningModController {
    private static final String TAG = "TuningModController";
    public static final String ModuleID = "SYNATuningModule";
    private TunningModuleDescriptor mModuleDescriptor = null;
    private TunningModuelListener mListener = null;

    /**
     * Its getModuleId returns the same constant the commands use, so messages come from the module
     * the commands target.
     */
    private final IServiceModuleMsgListener mModuleListener = new IServiceModuleMsgListener() {
        @Override
        public String getId() {
            return "SmartRecorderTunningModuleListener";
        }
        @Override
        public String getModuleId() {
            return ModuleID;
        }
        @Override
        public void onMessage(int messageType, int subtype, int extra, ServiceModuleArg serviceModuleArg) {
            // With no listener set, incoming messages are dropped.
            if (mListener == null)  return;

            switch (messageType) {
                // Type 1 is handled as text: the argument is cast to StringMsgArg and its text
                // forwarded; other types are ignored.
                case 1:
                    StringMsgArg arg = (StringMsgArg)serviceModuleArg;
                    Log.d(TAG, "onMessage: " + arg.getMsg());
                    mListener.messageReceive(arg.getMsg());
                    break;
                default:
                    break;
            }
        }
    };

    public TuningModController(Context context, TunningModuleDescriptor descriptor) {
        mModuleDescriptor = descriptor;
    }

    public String getIPV4Address() {
        ServiceModuleCommand cmd = TunningModule.buildGetIPV4AddressCommand();
        ServiceUtils.svcModuleCmd(ModuleID, cmd);
        // The address comes back in the command's output parameter, not its reply, and is read as
        // a StringMsgArg.
        StringMsgArg arg = (StringMsgArg)cmd.getOutputParam();
        return arg.getMsg();
    }

    public int getPort() {
        return mModuleDescriptor.getPort();
    }

    public void release() {
        setMessageListener(null);
    }

    public void sendResponse(ByteArrayMsgArg responseObj) {
        ServiceUtils.svcModuleCmd(ModuleID, TunningModule.buildSendResponseCommand(responseObj));
    }

    public int setEnableTcp(boolean enable) {
        ServiceModuleCommand cmd = TunningModule.buildSetEnableTcpCommand(enable);
        ServiceUtils.svcModuleCmd(ModuleID, cmd);
        // The module's reply is narrowed to int and returned as is.
        return (int)cmd.getReply();
    }

    /**
     * A non-null listener registers the module listener and null unregisters it, so release just
     * passes null.
     */
    public void setMessageListener(TunningModuelListener listener) {
        this.mListener = listener;
        if (mListener != null)
            ServiceUtils.registerSvcModuleMsgListener(mModuleListener);
        else
            ServiceUtils.unregisterSvcModuleMsgListener((mModuleListener));
    }

    public interface TunningModuelListener {
        void messageReceive(String msg);
    }
}
