/*
 * Stands in for the vendor USB SDK's list of the activities it has open.
 */
package com.obdelix.conexantusbtypec.crash;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    private ActivityCollector() {
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }
}
