package com.obvaza.dada.utils;

import com.obvaza.dada.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live BaseActivity screens; BaseActivity adds itself in onCreate and removes
 * itself in onDestroy.
 */
public class ActivityUtils {
    private static final ActivityUtils sInstance = new ActivityUtils();

    private final List<BaseActivity> mActivities = new ArrayList<BaseActivity>();

    private ActivityUtils() {
    }

    public static ActivityUtils getInstance() {
        return sInstance;
    }

    public synchronized void addActivity(BaseActivity activity) {
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(BaseActivity activity) {
        mActivities.remove(activity);
    }

    /**
     * True while at least one BaseActivity is alive.
     */
    public synchronized boolean isAppAvailable() {
        return !mActivities.isEmpty();
    }
}
