package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

/**
 * Interface to define a Plugin for the ANC V2 SDK feature.
 */

public interface AncV2Plugin
{
    /**
     * Fetches the ANC Switch Configuration. The ANC V2 Publisher should be notified of the
     * ANC Switch Configuration through the {@link AncV2Publisher#onAncSwitchConfResult(boolean, byte[])}
     * method after the confirmation is received.
     */
    void fetchAncSwitchConf();

    /**
     * Fetches the current selected ANC Mode. The ANC V2 Publisher should be notified of the
     * current Mode through the {@link AncV2Publisher#onCurrentModeResult(boolean, int)} method
     * after the confirmation is received.
     */
    void fetchCurrentMode();

    /**
     * Sets the ANC SWitch Configuration.
     * @param configuration The configuration to configure the linked feature.
     */
    void setAncSwitchConf(byte[] configuration);

    /**
     * Sets the ANC Mode currently selected on the device.
     * The ANC V2 Publisher should be notified if the Mode has been set through the
     * {@link AncV2Publisher#onCurrentModeResult(boolean, int)} method after the confirmation
     * is received.
     * @param index The index of the ANC Mode to set.
     */
    void setCurrentMode(int index);
}
