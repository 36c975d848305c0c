/* Stand-in for FOX's install-referrer receiver: records the referrer in the log ("FOX"). */
package jp.appAdForce.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("FOX", "installReferrer " + intent.getStringExtra("referrer"));
    }
}
