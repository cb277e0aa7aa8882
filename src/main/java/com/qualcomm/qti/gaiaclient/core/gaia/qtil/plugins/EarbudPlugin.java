package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.EarbudPublisher;

/**
 * Interface to define a Plugin for the Earbud SDK feature.
 */

public interface EarbudPlugin {
    /**
     * Fetches the Earbud Information. The Earbud Publisher should be notified of the
     * full information through the {@link EarbudPublisher#onInfoResult(EarbudInfo)}
     * method after the confirmation is received.
     * @param info The <code>EarbudInfo</code> to contain the Earbud Information.
     */
    void fetchEarbudInfo(EarbudInfo info);

    /**
     * Fetches the default Earbud button actions for the left and right earbud. The Earbud Publisher should be notified of the
     * full information through the {@link EarbudPublisher#onGetDefaultEarbudButtonActions(byte[], byte[])}
     * method after the confirmation is received.
     */
    void fetchDefaultEarbudButtonActions();

    /**
     * Fetches the current Earbud button actions for the left and right earbud. The Earbud Publisher should be notified of the
     * full information through the {@link EarbudPublisher#onGetEarbudButtonCurrentActions(byte[], byte[])}
     * method after the confirmation is received.
     */
    void fetchCurrentEarbudButtonActions();

    /**
     * Updates the Earbud button actions for the left and right earbud onto the device.
     * @param leftEarbud the specified bytes that can be mapped by GAIA to define the earbud actions for the left earbud.
     * @param rightEarbud the specified bytes that can be mapped by GAIA to define the earbud actions for the right earbud.
     */
    void updateEarbudButtonActions(byte[] leftEarbud,byte[] rightEarbud);

    /**
     * Gets the Earbud publication manager.
     * @return The Earbud Publisher.
     */
    EarbudPublisher getEarbudPublisher();
}
