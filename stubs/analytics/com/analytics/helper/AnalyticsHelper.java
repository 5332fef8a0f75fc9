package com.analytics.helper;

import android.util.Log;

/**
 * Stand-in for the screen-view tracker, which no package serves: it only logs the view name.
 */
public class AnalyticsHelper {
    private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    public static AnalyticsHelper getInstance() {
        return INSTANCE;
    }

    public void sendView(String screenName) {
        Log.i("Analytics", screenName);
    }
}
