/*
 * Shows a bonus screen of five spinning presents, where tapping one turns it into coins, awards a
 * random amount, flies the coins to the counter and then returns to ActivityStart. The spin loop
 * on each present restarts itself until presentOpened becomes true, after which it plays
 * rotate_end. TakePresent starts a chain of animations: to_middle, an image swap, from_middle,
 * StartAnimationOfMoving, then AnimatePresent. That last end listener refreshes the counter and
 * leaves the screen. The "bonus" extra only chooses the info text.
 */
package com.garbevan.cityquiz;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.Random;

public class BonusActivity extends Activity {

    /**
     * Shared by TakePresent and every spin listener: once true, no further present can open and
     * the spin loops switch to rotate_end.
     */
    private Boolean presentOpened = false;
    /**
     * Read from the "bonus" extra and stays false when the intent has no extras; Localize uses it
     * to pick the info string.
     */
    private Boolean bonus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_activity);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            bonus = b.getBoolean("bonus");
        }

        Localize();

        final ArrayList<ImageView> layers = new ArrayList<>();

        layers.add((ImageView) findViewById(R.id.present1));
        layers.add((ImageView) findViewById(R.id.present2));
        layers.add((ImageView) findViewById(R.id.present3));
        layers.add((ImageView) findViewById(R.id.present4));
        layers.add((ImageView) findViewById(R.id.present5));

        for (int i = 0; i < layers.size(); i++) {

            final ImageView present = layers.get(i);

            // Each present gets its own Animation so its listener restarts that animation on its
            // own view only.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restarting from onAnimationEnd makes the spin loop forever until a present
                    // is opened.
                    if (!presentOpened) {
                        present.startAnimation(animation);
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(BonusActivity.this, R.anim.rotate_end);
                        present.startAnimation(anim);
                    }
                }
            });
            present.startAnimation(anim);
        }

        final TextView coinsCount = (TextView) findViewById(R.id.bonus_coinsCount);

        int coins = Constant.GetCoins(this);
        coinsCount.setText(String.valueOf(coins));

        // Both banner kinds are hidden while this screen is shown.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

    }

    public void TakePresent(View view) {

        if (!presentOpened) {

            playSound(R.raw.button_click);
            presentOpened = true;

            // The tapped view must be an ImageView, since its image is replaced with the coins
            // drawable.
            final ImageView present = (ImageView) view;

            Animation popout = AnimationUtils.loadAnimation(this, R.anim.to_middle);
            popout.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation popin = AnimationUtils.loadAnimation(BonusActivity.this, R.anim.from_middle);
                    // The image is swapped between the two halves of the flip, when to_middle has
                    // just finished.
                    present.setImageResource(R.drawable.coins);
                    popin.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            StartAnimationOfMoving(present);
                        }
                    });
                    present.startAnimation(popin);
                }
            });
            present.startAnimation(popout);
        }
    }

    private void AnimatePresent(final View btn, final TextView textView, final int coins) {
        int[] btnPos = new int[2];
        btn.getLocationInWindow(btnPos);

        int[] statText = new int[2];
        textView.getLocationInWindow(statText);

        AnimationSet animSet = new AnimationSet(false);
        // The deltas move the view from its own spot to the counter, shifted a quarter of its
        // size. For example, a present at (100,800) sized 200x200 and a counter at (500,50) give
        // toX 500-100+50=450 and toY 50-800-50=-800.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, statText[0] - btnPos[0] + btn.getWidth() / 4,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, statText[1] - btnPos[1] - btn.getHeight() / 4
        );

        translateAnimation.setDuration(700);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view stops it reappearing at its start, since the set does not keep
                // its end state.
                btn.setVisibility(View.INVISIBLE);
                // AddCoins already ran in StartAnimationOfMoving, so the stored total already
                // includes the award.
                int coins = Constant.GetCoins(BonusActivity.this);
                textView.setText(String.valueOf(coins));
                LoadStartOrRatingActivity();
            }
        });
        animSet.addAnimation(translateAnimation);
        // The fade starts 350 ms in and lasts 350 ms, so it ends together with the 700 ms move.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setStartOffset(350);
        alphaAnimation.setDuration(350);

        animSet.addAnimation(alphaAnimation);
        btn.startAnimation(animSet);

    }

    private void StartAnimationOfMoving(ImageView present) {
        final TextView coinsCount = (TextView) findViewById(R.id.bonus_coinsCount);
        // One amount is shown on all five present labels, whichever present was chosen.
        int statCoins = Randomise();

        final String s = String.valueOf(statCoins);

        TextView c1 = (TextView) findViewById(R.id.present_text1);
        TextView c2 = (TextView) findViewById(R.id.present_text2);
        TextView c3 = (TextView) findViewById(R.id.present_text3);
        TextView c4 = (TextView) findViewById(R.id.present_text4);
        TextView c5 = (TextView) findViewById(R.id.present_text5);
        c1.setText(s);
        c2.setText(s);
        c3.setText(s);
        c4.setText(s);
        c5.setText(s);

        // If either view is missing, no fly animation runs and the screen does not close by
        // itself, but the coins below are still stored.
        if ((present != null) && (coinsCount != null)) {
            AnimatePresent(present, coinsCount, statCoins);
        }

        // The amount is saved and added right after the animation starts, so it is stored before
        // onAnimationEnd reads the total.
        Constant.SetBonusCoins(this, statCoins);
        Constant.SetStatCoins(this, statCoins);

        Constant.AddCoins(this, statCoins);

    }

    private int Randomise() {

        Random rn = new Random();

        // nextInt(4) returns 0 to 3, so the award is 6 to 9 coins inclusive.
        return rn.nextInt(4) + 6;
    }

    private void Localize() {

        TextView text = (TextView) findViewById(R.id.bonus_info);

        if (bonus) {
            text.setText(Constant.GetLocalization(this, "bonus_info_return"));
        } else {
            text.setText(Constant.GetLocalization(this, "bonus_info"));
        }

        text = (TextView) findViewById(R.id.bunus_headtext);
        text.setText(Constant.GetLocalization(this, "bunus_headtext"));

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
        // Cleanup runs after super.onDestroy. unloadBackground does nothing for a null view, and
        // any exception here is ignored.
        try {
            ((App) this.getApplication()).unloadBackground(findViewById(R.id.category_head));
            Constant.onDestroy(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        LoadStartOrRatingActivity();
    }

    public void GoBack(View view) {
        LoadStartOrRatingActivity();
    }

    /**
     * Called on back press, from GoBack and at the end of the coin flight. It plays the click,
     * finishes this screen and opens ActivityStart with custom transitions.
     */
    private void LoadStartOrRatingActivity() {
        playSound(R.raw.button_click);

        this.finish();

        Intent intent = new Intent(this, ActivityStart.class);
        startActivity(intent);
        this.overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    private void playSound(Integer resource) {
        // Nothing plays when sounds are turned off or getMp returns null.
        if (!Constant.GetSounded(this)) {
            return;
        }
        MediaPlayer mp = Constant.getMp(this, resource);
        if (mp != null) {
            mp.start();
        }
    }

}
