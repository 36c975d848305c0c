/* Stand-in for FOX's session analytics: records each session start in the log ("FOX"). */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {
    public static void sendStartSession(Context context) {
        Log.i("FOX", "sendStartSession " + context.getPackageName());
    }
}
