/* Stand-in for the Lobi chat screens: records in the log ("Lobi") that the group list was shown, for which user. */
package com.kayac.lobi.sdk.chat;

import android.util.Log;

public class LobiChat {
    public enum GroupListType {
        PUBLIC
    }

    public static void presentGroupList() {
        Log.i("Lobi", "presentGroupList for " + com.kayac.lobi.sdk.LobiCoreAPI.currentUser());
    }
}
