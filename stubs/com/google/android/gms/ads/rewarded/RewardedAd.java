/*
 * Stand-in for the ad service's rewarded ad (an ad service cannot be had here). A load with an ad
 * unit id succeeds on the main looper; show reports the ad shown, then, on the main looper, the
 * reward and the dismissal, as a viewer who watches to the end. A test's own call can make the
 * next load fail, the next viewer leave early or the next show fail. Each step is recorded in the log ("AdMob").
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    public static final int VIEWER_WATCHES = 0;
    public static final int VIEWER_LEAVES = 1;
    public static final int SHOW_FAILS = 2;
    public static final int LOAD_FAILS = 3;
    private static int next = VIEWER_WATCHES;

    /** A test's own call: how the next load or show goes. */
    public static void setNext(int outcome) {
        next = outcome;
    }

    private final String adUnitId;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        Log.i("AdMob", "load " + adUnitId + " " + request);
        final boolean fails = adUnitId == null || adUnitId.isEmpty() || next == LOAD_FAILS;
        if (next == LOAD_FAILS) {
            next = VIEWER_WATCHES;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (fails) {
                    // Every failure, an empty unit id included, gives the same code 3 "No fill"
                    // here; the real service reports different codes for different causes.
                    loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill", "com.google.android.gms.ads"));
                } else {
                    loadCallback.onAdLoaded(new RewardedAd(adUnitId));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * No ad is drawn and the activity goes unused; the callbacks alone act out the viewer, and the
     * shown and impression calls come synchronously inside show.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        final int outcome = next;
        next = VIEWER_WATCHES;
        Log.i("AdMob", "show " + adUnitId + " outcome " + outcome);
        if (outcome == SHOW_FAILS) {
            callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad could not be shown", "com.google.android.gms.ads"));
            return;
        }
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (outcome == VIEWER_WATCHES) {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                }
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
