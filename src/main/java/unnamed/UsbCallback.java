package unnamed;

/**
 * Result of a dongle connection attempt (SpvDongleManager.connect): success, or a failure with a
 * message for the user.
 */
public interface UsbCallback {
    void onSuccess();

    void onFaild(String message);
}
