/* Stand-in for AppsFlyer's install-referrer receiver: records the referrer in the log ("AppsFlyer"). */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logged; the real receiver keeps the referrer for attribution.
        Log.i("AppsFlyer", "installReferrer " + intent.getStringExtra("referrer"));
    }
}
