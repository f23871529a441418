/*
 * Holds the enums shared by the screens and static helpers over the default SharedPreferences:
 * coin and statistics counters, the advert counter and off switch, and the sound flag, plus
 * language and alphabet lookup, advert SDK start-up, one shared MediaPlayer and the info dialog.
 * Counters go through addToCounter, which reads, adds and writes back with apply. The player is
 * process-wide: getMp releases the previous one before making the next, and onDestroy releases it,
 * so at most one click sound exists at a time.
 */
package com.garbevan.cityquiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.tapjoy.Tapjoy;

import java.util.Locale;

/**
 * Shared settings, counters and helpers of all screens. Everything that is kept lives in the
 * default SharedPreferences.
 */
public class Constant {

    public enum Categories {Europe, Asia, Usa, SouthAmerica, Africa, Australian}

    public enum DbType {Game, Achiv}

    public enum Activities {Start, Category, Game}

    public enum Languages {Russian, English, Deutch, France, Spain, Portugal}

    public enum Lifelines {Skip, Remove, CheckOne, OpenOne}

    public enum Socials {Twitter, VK, Google_Plus, Facebook}

    /**
     * Installed-package count recorded by the first LoadAdvert; 0 until then.
     */
    public static int StartPackagesCount = 0;
    /**
     * When true the shop shows and sells the _sale packs.
     */
    public static Boolean isPromo = false;

    private static MediaPlayer mp;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key counts as 0. Returns the sum written, e.g. 4 stored coins plus -4 writes and
     * returns 0; apply writes to disk later, but the next read already sees the new value.
     */
    private static int addToCounter(Context context, String key, int count) {
        int total = prefs(context).getInt(key, 0) + count;
        prefs(context).edit().putInt(key, total).apply();
        return total;
    }

    public static int GetCoins(Context context) {
        return prefs(context).getInt("coins", 0);
    }

    /**
     * Adds count coins (a negative count spends them) and returns the new total.
     */
    public static Integer AddCoins(Context context, int count) {
        return addToCounter(context, "coins", count);
    }

    /**
     * These only add to statistics counters and return nothing; the coin balance is not changed.
     */
    public static void SetBonusCoins(Context context, int count) {
        addToCounter(context, "stat_bonus_coins", count);
    }

    public static void SetStatCoins(Context context, int count) {
        addToCounter(context, "stat_coins", count);
    }

    public static void SetBuyCoins(Context context, int count) {
        addToCounter(context, "stat_buy_coins", count);
    }

    public static void SetLifelinesUsed(Context context, int count) {
        addToCounter(context, "stat_lifelines_used", count);
    }

    public static void SetStatLettersCount(Context context, int count) {
        addToCounter(context, "stat_letters", count);
    }

    public static void SetStatWordsCount(Context context, int count) {
        addToCounter(context, "stat_words", count);
    }

    public static void SetWithoutLifelines(Context context, int count) {
        addToCounter(context, "stat_without_lifelines", count);
    }

    public static void AddRateCount(Context context, int count) {
        addToCounter(context, "rate_count", count);
    }

    /**
     * Replaces the stored tapjoy_points value with points; it does not add to it.
     */
    public static void GetTapJoyPoints(Context context, int points) {
        prefs(context).edit().putInt("tapjoy_points", points).apply();
    }

    public static int GetAdvertCount(Context context) {
        return prefs(context).getInt("advert_count", 0);
    }

    /**
     * Adds count to the rounds since the last interstitial; 0 sets that count back to 0.
     */
    public static void AddAdvertCount(Context context, int count) {
        // Example: counts 1 and 1 give 2; a 0 then starts again from 0.
        if (count == 0) {
            prefs(context).edit().putInt("advert_count", 0).apply();
        } else {
            addToCounter(context, "advert_count", count);
        }
    }

    public static boolean isDisabledAdvert(Context context) {
        return prefs(context).getBoolean("advert_disabled", false);
    }

    public static void DisableAdvert(Context context) {
        prefs(context).edit().putBoolean("advert_disabled", true).apply();
    }

    /**
     * A purchase (bought true) turns adverts off first. Answers whether adverts are still on.
     */
    public static boolean ShowAdvert(Context context, Boolean bought) {
        // Turning off is one-way here: nothing in this class sets advert_disabled back to false.
        if (bought) {
            DisableAdvert(context);
        }
        return !isDisabledAdvert(context);
    }

    public static void ShowAdvert(Activity activity) {
        // Shows an interstitial only when the SDK reports one loaded; otherwise nothing is shown
        // and the call does not wait.
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
        }
    }

    public static void LoadAdvert(Activity activity) {
        // Both ad SDKs are started on every call, and every onCreate of the start screen makes
        // one.
        Appodeal.initialize(activity, "appodeal-app-key",
                Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.REWARDED_VIDEO);
        Tapjoy.connect(activity.getApplicationContext(), "tapjoy-sdk-key");
        // Recorded once per process: later calls keep the first count.
        if (StartPackagesCount == 0) {
            StartPackagesCount = GetPackageCount(activity);
        }
    }

    public static int GetPackageCount(Context context) {
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    public static Languages GetLang(Context context) {
        // Only the language code is read, so every region of a language maps alike; unlisted
        // languages get English.
        switch (Locale.getDefault().getLanguage()) {
            case "ru":
                return Languages.Russian;
            case "de":
                return Languages.Deutch;
            case "fr":
                return Languages.France;
            case "es":
                return Languages.Spain;
            case "pt":
                return Languages.Portugal;
            default:
                return Languages.English;
        }
    }

    /**
     * The upper-case alphabet of a language, one letter a string.
     */
    public static String[] GetLetters(Languages language) {
        String letters;
        switch (language) {
            case Russian:
                letters = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
                break;
            case Deutch:
                letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ";
                break;
            case Spain:
                letters = "ABCDEFGHIJKLMNÑOPQRSTUVWXYZ";
                break;
            // English, French and Portuguese use the plain Latin alphabet.
            default:
                letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                break;
        }
        return letters.split("");
    }

    public static String GetLocalization(Context context, String key) {
        // Looks the string up by resource name at run time; an unknown name gives id 0, for which
        // getString throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }

    public static boolean GetSounded(Context context) {
        // Sound is on until the player turns it off.
        return prefs(context).getBoolean("sounded", true);
    }

    public static void SetSounded(Context context, boolean sounded) {
        prefs(context).edit().putBoolean("sounded", sounded).apply();
    }

    /**
     * Releases the player made before and returns a new one for the sound, or null where it
     * cannot play.
     */
    public static MediaPlayer getMp(Context context, int resId) {
        // Releasing first keeps a single native player alive however many clicks come.
        onDestroy(context);
        mp = MediaPlayer.create(context, resId);
        return mp;
    }

    public static void onDestroy(Context context) {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    /**
     * Sets the view's background resource; null removes the background.
     */
    public static void setBack(Context context, View view, Integer resId) {
        if (resId == null) {
            view.setBackground(null);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * Shows text in a titleless custom-styled dialog whose OK button plays the click when sound is
     * on and then dismisses it.
     */
    public static void ShowInfoMessage(final Activity activity, String text) {
        final Dialog dialog = new Dialog(activity, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);

        ((TextView) dialog.findViewById(R.id.InfoTextView)).setText(text);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonInfoOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GetSounded(activity)) {
                    // The shared player, so a sound still playing from the screen is released
                    // here.
                    MediaPlayer player = getMp(activity, R.raw.button_click);
                    if (player != null) player.start();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
