// Stand-in for the Appodeal ads SDK, which no registry serves. No ad network is reached: the ad
// types passed to initialize count as loaded, and showing a loaded rewarded video stands for one
// watched to its end.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;

    private static int loadedTypes;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        loadedTypes |= adTypes;
    }

    public static boolean isLoaded(int adType) {
        return (loadedTypes & adType) == adType;
    }

    public static void show(Activity activity, int adType) {
        if (adType == REWARDED_VIDEO && isLoaded(adType) && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoShown();
            rewardedVideoCallbacks.onRewardedVideoFinished(1, "coins");
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        }
    }

    public static void hide(Activity activity, int adType) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }
}
