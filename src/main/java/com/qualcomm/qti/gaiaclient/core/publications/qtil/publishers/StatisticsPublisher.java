package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.StatisticsInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.CategoryID;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.StatisticValue;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.StatisticsSubscriber;

import java.util.List;
import java.util.Map;

import unnamed.ListDispatcher;
import unnamed.PublisherDispatcher;
import unnamed.SwitchConsumer;

/**
 * This class notifies all plugged statistics subscribers when statistics info is sent to this device.
 */
public final class StatisticsPublisher extends Publisher<StatisticsSubscriber> {

    /**
     * Notifies the plugged {@link StatisticsSubscriber} with the new categories enabled.
     *
     * @param categories a list of the categories enabled.
     */
    public static void notifyCategories(List<CategoryID> categories, StatisticsSubscriber subscriber) {
        // Only this one subscriber is notified, while publishCategories hands a dispatcher to
        // forEachSubscriber. A null or empty list is passed on unchanged.
        StatisticsPublisher.deliverCategories(categories, subscriber);
    }

    /**
     * Notifies the plugged {@link StatisticsSubscriber} with new statistics information.
     *
     * @param statistics a map containing the statistics by category.
     */
    public static void notifyStatistics(Map<CategoryID, ? extends List<StatisticValue>> statistics, StatisticsSubscriber subscriber) {
        // The wildcard lets callers pass a map whose values are any List subtype, for example
        // Map<CategoryID, ArrayList<StatisticValue>>. Through this type, nothing but null can be
        // put into the map as a value.
        StatisticsPublisher.deliverStatistics(statistics, subscriber);
    }

    /**
     * Notifies an error to the plugged {@link StatisticsSubscriber}.
     *
     * @param info   Source of the error.
     * @param reason Reason of the error.
     */
    public static void notifyError(StatisticsInfo info, Reason reason, StatisticsSubscriber subscriber) {
        // A null subscriber throws NullPointerException in deliverError. Neither info nor reason
        // is checked.
        StatisticsPublisher.deliverError(info, reason, subscriber);
    }

    private static final void deliverCategories(List<CategoryID> categories, StatisticsSubscriber subscriber) {
        subscriber.onCategories(categories);
    }

    private static final void deliverStatistics(Map<CategoryID, ? extends List<StatisticValue>> statistics, StatisticsSubscriber subscriber) {
        subscriber.onStatistics(statistics);
    }

    private static final void deliverError(StatisticsInfo info, Reason reason, StatisticsSubscriber subscriber) {
        subscriber.onError(info, reason);
    }

    @Override
    public Subscription getSubscription() {
        // The subscription key this publisher is registered under.
        return CoreSubscription.STATISTICS;
    }

    /**
     * Notifies the {@link StatisticsSubscriber} with a list of the categories currently enabled.
     *
     * @param categories A list of the enabled categories.
     */
    public final void publishCategories(List<CategoryID> categories) {
        // Here the constant comes before the list: 2 for categories. The voice UI publisher uses 3
        // with the same dispatcher class for assistants.
        forEachSubscriber(new ListDispatcher(2, categories));
    }

    /**
     * Notifies the {@link StatisticsSubscriber} with the statistics of all the categories enabled.
     *
     * @param statistics A map containing the statistics by category.
     */
    public final void publishStatistics(Map<CategoryID, ? extends List<StatisticValue>> statistics) {
        // The map goes on as given, with constant 1.
        forEachSubscriber(new SwitchConsumer(1, statistics));
    }

    /**
     * Notifies an error to the {@link StatisticsSubscriber}.
     *
     * @param info   Source of the error.
     * @param reason Reason of the error.
     */
    public final void publishError(StatisticsInfo info, Reason reason) {
        // Error constant 28, between spatial audio (27) and V4 touch (29) on the same dispatcher
        // class.
        forEachSubscriber(new PublisherDispatcher(28, info, reason));
    }
}
