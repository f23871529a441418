/*
 * Shows the launch screen with play, shop and sound controls, and on the first launch of each
 * calendar day sends the player to the daily present instead. The sound toggle is set from
 * Constant's stored flag and written back to it, and every click sound goes through Constant's one
 * shared MediaPlayer, which onDestroy releases. Each way to another screen goes through
 * LoadActivity, which finishes this screen before starting the next, so this screen does not stay
 * beneath it.
 */
package com.garbevan.cityquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher screen: play, shop and the sound switch. The first start of a day opens the daily
 * present. Every way out finishes this activity; the other screens come back to a new one.
 */
public class ActivityStart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        ((ToggleButton) findViewById(R.id.start_sound)).setChecked(Constant.GetSounded(this));

        Constant.LoadAdvert(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The day is compared as a string with the stored one, so only the first launch of a day
        // differs from it; the US locale keeps the digits the same whatever the device language
        // is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String presentDay = prefs.getString("present_day", "");
        // An empty stored day, before any present was opened, also differs, so the very first
        // launch opens the present with bonus false.
        if (!today.equals(presentDay)) {
            // Stored before leaving, so coming back from the present on the same day does not open
            // it again.
            prefs.edit().putString("present_day", today).apply();
            Intent intent = new Intent(this, BonusActivity.class);
            // A present opened on an earlier day welcomes the player back.
            intent.putExtra("bonus", !presentDay.isEmpty());
            LoadActivity(intent);
        }
    }

    public void Play(View view) {
        playSound(R.raw.button_click);
        LoadActivity(new Intent(this, CategoryActivity.class));
    }

    public void Shop(View view) {
        playSound(R.raw.button_click);
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("activity", Constant.Activities.Start.name());
        LoadActivity(intent);
    }

    public void SwitchSound(View view) {
        Constant.SetSounded(this, ((ToggleButton) view).isChecked());
        playSound(R.raw.button_click);
    }

    private void LoadActivity(Intent intent) {
        // Finishing first means the started screen replaces this one, and the others start a new
        // start screen to come back.
        finish();
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.onDestroy(this);
    }

    /**
     * The stored flag is read on each click, so a switch takes effect at the next sound.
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
