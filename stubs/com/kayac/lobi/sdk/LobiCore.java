/*
 * Stand-in for the Lobi chat SDK (not served, and its service cannot be had here): setup keeps the
 * context and the client id that the chat calls need.
 */
package com.kayac.lobi.sdk;

import android.content.Context;
import android.util.Log;

public class LobiCore {
    static Context context;
    static String clientId;

    public static void setup(Context context) {
        LobiCore.context = context.getApplicationContext();
        Log.i("Lobi", "setup");
    }

    public static void setup(Context context, String clientId) {
        setup(context);
        LobiCore.clientId = clientId;
    }
}
