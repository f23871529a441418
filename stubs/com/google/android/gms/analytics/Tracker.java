// Stand-in for Google Analytics' tracker (play-services-analytics), which no registry serves. No
// hit is ever sent, so its settings change nothing.
package com.google.android.gms.analytics;

public class Tracker {
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }
}
