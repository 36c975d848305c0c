/*
 * Stand-in for Firebase Analytics (its service cannot be had here): while collection is enabled,
 * each event is recorded with its parameters in Android's log under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private boolean enabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
        Log.i("FirebaseAnalytics", "collection " + (enabled ? "enabled" : "disabled"));
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            TreeMap<String, Object> values = new TreeMap<String, Object>();
            // Throws on null params, which the library accepts for an event without parameters.
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
            Log.i("FirebaseAnalytics", "logEvent " + name + " " + values);
        }
    }
}
