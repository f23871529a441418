/*
 * Tests the shop screen as a player reaches it from a round. Each test opens an Asia round, taps
 * its add button, and builds the shop from the intent that click started. The tests check three
 * things: a rewarded video grants coins once the shop goes through a pause and resume, back starts
 * the round again with its category, and a share returning pays coins. A fourth checks that buying
 * with no billing service bound launches nothing and leaves the coin count at 0.
 */
package com.garbevan.cityquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShopTest extends ScreenTest {

    /**
     * The shop is built through setup, so create, start and resume have run. The controller is
     * returned so a test can drive later lifecycle steps.
     */
    private static ActivityController<BuyActivity> shopFromRound() {
        GameActivity game = round(Constant.Categories.Asia);
        // nextStarted() must return the intent this click started, since that intent becomes the
        // shop's own.
        game.findViewById(R.id.add_btn).performClick();
        return Robolectric.buildActivity(BuyActivity.class, nextStarted()).setup();
    }

    /** The shop: a rewarded video pays 5 coins on resume, and back returns to the same round. */
    @Test
    public void videoPaysAndBackReturnsToTheRound() {
        ActivityController<BuyActivity> shop = shopFromRound();
        BuyActivity buy = shop.get();
        buy.findViewById(R.id.video_donuts).performClick();
        // The coins are asserted only after this pause and resume, and idle(100) lets work posted
        // to the main looper run first.
        shop.pause().resume();
        idle(100);
        assertEquals(5, Constant.GetCoins(buy));

        // Back is expected to start GameActivity again, carrying the same "Asia" category the
        // round was opened with.
        buy.onBackPressed();
        Intent back = nextStarted();
        assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Asia", back.getStringExtra("Category"));
    }

    @Test
    public void shareAppReturnPaysFifteenCoins() {
        // One resolver registered for a plain text ACTION_SEND makes the package manager report
        // exactly one share target, so the shop builds one share button.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(send, twitter);

        BuyActivity buy = shopFromRound().get();
        LinearLayout shareButtons = buy.findViewById(R.id.buylinearbuttons);
        assertEquals(1, shareButtons.getChildCount());
        shareButtons.getChildAt(0).performClick();
        Intent share = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals("com.twitter.android", share.getPackage());

        // The share was started for a result, so it pays even when it returns RESULT_CANCELED.
        shadowOf(buy).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertEquals(15, Constant.GetCoins(buy));
    }

    @Test
    public void withNoBillingServiceBuyingDoesNothing() {
        BuyActivity buy = shopFromRound().get();
        idle(100);
        buy.findViewById(R.id.purchase2).performClick();
        // A null intent sender request means no purchase flow was launched.
        assertNull(shadowOf(buy).getLastIntentSenderRequest());
        assertEquals(0, Constant.GetCoins(buy));
    }
}
