// Stand-in for Google Analytics' crash reporter (play-services-analytics), which no registry
// serves. There is no analytics server, so an uncaught exception's description is logged, then
// the exception is handed on to the handler this one wraps.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler wrappedHandler;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        wrappedHandler = originalHandler;
    }

    public void setExceptionParser(ExceptionParser parser) {
        exceptionParser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = exceptionParser != null
                ? exceptionParser.getDescription(thread.getName(), throwable)
                : String.valueOf(throwable);
        Log.e("ExceptionReporter", "Reporting uncaught exception: " + description);
        if (wrappedHandler != null) {
            wrappedHandler.uncaughtException(thread, throwable);
        }
    }
}
