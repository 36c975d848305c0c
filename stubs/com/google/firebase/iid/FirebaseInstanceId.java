/*
 * Stand-in for Firebase's instance id (its service cannot be had here): the token is made on the
 * device once and kept in the app's "firebase_iid" preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(new Task.Work<InstanceIdResult>() {
            public InstanceIdResult run(Context context) {
                SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
                String token = prefs.getString("token", null);
                if (token == null) {
                    // A random UUID here; the library's token is issued by Firebase's servers.
                    token = UUID.randomUUID().toString();
                    prefs.edit().putString("token", token).commit();
                }
                return new InstanceIdResult(token);
            }
        });
    }
}
