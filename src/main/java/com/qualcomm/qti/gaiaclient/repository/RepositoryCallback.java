package com.qualcomm.qti.gaiaclient.repository;

import java.util.List;
import java.util.Map;

/**
 * Listener that allows to receive events produced by the Repository.
 */
public interface RepositoryCallback {

    /**
     * Method called when the available audio link is updated.
     *
     * @param optionId The new audio link available.
     */
    void onAudioResourceReceived(int optionId);

    /**
     * Method called when a new battery level has been received by the application.
     *
     * @param leftBud    The left bud's level.
     * @param rightBud   The right bud's level.
     * @param charger    The charger's level.
     * @param mergedBuds The case's level (composed of the two buds).
     */
    void onBatteryLevelReceived(Integer leftBud, Integer rightBud, Integer charger,
                                Integer mergedBuds);


    /**
     * Method called when a new device is currently used.
     *
     * @param deviceId     The device id.
     * @param deviceName   The device name.
     * @param deviceBtAddr The device bt address.
     */
    void onCurrentDeviceReceived(int deviceId, String deviceName, String deviceBtAddr);

    /**
     * Method called when a new device is next to second connected device.
     *
     * @param deviceId     The device id.
     * @param deviceName   The device name.
     * @param deviceBtAddr The device bt address.
     */
    void onCurrentDeviceNextReceived(int deviceId, String deviceName, String deviceBtAddr);

    /**
     * This method is called when the selected Equalizer set is retrieved.
     *
     * @param settingFileName The selected set.
     */
    void onSelectedSetReceived(int settingFileName);

    /**
     * This method is called when PEQ files got received.
     * The list of PEQ files is passed as parameter.
     */
    void onPEQReceived(List<? extends Map<String, String>> content);

    /**
     * This method is called when an operation has been requested too frequently.
     */
    void onOperationTooFrequentReceived(String address, String expiringTime);

    /**
     * This method is called when an audio file storage notification is received.
     *
     * @param type the notification type
     * @param data the data of the notification
     */
    void onAudioFileStorageNotification(int type, byte[] data);

    /**
     * Called with the request type and the raw bytes of an audio file storage response.
     */
    void onAudioFileStorageResponse(int type, byte[] data);

    /**
     * Called with the request type, a status text, a recoverability value and the raw bytes for an
     * audio file storage error.
     */
    void onAudioFileStorageError(int type, String status, int recoverability, byte[] data);


    /**
     * This method is called when the codec state is received.
     */
    void onCodecStateReceived(String codec, boolean state);

    /**
     * This method is called when the LED state is received.
     */
    void onLedStateReceived(boolean state);

    /**
     * This method is called when the default touch v2 actions are received.
     */
    void onTouchV2DefaultActionReceived(Map<String, Integer> state);

    /**
     * Called with the current touch v2 actions, keyed by name with integer values.
     */
    void onTouchV2CurrentActionReceived(Map<String, Integer> state);

    /**
     * Called with the default touch v3 actions, keyed by name with integer values.
     */
    void onTouchV3DefaultActionReceived(Map<String, Integer> state);

    /**
     * Called with the current touch v3 actions, keyed by name with integer values.
     */
    void onTouchV3CurrentActionReceived(Map<String, Integer> state);

    /**
     * Called with the default touch v4 actions, keyed by name with integer values.
     */
    void onTouchV4DefaultActionReceived(Map<String, Integer> state);

    /**
     * Called with the current touch v4 actions, keyed by name with integer values.
     */
    void onTouchV4CurrentActionReceived(Map<String, Integer> state);

    /**
     * Button action values may be of any type, unlike the integer maps used for touch actions.
     */
    void onDefaultButtonActionReceived(Map<String, ? extends Object> state);

    void onCurrentButtonActionReceived(Map<String, ? extends Object> state);

    void onEarbudColorReceived(int colorVal);

    void onEarbudSNLReceived(String snl);

    void onEarbudSNRReceived(String snl);

    void onEarbudLangReceived(int langVal);

    void onSensorStateReceived(boolean state);

    void onGainIndexReceived(int index);

    void onVoiceIndexReceived(int index);

    void onEQStateReceived(boolean state);

    void onTouchV4KnockStateReceived(int knockConfid);

    void onLrChannelReversedReceived(boolean state);

    void onOneBringTwoStateReceived(boolean state);

    void onOneBringTwoTimeoutReceived(int timeOut);

    void onTwsConnectionStatusReceived(int status);

    /**
     * The enabled state and the timeout value arrive together in one call.
     */
    void onStandbyTimeoutReceived(boolean state, int timeout);

    /**
     * The enabled state and the timeout value arrive together in one call.
     */
    void onPowerOffTimeoutReceived(boolean state, int timeout);

    void onBtAddressReceived(String address);

    void onDybassStateReceived(boolean state);

    void onANCActionReceived(byte[] address);

    void onANCModeReceived(int address);

    void onSpatialAudioStateReceived(boolean state);

    void onHeadTrackingStateReceived(int state);

    /**
     * The status, the voicemail count and the mode arrive together in one call.
     */
    void onVoiceConfReceived(boolean status, int numVoiceMail, int vaMode);
}
