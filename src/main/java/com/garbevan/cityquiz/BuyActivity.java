/*
 * Shows the coin shop screen, where the player gains coins by buying Play billing items, watching
 * a rewarded video, finishing the Tapjoy offer wall, or sharing the game on a social network.
 * onCreate binds the billing service, registers the video callback and builds one share button per
 * supported network found on the device. BuySomething launches a purchase whose result comes back
 * through onActivityResult with request code 1001. Every reward path ends in AddCoins, which
 * stores the coins through Constant and refreshes the balance label. The videoViewed flag is
 * shared by the video callback, onResume and onActivityResult, and the back paths return to the
 * screen named by the launching intent.
 */
package com.garbevan.cityquiz;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.garbevan.cityquiz.Constant.GetLocalization;
import static com.garbevan.cityquiz.Constant.GetPackageCount;
import static com.garbevan.cityquiz.Constant.GetTapJoyPoints;
import static com.garbevan.cityquiz.Constant.StartPackagesCount;
import static com.garbevan.cityquiz.Constant.isPromo;

/**
 * Acts as its own Tapjoy placement and balance listener; only onRequestSuccess and
 * onGetCurrencyBalanceResponse do any work, and the other callbacks are empty.
 */
public class BuyActivity extends Activity implements TJPlacementListener, TJGetCurrencyBalanceListener{

    /**
     * Permissions requested when VK login starts after a failed upload or post: wall for posting
     * and photos for the image upload.
     */
    private static String[] sMyScope = new String[]{
            "wall",
            "photos"
    };
    /**
     * Screen to return to on back. It is replaced from the "activity" extra, whose string must
     * equal a Constant.Activities constant name or valueOf throws.
     */
    Constant.Activities activ = Constant.Activities.Start;
    /**
     * Category passed in by the caller and handed back only when returning to GameActivity.
     */
    String tag = "";

    /**
     * Null until the billing connection completes, and null again after a disconnect; BuySomething
     * returns without doing anything while it is null.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;

    TJPlacementListener placementListener;

    /**
     * SKU ids; the regular set is read from each purchase button's view tag.
     */
    final String tickets_1 = "give_ticket_1";
    final String tickets_2 = "give_ticket_2";
    final String tickets_3 = "give_ticket_3";
    final String tickets_4 = "give_ticket_4";

    /**
     * Promo SKUs that BuySomething substitutes when isPromo is set; onActivityResult credits them
     * the same coins as the regular ones.
     */
    final String tickets_1_sale = "give_ticket_1_sale";
    final String tickets_2_sale = "give_ticket_2_sale";
    final String tickets_3_sale = "give_ticket_3_sale";
    final String tickets_4_sale = "give_ticket_4_sale";

    /**
     * Set by the rewarded video finish callback and cleared by whichever of onResume or
     * onActivityResult sees it first, so one finished video pays once.
     */
    private Boolean videoViewed = false;

    /**
     * Coins credited per purchase, matched by number to the ticket SKUs; for example give_ticket_3
     * or give_ticket_3_sale gives 400.
     */
    final int coins_1 = 50;
    final int coins_2 = 150;
    final int coins_3 = 400;
    final int coins_4 = 999;

    /**
     * Order matters here: the layout must be set before Localize and the other findViewById calls.
     * The billing bind at the end makes mService available only later, when the connection
     * callback runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buy_activity);
        Localize();

        // Without extras the screen keeps the Start default and an empty tag.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activ = Constant.Activities.valueOf(extras.getString("activity"));
            tag = extras.getString("Category");
        }

        // Only the finish event is used, and it just raises the flag; the coins are paid when the
        // activity resumes or receives a result.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
            }

            @Override
            public void onRewardedVideoShown() {
            }

            @Override
            public void onRewardedVideoFinished(double v, String s) {
                videoViewed = true;

            }

            @Override
            public void onRewardedVideoClosed(boolean b) {

            }
        });

        ((TextView) findViewById(R.id.buy_coinsCount)).setText(String.valueOf(Constant.GetCoins(this)));
        CreateShareButtons();
        // Promo mode only swaps the button pictures here; the SKU swap happens in BuySomething.
        // The null checks let a layout that lacks some of these buttons still load.
        if (isPromo) {
            ImageButton b = (ImageButton) findViewById(R.id.purchase1);
            if (b != null)
                b.setImageResource(R.drawable.coins_1_sale);
            b = (ImageButton) findViewById(R.id.purchase2);
            if (b != null)
                b.setImageResource(R.drawable.coins_2_sale);
            b = (ImageButton) findViewById(R.id.purchase3);
            if (b != null)
                b.setImageResource(R.drawable.coins_3_sale);
            b = (ImageButton) findViewById(R.id.purchase4);
            if (b != null)
                b.setImageResource(R.drawable.coins_4_sale);

        }else {
            ImageButton b = (ImageButton) findViewById(R.id.purchase1);
            if (b != null)
                b.setImageResource(R.drawable.coins_1);
            b = (ImageButton) findViewById(R.id.purchase2);
            if (b != null)
                b.setImageResource(R.drawable.coins_2);
            b = (ImageButton) findViewById(R.id.purchase3);
            if (b != null)
                b.setImageResource(R.drawable.coins_3);
            b = (ImageButton) findViewById(R.id.purchase4);
            if (b != null)
                b.setImageResource(R.drawable.coins_4);
        }

        // Kept as a field so GetOfferWall can pass this activity to the placement.
        placementListener = this;

        // Both banner kinds are hidden while the shop is shown.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        // The bind action combined with an explicit package targets the Play Store billing
        // service; the connection callbacks only set or clear mService.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);

            }
        };
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Posts to the UI thread because AddCoins shows a toast and updates a view.
     */
    private void giveAReward(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowInfoCoins();
            }
    });
}

    /**
     * Opens an Appodeal rewarded video when one is loaded and otherwise shows the no_video
     * message; offline taps stop after the connection toast.
     */
    public void WatchVideo(View view)
    {
        playSound(R.raw.button_click);

        if (!checkOnInet())
            return;

        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {


            Appodeal.show(this, Appodeal.REWARDED_VIDEO);

        } else {
            Constant.ShowInfoMessage(this, GetLocalization(this, "no_video"));
        }
    }


    /**
     * Pays 50 coins when GetPackageCount has grown past StartPackagesCount, otherwise 5. Example:
     * a StartPackagesCount of 3 and a count of 4 gives 50 and raises the stored start count to 4,
     * so the next video pays 5 unless the count grows again. A start count of 0 always gives 5.
     */
    public void ShowInfoCoins() {
        Boolean isPremium = false;
        if (StartPackagesCount > 0) {
            int packCount = GetPackageCount(this);

            if (packCount > StartPackagesCount) {
                isPremium = true;
                StartPackagesCount = packCount;
            }
        }
        AddCoins(isPremium ? 50 : 5);

    }

    /**
     * Buys the SKU held in the tapped view's tag. It first asks billing API version 3 for that
     * SKU's details, and only if the store returns a matching productId does it launch the buy
     * flow with request code 1001.
     */
    public void BuySomething(View view) {
        playSound(R.raw.button_click);

        ArrayList<String> skuList = new ArrayList<>();
        String name = view.getTag().toString();
        // Example: in promo mode a tag of give_ticket_2 becomes give_ticket_2_sale.
        if (isPromo) {
            if (name.equals(tickets_1))
                name = tickets_1_sale;
            if (name.equals(tickets_2))
                name = tickets_2_sale;
            if (name.equals(tickets_3))
                name = tickets_3_sale;
            if (name.equals(tickets_4))
                name = tickets_4_sale;
        }
        skuList.add(name);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {

            // Billing is not bound yet, so the tap does nothing.
            if (mService == null)
                return;

            Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            // Any non-zero response code, meaning anything other than success, ends the attempt.
            if (response != 0) {
                return;
            }
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");


            if (responseList == null)
                return;
            for (String thisResponse : responseList) {

                JSONObject object = new JSONObject(thisResponse);
                String sku = object.getString("productId");
                if (sku.equals(name)) {
                    // The payload has the form inapp:<package>:<sku>; onActivityResult rebuilds
                    // the same string from the returned productId.
                    String devPayload = "inapp:" + getPackageName() + ":" + name;
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", devPayload);


                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    if (pendingIntent == null)
                        return;
                    // The store's purchase screen answers in onActivityResult with request code
                    // 1001.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);

                }
            }
        } catch (RemoteException | JSONException | IntentSender.SendIntentException e) {
        }

    }


    /**
     * Hands a non-null point value to Constant.GetTapJoyPoints on the UI thread.
     */
    private void UpdatePref(final Integer points) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (points == null)
                    return;
                GetTapJoyPoints(BuyActivity.this, points);
            }
        });

    }

    /**
     * Runs on every resume. Any positive Tapjoy balance is credited as coins and then spent in
     * full, so the next check sees zero and the same points are not paid twice. A zero balance or
     * a failed check changes nothing.
     */
    private void CheckCurrency() {
        // Get the current TapPoints total
        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                if (balance > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Crediting happens before the spend request, and it does not wait for
                            // the spend's answer.
                            AddCoins(balance);
                            Tapjoy.spendCurrency(balance, new TJSpendCurrencyListener() {
                                @Override
                                public void onSpendCurrencyResponse(String s, int i) {

                                }

                                @Override
                                public void onSpendCurrencyResponseFailure(String s) {

                                }
                            });
                        }
                    });
                }
            }

            public void onGetCurrencyBalanceResponseFailure(String error) {
            }


        });
    }

    /**
     * Requests the CityQuizPlacement offer wall. Content is requested only while Tapjoy is
     * connected, and onRequestSuccess then shows it.
     */
    public void GetOfferWall(View v) {
        playSound(R.raw.button_click);
        if (!isOnline())
            return;
        TJPlacement offerwallPlacement = Tapjoy.getPlacement("CityQuizPlacement", placementListener);
        if (Tapjoy.isConnected())
            offerwallPlacement.requestContent();
    }

    /**
     * Shows the gain in a toast and keeps the new total returned by Constant.AddCoins. It
     * refreshes the label if one is present, then records the gain as bonus coins and the total as
     * the stat value.
     */
    private void AddCoins(Integer count) {
        Toast.makeText(this, GetLocalization(this, "taked_coins") + ": " + count, Toast.LENGTH_SHORT).show();
        Integer coins = Constant.AddCoins(this, count);
        TextView coinsText = ((TextView) findViewById(R.id.buy_coinsCount));
        if (coinsText != null)
            coinsText.setText(String.valueOf(coins));
        Constant.SetBonusCoins(this, count);
        Constant.SetStatCoins(this, coins);
    }

    /**
     * Must run after setContentView, since it writes localized texts into views of that layout.
     */
    private void Localize() {
        ((Button) findViewById(R.id.tapjoy_donuts)).setText(GetLocalization(this, "tapjoy_coins"));
        ((Button) findViewById(R.id.video_donuts)).setText(GetLocalization(this, "watch_video"));
        ((TextView) findViewById(R.id.get_free_text)).setText(GetLocalization(this, "get_free_text"));
        ((TextView) findViewById(R.id.get_buy_donuts)).setText(GetLocalization(this, "get_buy_coins"));
        ((TextView) findViewById(R.id.tell_for_donuts)).setText(GetLocalization(this, "tell_for_coins"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Pays for a video finished while the activity was paused, then checks the Tapjoy balance.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (videoViewed){
            videoViewed = false;
            giveAReward();
        }
        CheckCurrency();
    }

    /**
     * Listener form of the balance callback: shows the amount in a toast, credits it, and issues a
     * spend of zero.
     */
    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        String text = "+ " + String.valueOf(balance);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        AddCoins(balance);
        Tapjoy.spendCurrency(0, new TJSpendCurrencyListener() {
            @Override
            public void onSpendCurrencyResponse(String s, int i) {

            }

            @Override
            public void onSpendCurrencyResponseFailure(String s) {

            }
        });
    }


    @Override
    public void onPurchaseRequest(TJPlacement tjplacement, TJActionRequest tjActionRequest, String s) {

    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String s) {

    }

    @Override
    public void onRewardRequest(TJPlacement tjplacement, TJActionRequest tjActionRequest, String s, int i) {

    }

    /**
     * Placement content is shown as soon as the request succeeds.
     */
    @Override
    public void onRequestSuccess(TJPlacement placement) {
        placement.showContent();
    }

    @Override
    public void onRequestFailure(TJPlacement tjplacement, TJError tjError) {

    }

    @Override
    public void onContentReady(TJPlacement placement) {

    }

    @Override
    public void onContentShow(TJPlacement placement) {

    }

    @Override
    public void onContentDismiss(TJPlacement placement) {

    }
    /**
     * Asks the package manager for every activity that accepts plain-text shares. It adds one
     * button for each network whose package name contains that network's marker. The added list
     * keeps each network to one button even when its app exposes several share activities. The
     * buylinearbuttons layout must exist.
     */
    public void CreateShareButtons() {

        PackageManager pm = this.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        final List<Constant.Socials> added = new ArrayList<>();

        LinearLayout linear = (LinearLayout) findViewById(R.id.buylinearbuttons);
        for (int i = 0; i < activityList.size(); i++) {
            String st = activityList.get(i).activityInfo.packageName;
            ImageButton btn;
            if (st.contains("twitter") && !added.contains(Constant.Socials.Twitter)) {
                btn = GenerateBtn(Constant.Socials.Twitter, st);
                added.add(Constant.Socials.Twitter);
                linear.addView(btn);
            }
            if (st.contains("vkontakte") && !added.contains(Constant.Socials.VK)) {
                btn = GenerateBtn(Constant.Socials.VK, st);
                added.add(Constant.Socials.VK);
                linear.addView(btn);
            }
            if (st.contains("com.google.android.apps.plus") && !added.contains(Constant.Socials.Google_Plus)) {
                btn = GenerateBtn(Constant.Socials.Google_Plus, st);
                added.add(Constant.Socials.Google_Plus);
                linear.addView(btn);
            }
            if (st.contains("facebook") && !added.contains(Constant.Socials.Facebook)) {
                btn = GenerateBtn(Constant.Socials.Facebook, st);
                added.add(Constant.Socials.Facebook);
                linear.addView(btn);
            }

        }

    }

    /**
     * Builds an equal-weight button for one network. Its enabled state comes from a preference
     * named after the network, which defaults to true; VK is also forced on while the vk int is 3,
     * which is its default. Example: a fresh install has neither key, so VK shows enabled. After
     * any share click the vk key is 4, and once the VK key is also false the VK button is drawn
     * disabled.
     */
    private ImageButton GenerateBtn(final Constant.Socials social, final String st) {
        ImageButton btn = new ImageButton(this);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enabled = sp.getBoolean(social.name(), true);

        if (social.name().equals(Constant.Socials.VK.name())) {
            int level = sp.getInt("vk", 3);
            if (level == 3) {
                enabled = true;
            }
        }
        Constant.setBack(this, btn, R.color.trans);
        btn.setEnabled(enabled);

        // Zero width with weight 1 splits the row evenly among the added buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn.setLayoutParams(params);
        switch (social) {
            case Twitter:
                if (enabled)
                    btn.setImageResource(R.drawable.states_twitter);
                else
                    btn.setImageResource(R.drawable.twitter_social_disabled);
                break;
            case VK:
                if (enabled)
                    btn.setImageResource(R.drawable.states_vk);
                else
                    btn.setImageResource(R.drawable.vk_social_disabled);
                break;
            case Google_Plus:
                if (enabled)
                    btn.setImageResource(R.drawable.states_google);
                else
                    btn.setImageResource(R.drawable.google_social_disabled);
                break;
            case Facebook:
                if (enabled)
                    btn.setImageResource(R.drawable.states_facebook);
                else
                    btn.setImageResource(R.drawable.facebook_social_disabled);
                break;
            default:
                break;

        }

        // A click marks the network as used in preferences and swaps in the disabled picture. The
        // button itself stays clickable until the screen is rebuilt.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);

                // Offline taps stop here, before any preference is written.
                if (!checkOnInet())
                    return;
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(social.name(), false);
                // Written on every network's click, not just VK's.
                editor.putInt("vk", 4);
                editor.apply();
                // Facebook and VK share through their own methods. The remaining networks get a
                // plain-text send intent aimed at the package that was found.
                if (social == Constant.Socials.Facebook) {
                    ((ImageButton) v).setImageResource(R.drawable.facebook_social_disabled);
                    ShareFacebook();
                    return;
                }
                if (social == Constant.Socials.VK) {
                    ((ImageButton) v).setImageResource(R.drawable.vk_social_disabled);
                    ShareToVK();
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.setPackage(st);
                String text = "";
                switch (social) {
                    case Twitter:
                        ((ImageButton) v).setImageResource(R.drawable.twitter_social_disabled);
                        text = GetLocalization(BuyActivity.this, "share_text") + " goo.gl/kXsUUW";
                        break;
                    case Google_Plus:
                        ((ImageButton) v).setImageResource(R.drawable.google_social_disabled);
                        text = GetLocalization(BuyActivity.this, "share_text") + " http://goo.gl/Yeh2ha";
                        break;
                    default:
                        break;
                }
                share.putExtra(Intent.EXTRA_TEXT, text);
                // Uses request code 1; the result runs through onActivityResult, where a missing
                // data intent credits 15 coins.
                startActivityForResult(share, 1);

            }
        });
        return btn;
    }

    public void ShareToVK() {
        SendLinkVK();
    }

    /**
     * Uploads a drawable as a wall photo, then posts it with the share text and the store page
     * link; a successful post credits 15 coins. If either request fails while online, VK login
     * starts, and its result in onActivityResult calls this method again.
     */
    public void SendLinkVK() {
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.screen1);
        VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(image, VKImageParameters.pngImage()), 0, 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // Takes the first uploaded photo in the response as the attachment.
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                VKAttachments attachments = new VKAttachments();
                attachments.add(photoModel);
                attachments.add(new VKApiLink("https://play.google.com/store/apps/details?id=com.garbevan.cityquiz"));
                VKParameters att = VKParameters.from("message", GetLocalization(BuyActivity.this, "share_text"), "attachments", attachments);
                VKRequest vkRequest = VKApi.wall().post(att);
                vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        AddCoins(15);

                    }

                    @Override
                    public void onError(VKError error) {
                        if (isOnline())
                            VKSdk.login(BuyActivity.this, sMyScope);
                        else
                            Toast.makeText(getApplicationContext(), GetLocalization(BuyActivity.this, "internet_not_connected"), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onError(VKError error) {
                if (isOnline())
                    VKSdk.login(BuyActivity.this, sMyScope);
                else
                    Toast.makeText(getApplicationContext(), GetLocalization(BuyActivity.this, "internet_not_connected"), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the no-connection toast and returns false when offline.
     */
    private Boolean checkOnInet() {
        if (!isOnline()) {
            Toast.makeText(getApplicationContext(), GetLocalization(BuyActivity.this, "internet_not_connected"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Shares the store page through the Facebook app if a text share activity from its package is
     * installed. Otherwise it opens the web sharer with the store URL as a parameter. Both go out
     * with request code 1.
     */
    private void ShareFacebook() {
        if (!checkOnInet())
            return;
        String url = "http://play.google.com/store/apps/details?id=" + getPackageName();


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        boolean found = false;
        for (final ResolveInfo info : matches) {
            // Only the first matching activity is used.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                found = true;
                break;
            }
        }

        if (!found) {
            url = "https://www.facebook.com/sharer/sharer.php?u=" + url;

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        startActivityForResult(intent, 1);
    }
    /**
     * A network that is still connecting counts as online; having no active network means offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * VK login results are handled first and, on success, retry the VK post. Next a pending video
     * reward is paid. Then any result without data, whatever its request code, credits 15 coins
     * before the purchase branch runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        if (VKSdk.onActivityResult(requestCode, resultCode, intentData, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                SendLinkVK();
            }

            @Override
            public void onError(VKError error) {
            }
        })) {
            return;
        }
        if (videoViewed){
            videoViewed = false;
            giveAReward();
        }
        super.onActivityResult(requestCode, resultCode, intentData);

        if (intentData == null)
            AddCoins(15);
        // Purchase result from BuySomething. It needs data and RESULT_OK, and then reads the
        // productId from INAPP_PURCHASE_DATA.
        if (requestCode == 1001) {
            if (intentData == null)
                return;
            String purchaseData = intentData.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {
                try {

                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String devPayload = "inapp:" + getPackageName() + ":" + sku;
                    // Passes the payload string, built as in BuySomething, to consumePurchase and
                    // then calls Constant.ShowAdvert. For a known SKU it also calls DisableAdvert,
                    // AddCoins and SetBuyCoins.
                    mService.consumePurchase(3, getPackageName(), devPayload);
                    Constant.ShowAdvert(this ,true);

                    // Regular and sale SKUs pay the same amount, and an unknown productId pays
                    // nothing.
                    if (sku.equals(tickets_1)) {
                        Constant.DisableAdvert(this);
                        AddCoins(coins_1);
                        Constant.SetBuyCoins(this, coins_1);
                    }
                    if (sku.equals(tickets_2)) {
                        Constant.DisableAdvert(this);
                        AddCoins(coins_2);
                        Constant.SetBuyCoins(this, coins_2);
                    }
                    if (sku.equals(tickets_3)) {
                        Constant.DisableAdvert(this);
                        AddCoins(coins_3);
                        Constant.SetBuyCoins(this, coins_3);
                    }
                    if (sku.equals(tickets_4)) {
                        Constant.DisableAdvert(this);
                        AddCoins(coins_4);
                        Constant.SetBuyCoins(this, coins_4);
                    }
                    if (sku.equals(tickets_1_sale)) {
                        Constant.DisableAdvert(this);
                        AddCoins(coins_1);
                        Constant.SetBuyCoins(this, coins_1);
                    }
                    if (sku.equals(tickets_2_sale)) {
                        Constant.DisableAdvert(this);
                        AddCoins(coins_2);
                        Constant.SetBuyCoins(this, coins_2);
                    }
                    if (sku.equals(tickets_3_sale)) {
                        Constant.DisableAdvert(this);
                        AddCoins(coins_3);
                        Constant.SetBuyCoins(this, coins_3);
                    }
                    if (sku.equals(tickets_4_sale)) {
                        Constant.DisableAdvert(this);
                        AddCoins(coins_4);
                        Constant.SetBuyCoins(this, coins_4);
                    }
                } catch (JSONException | RemoteException e) {
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unbinds only while the service is connected. Any exception from the cleanup steps is caught
     * and ignored, so destruction continues.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            if (mService != null) {
                unbindService(mServiceConn);
            }
            ((App) getApplication()).unloadBackground(findViewById(R.id.category_head));

            Constant.onDestroy(this);

        } catch (Exception ex) {

        }
    }

    /**
     * Back follows the same route as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        GoToActivity();
    }

    public void GoBack(View view) {
        GoToActivity();
    }

    /**
     * Returns to the screen named in activ; any value other than Category or Game falls back to
     * ActivityStart.
     */
    private void GoToActivity() {
        playSound(R.raw.button_click);

        switch (activ) {
            case Category:
                LoadCategoryActivity();
                break;
            case Game:
                LoadGameActivity();
                break;

            case Start:
                LoadStartOrRatingActivity();
                break;
            default:
                LoadStartOrRatingActivity();
                break;
        }
    }

    private void LoadStartOrRatingActivity() {
        this.finish();
        Intent intent = new Intent(BuyActivity.this, ActivityStart.class);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Passes the stored category tag back so the game opens with it.
     */
    private void LoadGameActivity() {

        this.finish();
        Intent intent = new Intent(BuyActivity.this, GameActivity.class);
        intent.putExtra("Category", tag);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }


    private void LoadCategoryActivity() {
        this.finish();
        Intent intent = new Intent(BuyActivity.this, CategoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Plays the click sound only when sounds are enabled in Constant and a player is returned.
     */
    private void playSound(Integer id) {

        if (!Constant.GetSounded(this))
            return;

        MediaPlayer mp = Constant.getMp(this, id);
        if (mp != null) {
            mp.start();
        }
    }



}
