package com.garbevan.cityquiz;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Describes a crash for the analytics crash reporter: the thread, the exception and where it was
 * thrown, preferring the first stack frame in the app's own package or the additional packages.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    private final Collection<String> packages = new ArrayList<>();

    public AnalyticsExceptionParser(Context context, Collection<String> additionalPackages) {
        packages.add(context.getPackageName());
        if (additionalPackages != null) {
            packages.addAll(additionalPackages);
        }
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        StackTraceElement where = trace.length > 0 ? trace[0] : null;
        for (StackTraceElement element : trace) {
            if (isOwnClass(element.getClassName())) {
                where = element;
                break;
            }
        }
        return t.getClass().getSimpleName() + " (@" + (where == null ? "unknown" : where.toString())
                + ") {" + threadName + "}: " + t.getMessage();
    }

    private boolean isOwnClass(String className) {
        for (String p : packages) {
            if (className.startsWith(p + ".")) {
                return true;
            }
        }
        return false;
    }
}
