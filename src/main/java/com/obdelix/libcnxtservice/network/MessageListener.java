package com.obdelix.libcnxtservice.network;

public interface MessageListener {

    /**
    * A message has been received.
    */
    void messageReceive (String message);

    /**
     * The error callback passes only an integer code, no message text.
     */
    void messageError (int error);

}
