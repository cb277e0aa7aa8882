package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.StatisticsInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.StatisticsPublisher;

/**
 * Interface to define a Plugin for the Statistics SDK feature.
 */

public interface StatisticsPlugin {
    /**
     * Fetches the Statistics Information. The Statistics Publisher should be notified of the
     * full information through the {@link StatisticsPublisher#onInfoResult(StatisticsInfo)}
     * method after the confirmation is received.
     * @param info The StatisticsInfo to contain the Statistics Information.
     * @param handle The additional object associated with this request.
     * @return True if the Statistics Information has been successfully fetched, False otherwise.
     */
    boolean fetchInfo(StatisticsInfo info, Object handle);

    /**
     * Gets the Statistics publication manager.
     * @return The Statistics Publisher.
     */
    StatisticsPublisher getStatisticsPublisher();
}
