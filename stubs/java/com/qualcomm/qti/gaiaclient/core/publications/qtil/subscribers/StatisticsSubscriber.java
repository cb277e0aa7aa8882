// Stands in for the GAIA client SDK's Statistics subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.StatisticsInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.CategoryID;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.StatisticValue;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

import java.util.List;
import java.util.Map;

public interface StatisticsSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.STATISTICS;
    }

    void onCategories(List<CategoryID> categories);

    void onStatistics(Map<CategoryID, ? extends List<StatisticValue>> statistics);

    void onError(StatisticsInfo info, Reason reason);
}
