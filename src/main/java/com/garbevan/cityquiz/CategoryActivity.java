/*
 * Shows the quiz's region picker. On creation it fills each of six regions with a "played / total"
 * count read from two databases, shows the coin balance and localized region names, and hides
 * banner ads. Tapping a region starts the game screen with that region's tag. Each navigation
 * method plays a click sound, finishes this activity and then starts the next one. A custom dialog
 * can report the coins won (5, or 50 when the package count has grown), and confirming it adds
 * them to the balance. A flag read in onResume can show that dialog once when the screen returns.
 */
package com.garbevan.cityquiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;

public class CategoryActivity extends Activity {

    /**
     * Both adapters are recreated on every GetStringForAchiv call and are used only inside it,
     * each opened and closed there.
     */
    private DbAdapter adapterGame;
    private DbAdapter adapterAchiv;
    /**
     * Set from the optional "showMessage" extra; Bundle.getBoolean gives false when the key is
     * absent, so the no-questions dialog only shows when a caller asks for it.
     */
    private Boolean showMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);

        // Extras are null when the activity is started without any, and then the flag stays false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showMessage = extras.getBoolean("showMessage");
        }

        ((TextView) findViewById(R.id.category_europe_count)).setText(GetStringForAchiv(Constant.Categories.Europe));
        ((TextView) findViewById(R.id.category_asia_count)).setText(GetStringForAchiv(Constant.Categories.Asia));
        ((TextView) findViewById(R.id.category_usa_count)).setText(GetStringForAchiv(Constant.Categories.Usa));
        ((TextView) findViewById(R.id.category_south_count)).setText(GetStringForAchiv(Constant.Categories.SouthAmerica));
        ((TextView) findViewById(R.id.category_africa_count)).setText(GetStringForAchiv(Constant.Categories.Africa));
        ((TextView) findViewById(R.id.category_australian_count)).setText(GetStringForAchiv(Constant.Categories.Australian));
        ((TextView) findViewById(R.id.category_coinsCount)).setText(String.valueOf(Constant.GetCoins(this)));

        Localize();

        // Both banner placements are hidden so no banner stays visible on this screen.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        // Runs last, after the layout and texts are in place, so the dialog opens over a filled
        // screen.
        if (showMessage)
            ShowInfoMessage(Constant.GetLocalization(CategoryActivity.this, "no_questions"));
    }

    /**
     * Builds a title-less dialog from info_dialog that shows msg; its OK button plays the click
     * sound (if enabled) and dismisses it.
     */
    public void ShowInfoMessage(String msg) {
        final Dialog dialog = new Dialog(CategoryActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);

        TextView textView = (TextView) dialog.findViewById(R.id.InfoTextView);
        textView.setText(msg);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonInfoOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a toast with the amount, adds it to the stored balance and shows the returned total
     * with an "x" suffix, e.g. c = 5 and a new total of 105 gives "105x". It then records c as the
     * bonus and the total as the coin statistic.
     */
    private void AddCoins(Integer c) {
        Toast.makeText(CategoryActivity.this, Constant.GetLocalization(CategoryActivity.this, "taked_coins") + ": " + c, Toast.LENGTH_SHORT).show();
        Integer count = Constant.AddCoins(this, c);
        TextView textView = (TextView) findViewById(R.id.category_coinsCount);
        // The label lookup is null-checked, so the coins are still stored even if the layout has
        // no such view.
        if (textView != null) {
            textView.setText(count + "x");
        }
        Constant.SetBonusCoins(this, c);
        Constant.SetStatCoins(this, count);
    }

    /**
     * Looks up the category's id in the Achiv database and closes it before opening the Game
     * database, which counts played questions for that id and all questions in the category. For
     * example, 3 played of 20 gives "3 / 20". onCreate calls this six times, so each database is
     * opened and closed six times.
     */
    private String GetStringForAchiv(Constant.Categories cat) {
        adapterAchiv = new DbAdapter(this);
        adapterAchiv.open(Constant.DbType.Achiv);
        int achivId = adapterAchiv.getQuestionId(cat);
        adapterAchiv.close(Constant.DbType.Achiv);
        adapterGame = new DbAdapter(this);
        adapterGame.open(Constant.DbType.Game);
        int countPlayed = adapterGame.GetPlayedCount(achivId, cat);
        int countTotal = adapterGame.GetCategoryCount(cat);
        adapterGame.close(Constant.DbType.Game);
        return String.valueOf(countPlayed) + " / " + String.valueOf(countTotal);
    }

    /**
     * Finishes first so this screen is not left behind the buy screen. The intent carries the
     * Category entry's name under the "activity" key.
     */
    public void BuyMenu(View view) {
        playSound(R.raw.button_click);
        finish();
        Intent intent = new Intent(CategoryActivity.this, BuyActivity.class);
        intent.putExtra("activity", Constant.Activities.Category.name());
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    private void Localize() {
        ((TextView) findViewById(R.id.category_europe_name)).setText(Constant.GetLocalization(this, "europe"));
        ((TextView) findViewById(R.id.category_asia_name)).setText(Constant.GetLocalization(this, "asia"));
        ((TextView) findViewById(R.id.category_usa_name)).setText(Constant.GetLocalization(this, "usa"));
        ((TextView) findViewById(R.id.category_south_name)).setText(Constant.GetLocalization(this, "south"));
        ((TextView) findViewById(R.id.category_africa_name)).setText(Constant.GetLocalization(this, "africa"));
        ((TextView) findViewById(R.id.category_australian_name)).setText(Constant.GetLocalization(this, "australian"));
    }

    /**
     * Takes the clicked View so layouts can bind it as a click handler. The view's tag must be
     * set, because its toString() is the category passed on, and a missing tag throws here.
     */
    public void StartGame(View v) {

        String category = v.getTag().toString();
        LoadGameActivity(category);
    }

    /**
     * True only when there is an active network that is connected or connecting. No active network
     * gives null and so false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The offset delays the start of the shake animation by that many milliseconds, which lets
     * several views be staggered.
     */
    private void StartShake(View v, long offset) {
        Animation shake = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.shake);
        shake.setStartOffset(offset);
        v.startAnimation(shake);
    }

    /**
     * Same as StartShake but with the vertical shake. The attached listener reacts to no events.
     */
    private void StartShakeVertical(View v, long offset) {
        Animation shake = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.shake_vertical);
        shake.setStartOffset(offset);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(shake);
    }

    /**
     * When set, the next onResume clears it and shows the coin reward once.
     */
    private Boolean videoViewed =false;
    @Override
    public void onResume() {
        super.onResume();
        if (videoViewed){
            videoViewed = false;
            giveLifeline();
        }
    }
    /**
     * Builds the video-offer dialog; its text views are null-checked because the layout may omit
     * them. Close plays the click sound and dismisses, while the watch-video button dismisses
     * without a sound.
     */
    public void ShowGetLifeline() {
        final Dialog dialog = new Dialog(CategoryActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_video_dialog);

        TextView textView = (TextView) dialog.findViewById(R.id.VideoTextView);
        if (textView != null)
            textView.setText(Constant.GetLocalization(this, "game_see_video"));

        TextView textView2 = (TextView) dialog.findViewById(R.id.WinnerTextView2);
        if (textView2 != null)
            textView2.setText(Constant.GetLocalization(this, "addition_info"));

        Button dialogButton = (Button) dialog.findViewById(R.id.lifeline_close);
        dialogButton.setText(Constant.GetLocalization(this, "close"));
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        Button buttonBuy = (Button) dialog.findViewById(R.id.lifeline_shop);
        buttonBuy.setText(Constant.GetLocalization(this, "watch_video"));
        // if button is clicked, close the custom dialog
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void giveLifeline() {
        // The dialog is built inside a Runnable on the UI thread, because views can only be
        // created there. The flag is cleared again in case this is reached from another path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoViewed =false;
                ShowInfoCoins();
            }
        });
    }

    /**
     * The reward is 5 coins, or 50 when StartPackagesCount is positive and the stored package
     * count exceeds it. The static is then raised, so the bigger reward comes once per increase.
     * For example, 3 stored and 4 found gives 50 and sets it to 4, and the next call (4 vs 4)
     * gives 5. With StartPackagesCount at 0 the reward is always 5.
     */
    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(CategoryActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.winner_dialog);
        Boolean newPackageShowed = false;
        if (Constant.StartPackagesCount > 0) {
            int packCount = Constant.GetPackageCount(this);
            if (packCount > Constant.StartPackagesCount) {
                Constant.StartPackagesCount = packCount;
                newPackageShowed = true;
            }
        }

        int countLife = 5;
        if (newPackageShowed) countLife = 50;

        TextView textView = (TextView) dialog.findViewById(R.id.WinnerCount);
        if (textView != null)
            textView.setText(" " + String.valueOf(countLife));

        TextView textView1 = (TextView) dialog.findViewById(R.id.WinnerTextView);
        if (textView1 != null)
            textView1.setText(Constant.GetLocalization(this, "your_winning"));

        TextView textView2 = (TextView) dialog.findViewById(R.id.WinnerTextView2);
        if (textView2 != null)
            textView2.setText(Constant.GetLocalization(this, "addition_info"));

        // A final copy is needed for the anonymous click listener to capture the amount.
        final int finalCountLife = countLife;
        Button dialogButton = (Button) dialog.findViewById(R.id.WinnerButtonInfo);
        // if button is clicked, close the custom dialog and add the coins
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before AddCoins, which shows the toast and updates the coin label on
                // this screen.
                dialog.dismiss();
                AddCoins(finalCountLife);
            }
        });

        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from releasing the header background or from Constant.onDestroy is
        // swallowed, so destruction still completes.
        try {

            App application = (App) getApplication();
            application.unloadBackground(findViewById(R.id.category_head));

            Constant.onDestroy(this);
        } catch (Exception e) {
        }
    }



    /**
     * Back does not pop the stack; it always goes through the same path as the back button,
     * opening the start screen.
     */
    @Override
    public void onBackPressed() {
        LoadStartOrRatingActivity();
    }

    public void GoBack(View v) {
        LoadStartOrRatingActivity();
    }

    /**
     * Finishes this activity and starts ActivityStart with the shared enter/exit transition.
     */
    private void LoadStartOrRatingActivity() {
        playSound(R.raw.button_click);
        finish();
        startActivity(new Intent(CategoryActivity.this, ActivityStart.class));
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Returns at once when sound is turned off. The player from getMp is null-checked, so a
     * missing sound is simply skipped.
     */
    private void playSound(Integer soundRes) {
        if (!Constant.GetSounded(this)) return;
        final MediaPlayer mPlayer = Constant.getMp(this, soundRes);
        if (mPlayer != null) mPlayer.start();
    }

    /**
     * Passes the tag string under the "Category" extra and finishes this screen, so backing out of
     * the game does not return here.
     */
    private void LoadGameActivity(String category) {
        playSound(R.raw.button_click);
        finish();
        Intent intent = new Intent(CategoryActivity.this, GameActivity.class);
        intent.putExtra("Category", category);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }


}
