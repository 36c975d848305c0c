/*
 * Stand-in for the FOX (AppAdForce) tracking SDK (an ad service that cannot be had here): each
 * call is recorded with its values in Android's log under the tag "FOX".
 */
package jp.appAdForce.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdManager {
    public AdManager(Context context) {
        Log.i("FOX", "AdManager " + context.getPackageName());
    }

    public static void updateFrom2_10_4g() {
        Log.i("FOX", "updateFrom2_10_4g");
    }

    public void sendConversion(String urlScheme) {
        Log.i("FOX", "sendConversion " + urlScheme);
    }

    public void sendReengagementConversion(Intent intent) {
        Log.i("FOX", "sendReengagementConversion " + intent.getDataString());
    }
}
