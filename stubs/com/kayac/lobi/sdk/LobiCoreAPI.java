/*
 * Stand-in for the Lobi chat SDK's user API: signup needs a set-up client id and a name and starts
 * the user with that name and no icon; the icon needs a readable file, and the name is kept. Each
 * call answers its callback once, on the main looper, and is recorded in the log ("Lobi").
 */
package com.kayac.lobi.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class LobiCoreAPI {
    public interface APICallback {
        int SUCCESS = 0;
        int ERROR = 1;

        void onResult(int code, JSONObject response);
    }

    static String userName;
    static String userIcon;

    public static void signupWithBaseName(String baseName, String encryptedExId, String encryptIv, APICallback callback) {
        if (LobiCore.clientId == null || LobiCore.clientId.isEmpty()) {
            answer(callback, "signup", "no client id");
        } else if (baseName == null || baseName.isEmpty()) {
            answer(callback, "signup", "no name");
        } else {
            userName = baseName;
            userIcon = null;
            answer(callback, "signup " + baseName + (encryptedExId != null ? " with exId" : ""), null);
        }
    }

    public static void updateUserIcon(File icon, APICallback callback) {
        if (icon == null || !icon.isFile() || !icon.canRead()) {
            answer(callback, "updateUserIcon", "icon not readable: " + icon);
        } else {
            userIcon = icon.getAbsolutePath();
            answer(callback, "updateUserIcon " + userIcon, null);
        }
    }

    public static void updateUserName(String name, APICallback callback) {
        userName = name;
        answer(callback, "updateUserName " + name, null);
    }

    public static String currentUser() {
        return userName + " with icon " + userIcon;
    }

    private static void answer(final APICallback callback, String call, String error) {
        Log.i("Lobi", call + (error == null ? " ok" : " failed: " + error));
        final int code = error == null ? APICallback.SUCCESS : APICallback.ERROR;
        final JSONObject response = new JSONObject();
        try {
            if (error == null) {
                response.put("success", "1");
            } else {
                response.put("success", "0").put("error", new JSONArray().put(error));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(code, response);
            }
        });
    }
}
