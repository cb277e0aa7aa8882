/*
 * Runs a TCP server on a port given at init and connects it to the service's command and event
 * mechanism. The static builders create commands that handleModuleCommand dispatches: enabling or
 * disabling the server, reading the local IPv4 address, and sending a byte chunk over the
 * connection. Enabling creates an AudioSmartServer, and its open() call is posted to a dedicated
 * HandlerThread. Received text is forwarded to listeners as EVT_MESSAGE_RECIEVE. An empty message
 * or an error rebuilds the server through resetConnection, unless mCloseConnection marks the close
 * as deliberate. doInit must run before any command, since it sets the port, the connectivity
 * manager and the handler thread.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.obdelix.libcnxtservice.ByteArrayMsgArg;
import com.obdelix.libcnxtservice.ServiceModuleBase;
import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.StringMsgArg;
import com.obdelix.libcnxtservice.network.AudioSmartServer;
import com.obdelix.libcnxtservice.network.IMessageListener;
import com.obdelix.libcnxtservice.network.TcpConnection;
import com.obdelix.libcnxtservice.utils.Helper;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

public class TunningModule extends ServiceModuleBase implements ITunningModule {

    public static final String PARAM_INIT_PORT = "PARAM_INIT_PORT";

    public static final int CMD_ID_GET_IPV4ADDRESS = 1;
    public static final int CMD_PARAM_IPV4ADDRESS = 0;
    public static final int CMD_ID_SET_ENABLE_TCP = 2;
    public static final int CMD_PARAM_ENABLE_TCP = 1;

    public static final int CMD_ID_SEND_RESPONSE = 3;
    public static final int CMD_PARAM_RESPONSE = 2;

    public static final int EVT_MESSAGE_RECIEVE = 1;


    private static final String TAG = "TunningModule";
    private int mPort;
    private Handler mTcpHandler = null;
    private ConnectivityManager mConnectivityManager = null;
    private AudioSmartServer mAudioSmartServer = null;
    /**
     * Set when the server is closed on purpose, so listener callbacks triggered by that close do
     * not restart it; cleared whenever a new server is created.
     */
    private boolean mCloseConnection = false;

    /**
     * Encodes the flag in the long argument as 1 for true and 0 for false, which matches the
     * getArg() == 1 check in handleModuleCommand.
     */
    public static ServiceModuleCommand buildSetEnableTcpCommand(boolean enable){
        return new ServiceModuleCommand()
                .setCommandId(CMD_ID_SET_ENABLE_TCP)
                .setArg(enable?1l:0l);
    }

    public static ServiceModuleCommand buildGetIPV4AddressCommand(){
        return new ServiceModuleCommand()
                .setCommandId(TunningModule.CMD_ID_GET_IPV4ADDRESS);
    }

    public static ServiceModuleCommand buildSendResponseCommand(ByteArrayMsgArg byteArrayMsgArg){
        return new ServiceModuleCommand()
                .setCommandId(CMD_ID_SEND_RESPONSE)
                .setInputParam(byteArrayMsgArg);
    }

    @Override
    public boolean doInit(Map<String, Object> parameters) {
        Log.d(TAG, "doInit: ");

        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The port arrives as a String under PARAM_INIT_PORT, so "5000" gives port 5000; a missing
        // entry throws NullPointerException and non-numeric text throws NumberFormatException.
        mPort = Integer.parseInt((String) Objects.requireNonNull(parameters.get(PARAM_INIT_PORT)));

        createTcpServerThread();
        return false;
    }

    private static final int OPEN_SERVER_SOCKET = 0;
    private void createTcpServerThread(){
        HandlerThread ht=new HandlerThread("audiosmartsocketserver");
        ht.start();
        mTcpHandler = new Handler(ht.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == OPEN_SERVER_SOCKET){
                   // Reads the field once so the catch can tell whether it still refers to this
                   // server; if enableTcp has already replaced it, the newer server is left in
                   // place.
                   AudioSmartServer server = mAudioSmartServer;
                   try {
                    SmartLog.d(TAG,"OPEN_SERVER_SOCKET wait to accept socket");
                    if(server != null)
                        server.open();
                    SmartLog.d(TAG,"OPEN_SERVER_SOCKET accept socket done");
                   }catch(Exception e){
                       e.printStackTrace();
                       if(mAudioSmartServer == server)
                           mAudioSmartServer = null;
                   }
                }
            }
        };
    }

    @SuppressWarnings("SameParameterValue")
    private int enableTcp(boolean enable){
        // Returns 1 when a new server is created without a connected active network. It returns 0
        // when a new server is created on a connected network, when the server is already enabled,
        // and when disabling.
        AudioSmartServer audioSmartServer = mAudioSmartServer;
        if(enable){
            if(audioSmartServer == null){
                NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
                mCloseConnection = false;
                mAudioSmartServer = new AudioSmartServer(mPort);
                mAudioSmartServer.setMessageListener(new IMessageListener() {
                    @Override
                    public void messageReceive(String message) {
                        Log.d(TAG, "messageReceive: data: " + message);
                        // An empty message restarts the server unless the close was deliberate; in
                        // that case it falls through and listeners receive the empty string.
                        if(message.isEmpty()){
                            if(!mCloseConnection) {
                                resetConnection();
                                return;
                            }
                        }
                        notifyMessageListener(EVT_MESSAGE_RECIEVE,0,0,new StringMsgArg(message));
                    }

                    @Override
                    public void messageError(int errorCode) {
                        if(!mCloseConnection)
                            resetConnection();
                    }
                });

                // Opening is posted to the HandlerThread rather than run here, so this call
                // returns without waiting for open().
                Message msg = Message.obtain();
                msg.what = OPEN_SERVER_SOCKET;
                mTcpHandler.sendMessage(msg);
                SmartLog.d(TAG,"enableTcp enable, open socket");
                return (info != null && info.isConnected())?0:1;
            }else{
                SmartLog.d(TAG,"enableTcp already enabled");
                return 0;
            }
        }else{
            if(audioSmartServer != null){
                try {
                    // The flag and the cleared field are set before close(), so callbacks fired
                    // during closing skip resetConnection and later commands see no server.
                    mCloseConnection = true;
                    mAudioSmartServer = null;
                    audioSmartServer.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            SmartLog.d(TAG,"enableTcp disable, close socket");
            return 0;
        }
    }

    private void resetConnection() {
        SmartLog.d(TAG, "resetConnection");
        // Disabling first makes the enable branch see a null server and build a fresh one with its
        // own listener.
        enableTcp(false);
        enableTcp(true);
    }

    @Override
    public int getPort(){
        return mPort;
    }

    private boolean sendResponse(byte[] data){
        try{
            // AudioSmartServer is used here through its TcpConnection type; the method returns
            // false when no server exists or when sendChunk throws.
            TcpConnection connection = mAudioSmartServer;
            if(connection != null){
                connection.sendChunk(data);
                return true;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean handleModuleCommand(ServiceModuleCommand command) {
        // Only commands with executor id -1 are handled here, and all others go to the base class.
        // An unknown command id returns false; a handled one returns true.
        if(command.getCommandExecutorId() == -1){
            switch(command.getCommandId()) {

                case CMD_ID_GET_IPV4ADDRESS:{
                    Log.d(TAG, "handleModuleCommand: CMD_ID_GET_IPV4ADDRESS");
                    String address = Helper.getLocalIpAddress(mContext);
                    command.setOutputParam(new StringMsgArg(address));
                    break;
                }
                case CMD_ID_SET_ENABLE_TCP:{
                    command.setReply(enableTcp(command.getArg() == 1?true:false));
                    break;
                }
                case CMD_ID_SEND_RESPONSE:{
                    // The input param must be a ByteArrayMsgArg, as built by
                    // buildSendResponseCommand; the reply is 1 on success and 0 otherwise.
                    boolean result = sendResponse((((ByteArrayMsgArg)command.getInputParam()).mByteArray));
                    command.setReply(result?1:0);
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
        return super.handleModuleCommand(command);
    }

    @Override
    public void release() {
        // Closes the server before quitting the handler thread's looper; quit() drops messages
        // that are still queued, such as a pending open.
        enableTcp(false);
        if(mTcpHandler != null)
            mTcpHandler.getLooper().quit();
        super.release();
    }


}
