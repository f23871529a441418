/*
 * Tests the start screen and the application object. The first test checks three things: App
 * exposes a tracker, App's onCreate keeps handing crashes to the earlier default handler, and Play
 * opens the categories. The second test covers the present screen shown on a first start but not
 * on a second start, the sound toggle, and the shop opened with "Start" as its origin. The third
 * test stores an earlier present day, after which the present comes with the bonus flag set.
 */
package com.garbevan.cityquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ScreenTest {

    /** The start job: App, then the launcher; Play opens the categories. */
    @Test
    public void appStartsAndPlayOpensCategories() {
        App app = App.getInstance();
        assertNotNull(App.tracker);
        Throwable[] handed = new Throwable[1];
        // This handler is set before onCreate, so the handler App installs sits on top of it. The
        // crash raised below must reach it through App's handler to fill handed[0].
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed[0] = e);
        app.onCreate();
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handed[0]);

        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // This discards the present screen a first start opens, so the next intent read is the one
        // Play starts.
        nextStarted();
        start.findViewById(R.id.start_play).performClick();
        assertEquals(CategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void soundSwitchAndDailyPresent() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        Intent present = nextStarted();
        assertEquals(BonusActivity.class.getName(), present.getComponent().getClassName());
        assertFalse(present.getBooleanExtra("bonus", true));

        // A second start on the same day must open no present.
        Robolectric.buildActivity(ActivityStart.class).setup();
        assertNull(nextStarted());

        // Sound starts on, and one tap on the switch turns it off.
        assertTrue(Constant.GetSounded(start));
        start.findViewById(R.id.start_sound).performClick();
        assertFalse(Constant.GetSounded(start));

        start.findViewById(R.id.start_shop).performClick();
        assertEquals("Start", nextStarted().getStringExtra("activity"));
    }

    @Test
    public void presentOnALaterDayWelcomesBack() {
        // An earlier stored present day makes this start a later day, so the present is expected
        // with bonus true.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                .putString("present_day", "2000-01-01").apply();
        Robolectric.buildActivity(ActivityStart.class).setup();
        assertTrue(nextStarted().getBooleanExtra("bonus", false));
    }
}
