/*
 * Tests the advert rules on the real screens. The purchase test binds a fake billing service where
 * the store would be, buys a pack and checks the coins, the consumed token and the advert switch.
 * The round test plays three rounds to see the advert counter reach 2 and go back to 0, then shows
 * that after a purchase a finished round leaves it at 0.
 */
package com.garbevan.cityquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class AdvertTest extends ScreenTest {

    /** The test's own store: it knows every pack asked for and sells it. */
    private static class Store extends IInAppBillingService.Stub {
        String consumed;

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            // Answers every requested id with an entry holding only its productId, so each pack
            // the shop asks for is reported.
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\"}");
            }
            Bundle answer = new Bundle();
            // 0 is the billing response code for success.
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            // The pending intent only has to be there; the test answers the purchase itself
            // through callOnActivityResult.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed = purchaseToken;
            return 0;
        }
    }

    /** Adverts: a purchase adds the pack's coins and turns adverts off. */
    @Test
    public void purchaseAddsThePackAndTurnsAdvertsOff() {
        Application app = RuntimeEnvironment.getApplication();
        Store store = new Store();
        // Routes the shop's bind to the billing service to this fake store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class,
                new Intent(app, BuyActivity.class).putExtra("activity", "Start")).setup().get();
        idle(100);

        buy.findViewById(R.id.purchase2).performClick();
        // The shop starts the buy flow with request code 1001, which the result below must match.
        assertEquals(1001, shadowOf(buy).getLastIntentSenderRequest().requestCode);
        shadowOf(buy).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"give_ticket_2\"}"));

        // From 0 coins, the give_ticket_2 pack adds 150.
        assertEquals(150, Constant.GetCoins(app));
        // The shop consumes with the token inapp:<package>:<sku>.
        assertEquals("inapp:com.garbevan.cityquiz:give_ticket_2", store.consumed);
        assertTrue(Constant.isDisabledAdvert(app));
        assertFalse(Constant.ShowAdvert(app, false));
    }

    private static void playRound(Constant.Categories category) {
        GameActivity game = round(category);
        tap(game, answer(game));
        idle(1000);
        nextStarted();
    }

    @Test
    public void interstitialEveryThirdRoundAndNeverAfterAPurchase() {
        Application app = RuntimeEnvironment.getApplication();
        playRound(Constant.Categories.Europe);
        assertEquals(1, Constant.GetAdvertCount(app));
        playRound(Constant.Categories.Europe);
        assertEquals(2, Constant.GetAdvertCount(app));
        playRound(Constant.Categories.Europe);
        // After the third round the count is back to 0.
        assertEquals(0, Constant.GetAdvertCount(app));

        // A purchase turns adverts off; the Asia round then leaves the count at 0, so rounds are
        // no longer counted.
        Constant.ShowAdvert(app, true);
        playRound(Constant.Categories.Asia);
        assertEquals(0, Constant.GetAdvertCount(app));
    }
}
