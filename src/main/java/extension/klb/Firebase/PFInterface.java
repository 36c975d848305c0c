/*
 * Wires Firebase into the engine in two parts. afterOnCreate stores the activity, saves the
 * instance-ID token to the GameEngineActivity preferences and turns analytics on, setting isEnable
 * only when the analytics instance was obtained; onExtensionEventRequest then logs engine events.
 * The rest drives one rewarded ad through mStatus. PreloadRewardedAd moves it to PRELOADING, and
 * the load callback moves it to LOADED or back to NOT_LOADED. ShowRewardedAd moves it to SHOWING
 * and the reward listener to REWARD_EARNED, while dismissal or a show failure returns it to
 * NOT_LOADED. Each step is reported to native code through onAdMobCallback.
 */
package extension.klb.Firebase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import klb.android.GameEngine.RClassReference;

public class PFInterface {

    private static Activity refActivity = null;
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    private static final int NOT_LOADED = 0;
    private static final int PRELOADING = 1;
    private static final int LOADED = 2;
    private static final int SHOWING = 3;
    private static final int REWARD_EARNED = 4;
    private static int mStatus = NOT_LOADED;
    private static boolean isEnable = false;
    private static RewardedAd mRewardedAd;
    private static final int PACKAGE_VER = 0;

    /**
     * The first argument is 0 for load, reward and rewarded dismissal, and 1 for load failure,
     * show failure and unrewarded dismissal. The second argument tells events within a group
     * apart, such as (0,2) for reward and (0,3) for dismissal after a reward.
     */
    public static native void onAdMobCallback(int kind, int cmd, String args);
    static public void afterInitialize() {

    }

    static public void afterOnCreate(Activity activity, Bundle savedInstanceState) {
        refActivity = activity;
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(refActivity, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        SharedPreferences prefs = refActivity.getSharedPreferences("GameEngineActivity", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // commit writes synchronously, so the token is stored before the listener
                        // returns, and a later token overwrites the same key.
                        editor.putString("[remoteToken]remoteToken", newToken);
                        editor.commit();
                    }
                }).addOnFailureListener(refActivity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(refActivity);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        } catch (Exception e) {
        }
        // isEnable depends only on obtaining the analytics instance; the token request above runs
        // regardless.
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            isEnable = true;
        }
    }

    static private RewardedAdLoadCallback getRewardedAdLoadCallback()
    {
        RewardedAdLoadCallback callback = null;
        try
        {
            callback = new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    // The loaded ad is kept for ShowRewardedAd, and native code is notified before
                    // mStatus becomes LOADED.
                    mRewardedAd = ad;
                    PFInterface.onAdMobCallback(0, 0, "onRewardedVideoAdLoaded");
                    mStatus = LOADED;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mRewardedAd = null;

                    mStatus = NOT_LOADED;
                    PFInterface.onAdMobCallback(1, 0, loadAdError.toString());
                }
            };
        }
        catch (Exception e)
        {
        }
        return callback;
    }

    static private FullScreenContentCallback getFullScreenContentCallback()
    {
        FullScreenContentCallback callback = null;
        try
        {
            callback =  new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the reference once the ad is on screen means it cannot be shown
                    // again, so the next one needs a new preload.
                    mRewardedAd = null;
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdDismissedFullScreenContent() {

                    // Status is read before the reset so the dismissal can report whether the
                    // reward listener fired: REWARD_EARNED sends (0,3), and any other status sends
                    // (1,2).
                    int prevStatus = mStatus;
                    mStatus = NOT_LOADED;
                    if(prevStatus == REWARD_EARNED)
                        PFInterface.onAdMobCallback(0, 3, "rewardedAdDidDismiss");
                    else
                        PFInterface.onAdMobCallback(1, 2, "rewardedAdDidDismiss");
                    mRewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    PFInterface.onAdMobCallback(1, 1, "onRewardedAdFailedToShow");
                    mStatus = NOT_LOADED;
                    mRewardedAd = null;
                }
            };
        }
        catch (Exception e)
        {

        }
        return callback;
    }

    static public void PreloadRewardedAd(boolean fIsNPA, String adPlacement) {
        // Only a load already in flight is skipped. From any other status, including LOADED, a new
        // load starts, and its callback replaces or clears the stored ad. There is no isEnable
        // check here.
        if (mStatus == PRELOADING) return;
        String fAdid = RClassReference.getAdUnitID();
        mStatus = PRELOADING;

        refActivity.runOnUiThread(new Runnable() {
            public void run() {
                AdRequest.Builder builder = new AdRequest.Builder();
                // The npa=1 extra asks AdMob for non-personalized ads.
                if (fIsNPA) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                RewardedAd.load(refActivity, fAdid, builder.build(), PFInterface.getRewardedAdLoadCallback());
            }
        });
    }

    static public void ShowRewardedAd() {
        if (!isEnable) return;
        // If any of these checks fails, the call is dropped without sending a callback to native
        // code.
        if (mStatus != LOADED) return;
        if (mRewardedAd == null) return;
        refActivity.runOnUiThread(new Runnable() {
            public void run() {
                mRewardedAd.setFullScreenContentCallback(PFInterface.getFullScreenContentCallback());
                mRewardedAd.show(refActivity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        PFInterface.onAdMobCallback(0, 2, "onRewarded");
                        mStatus = REWARD_EARNED;
                    }
                } );
                // Set after show is called; the reward listener later raises it to REWARD_EARNED,
                // which onAdDismissedFullScreenContent reads.
                mStatus = SHOWING;
            }
        });
    }

    static public void onExtensionEventRequest(String name, String eventName, String eventValue) {
        if (!isEnable) return;
        if (name.equals("FirebaseOnExtensionEventRequest")) {
            try {
                if (mFirebaseAnalytics != null && eventValue != null) {
                    // eventValue holds comma-separated key,value pairs
                    String tokenString = ",";
                    // Limit 0 drops trailing empty tokens, so "level,3,mode,hard" gives the pairs
                    // level=3 and mode=hard. Inputs such as "a,1,b" or "a," leave an odd count, so
                    // the event is logged with only an Error parameter.
                    String[] tokens = eventValue.split(tokenString, 0);
                    Bundle eventValues = new Bundle();
                    if ((tokens.length % 2) != 0) {
                        eventValues.putString("Error", "invalid KVP format");
                    } else {
                        for (int n = 0; n < tokens.length; n += 2) {
                            eventValues.putString(tokens[n], tokens[n + 1]);
                        }
                    }
                    mFirebaseAnalytics.logEvent(eventName, eventValues);
                }
            } catch (Exception e) {
            }
        } else if (name.equals("FCMOnExtensionEventRequest")) {

        }
    }
}
