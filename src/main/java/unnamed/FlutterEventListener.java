package unnamed;

/**
 * What a Bluetrum OTA session tells the app: a status code (0 ready, 1 start, 2 progress, 3 pause,
 * 4 continue, 5 finish, 6 wait for finish, 7 failure) with its parameter (the percent for 2, the
 * error code for 7), the device's version and its channel and TWS flags.
 */
public interface FlutterEventListener {
    void onStatusChanged(int status, int param);

    void onReceiveVersion(int version);

    void onReceiveChannel(boolean value);

    void onReceiveTwsInfo(boolean battery, boolean mode);
}
