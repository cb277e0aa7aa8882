package com.obdelix.libcnxtservice;

/**
 * An Interface used for processing service modules commands
 *
 */
public interface IServiceModuleCmdExecutor {

    /**
     * To execute a command
     * @param command command or message
     * @return If a command can be processed, return true.
     */
    boolean executeCommand(ServiceModuleCommand command);


    /**
     * Specify the module ID that the command executor serves for
     * @return the module ID
     */
    int getId();

    /**
     * Release the module command executor.
     */
    void release();

}
