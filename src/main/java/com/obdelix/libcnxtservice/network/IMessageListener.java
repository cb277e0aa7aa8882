/*
 * Callbacks for each text line read from a connection and for a read failure.
 */
package com.obdelix.libcnxtservice.network;

public interface IMessageListener {
    void messageReceive(String message);
    void messageError(int status);
}
