package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CodecPublisher;

/**
 * Interface to define a Plugin for the Codec SDK feature.
 */

public interface CodecPlugin
{
    /**
     * Fetches the Codec Information. The Codec Publisher should be notified of the
     * full information through the {@link CodecPublisher#onInfoResult(CodecInfo)}
     * method after the confirmation is received.
     * @param info The {@link CodecInfo} to contain the Codec Information.
     * @return True if the Codec Information has been successfully fetched, False otherwise.
     */
    boolean fetch(CodecInfo info);

    /**
     * Sets the specified LDAC State onto the device.
     * The Codec Publisher should be notified of the result of this command through
     * the {@link CodecPublisher#onSettingLdcResult(boolean)} method.
     * @param ldacState the LDAC State to set. Should be set to 1 for enabled and 0 for disabled.
     */
    void setLdacState(int ldacState);

    /**
     * Sets the specified LHDC State onto the device.
     * The Codec Publisher should be notified of the result of this command through
     * the {@link CodecPublisher#onSettingLhdcReuslt(boolean)} method.
     * @param lhdcState the LHDC State to set. Should be set to 1 for enabled and 0 for disabled.
     */
    void setLhdcState(int lhdcState);

    /**
     * Sets the specified LC3 State onto the device.
     * The Codec Publisher should be notified of the result of this command through
     * the {@link CodecPublisher#onSettingLC3Result(boolean)} method.
     * @param lc3State the LC3 State to set. Should be set to 1 for enabled and 0 for disabled.
     */
    void setLc3State(int lc3State);

    /**
     * Sets the information contained in the specified {@link CodecInfo} or specified mask onto the device.
     * @param info The {@link CodecInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link CodecInfo} to set.
     */
    void setInfo(CodecInfo info, int mask);

    /**
     * Gets the Codec publication manager.
     * @return The Codec Publisher.
     */
    CodecPublisher getCodecPublisher();
}
