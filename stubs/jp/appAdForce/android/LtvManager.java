/* Stand-in for FOX's LTV reports: records each conversion with its parameters in the log ("FOX"). */
package jp.appAdForce.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class LtvManager {
    private final Map<String, Object> params = new TreeMap<String, Object>();

    public LtvManager(AdManager adManager) {
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addParam(String key, int value) {
        params.put(key, value);
    }

    public void sendLtvConversion(int ltvPointId, String userId) {
        Log.i("FOX", "sendLtvConversion " + ltvPointId + " " + userId + " " + params);
        params.clear();
    }
}
