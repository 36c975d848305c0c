/*
 * Stand-in for the AppsFlyer attribution SDK (an ad service that cannot be had here): each call is
 * recorded with its values in Android's log under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        Log.i("AppsFlyer", "startTracking " + devKey);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i("AppsFlyer", "sendDeepLinkData " + activity.getIntent());
    }

    public void setCustomerUserId(String id) {
        Log.i("AppsFlyer", "setCustomerUserId " + id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // The TreeMap puts the values in key order in the log; unlike the real call, no event
        // leaves the device.
        Log.i("AppsFlyer", "trackEvent " + eventName + " " + (eventValues == null ? null : new TreeMap<String, Object>(eventValues)));
    }
}
