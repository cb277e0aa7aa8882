package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoicePublisher;

/**
 * Interface to define a Plugin for the Voice SDK feature.
 */

public interface VoicePlugin
{
    /**
     * Fetches the Voice Information. The Voice Publisher should be notified of the
     * full information containing the selected assistant through the
     * {@link VoicePublisher#onInfoResult(boolean, VoiceInfo)} method after the confirmation is received.
     * @param voiceInfo The <code>VoiceInfo</code> to contain the Voice Information.
     * @return True if the Voice Information has been successfully fetched, False otherwise.
     */
    boolean fetchInfo(VoiceInfo voiceInfo);

    /**
     * Requests to set the specified Voice Assistant as active onto the configured device.
     * The Voice Publisher should be notified of the confirmation of the action update.
     * @param voiceInfo The information to set onto.
     * @param action   Notify the old assistant's diconnection to the peer ? Only supported for API_V1.
     * @return True if the request is possible to be handled.
     */
    boolean setInfo(VoiceInfo voiceInfo, int action);

    /**
     * Configures the specified Voice Assistant with the specified
     * parameters onto the device.
     *The Voice Publisher should be notified of the confirmation of the action update through
     * the {@link VoicePublisher#onSetVoiceConfResult(int)}  method.
     * @param power On or Off for Voice Assistant
     * @param endpoint  On which endpoint should the change be taken into account (Earbud, Internal).
     * @param voiceConfiguration The value that represents the configuration to configure.
     */
    void setVoiceConf(boolean power,int endpoint,int voiceConfiguration);

    /**
     * Fetches the Voice Configuration. The Voice Publisher should be notified of the
     * full information containing the selected endoint through the
     * {@link VoicePublisher#onVoiceConfResult(boolean, int, int)} method after the confirmation is received.
     */
    void fetchVoiceConf();

    /**
     * Gets the Voice publication manager.
     * @return The Voice Publisher.
     */
    VoicePublisher getVoicePublisher();
}
