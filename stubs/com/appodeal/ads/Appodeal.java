/*
 * Stand-in for the Appodeal ad SDK, which cannot be had here. It shows no ads: a rewarded video
 * "plays" blank at once and reports to the registered callbacks; other ad types only log.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;

    private static final String TAG = "Appodeal";

    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static Activity videoActivity;

    /**
     * Told when the SDK has started, with the errors of the ad networks that failed.
     */
    public interface InitializationCallback {
        void onInitializationFinished(List<String> errors);
    }

    public static void initialize(Activity activity, String appKey, int adTypes, InitializationCallback callback) {
        Log.i(TAG, "initialize types " + adTypes);
        // Called before initialize returns; the Appodeal SDK calls it back later.
        callback.onInitializationFinished(Collections.emptyList());
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    /**
     * A rewarded video plays at once unless one is already playing in that activity.
     */
    public static void show(Activity activity, int adType) {
        Log.i(TAG, "show type " + adType);
        final RewardedVideoCallbacks callbacks = rewardedVideoCallbacks;
        if (adType != REWARDED_VIDEO || callbacks == null || videoActivity == activity) {
            return;
        }
        videoActivity = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            callbacks.onRewardedVideoShown();
            callbacks.onRewardedVideoFinished(1, "reward");
            videoActivity = null;
            callbacks.onRewardedVideoClosed(true);
        });
    }

    public static void hide(Activity activity, int adType) {
        Log.i(TAG, "hide type " + adType);
    }

    public static void destroy(int adType) {
        Log.i(TAG, "destroy type " + adType);
    }
}
