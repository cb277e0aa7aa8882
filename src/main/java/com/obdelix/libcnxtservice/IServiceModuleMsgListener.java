package com.obdelix.libcnxtservice;

/**
 * A watcher to observe ServiceModule messages
 *
 */
public interface IServiceModuleMsgListener {
    /**
     * To receive a ServiceModule message.
     *
     * @param msgType The message type
     * @param param1 User defined parameter
     * @param param2 User defined parameter
     * @param arg User defined message argument, can be null
     */
    void onMessage(int msgType, int param1, int param2, ServiceModuleArg arg);

    ////////////////////////////////////////////////////////////////////////////////////////////
    // For message source filter
    // returns the id string of the module whose messages this listener observes
    ////////////////////////////////////////////////////////////////////////////////////////////
    String getModuleId();
    String getId();
}
