package com.garbevan.cityquiz;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.multidex.MultiDex;
import android.view.View;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKSdk;

public class App extends Application {
    /**
     * Singleton instance of App, set in onCreate()
     */

    private static App instance;
    private BitmapDrawable bg;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The Analytics singleton. The field is set in onCreate method override when the application class is initially created.
     */
    public static GoogleAnalytics analytics;

    /**
     * The default app tracker. The field is from onCreate callback when the application is initially created.
     */
    public static Tracker tracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes from secondary dex files can
        // load before anything uses them.
        MultiDex.install(this);
    }

    public void unloadBackground(View view) {
        if (view != null) {

            Constant.setBack(this, view, null);

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance and getContext work for the code that follows. Both return
        // null until onCreate has run.
        instance = this;

        analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds, so 1800 batches hits and sends them every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableAdvertisingIdCollection(true); // Включить отслеживание рекламы идентификатора
        tracker.enableAutoActivityTracking(true); // Включить автоматическое отслеживание действий
        tracker.enableExceptionReporting(false); // Отчёт об исключениях шлёт myHandler ниже, один раз

        VKSdk.initialize(this);

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fontru.ttf");

        // Captures the handler installed before this point and wraps it, so crashes are reported
        // and then still passed on to that handler. The tracker must already exist here.
        ExceptionReporter myHandler = new ExceptionReporter(
                tracker, // Currently used Tracker.
                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                this); // Context of the application.

        myHandler.setExceptionParser(new AnalyticsExceptionParser(this, null));

        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

}
