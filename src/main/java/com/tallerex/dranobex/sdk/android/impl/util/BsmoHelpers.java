/*
 * Process-wide static state for the SDK: the application context, a main-thread Handler and the
 * activity in front. setup must run before the other methods, since preferences, the data
 * directory and alerts all read that state; GameEngineActivity and every BsmoBaseActivity call it
 * from onCreate. The lifecycle callbacks registered in setup keep currentActivity on the most
 * recently resumed activity, and alert shows its dialog there.
 */
package com.tallerex.dranobex.sdk.android.impl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import jp.dranobex.chat.BsmoLobiManager;

/**
 * SDK全体で使うヘルパーです。setupでアプリのコンテキストを覚え、前面のActivityを追います。
 */
public class BsmoHelpers {
    public static Handler uiHandler = null;
    private static Context sharedContext = null;
    private static Activity currentActivity = null;

    /**
     * Sets the SDK up from the game's activity: the shared context, the UI handler, the tracking
     * of the activity in front, and the chat SDK when chat is enabled.
     */
    public static void setup(Activity activity) {
        currentActivity = activity;
        // A second setup with the same application context only updates currentActivity, so the
        // callbacks are registered and the chat SDK started once per context.
        if (sharedContext == activity.getApplicationContext()) {
            return;
        }
        sharedContext = activity.getApplicationContext();
        uiHandler = new Handler(Looper.getMainLooper());
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The latest resumed activity wins; pausing leaves it in place.
            public void onActivityResumed(Activity a) {
                currentActivity = a;
            }

            public void onActivityDestroyed(Activity a) {
                // Cleared only if the destroyed activity is still the one in front, so destroying
                // an older activity keeps the newer one.
                if (currentActivity == a) {
                    currentActivity = null;
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
        BsmoLobiManager lobi = BsmoLobiManager.getSharedInstance();
        if (lobi.isEnableLobi(activity)) {
            lobi.initLobi(activity);
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getSharedContext() {
        return sharedContext;
    }

    public static SharedPreferences getSharedPreferencesPrivate() {
        return sharedContext.getSharedPreferences("dranobex_sdk", Context.MODE_PRIVATE);
    }

    public static String getDataPackageDir() {
        return sharedContext.getApplicationInfo().dataDir;
    }

    /** An alert with an OK button over the activity in front. */
    public static void alert(final String title, final String message) {
        uiHandler.post(new Runnable() {
            public void run() {
                // currentActivity is read when the post runs on the main thread, not when alert is
                // called.
                new AlertDialog.Builder(currentActivity).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
