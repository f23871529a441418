// Stand-in for Google Analytics' exception parser (play-services-analytics), which no registry
// serves.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
