// Stand-in for Google Analytics (play-services-analytics), which no registry serves. There is no
// analytics server: it only hands out trackers, and no hits wait to be dispatched.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
