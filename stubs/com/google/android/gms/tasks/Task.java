/*
 * Stand-in for Google Play services' Task: the work runs when a listener is added, with that
 * listener's activity, and the listener is answered on the main looper.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    public interface Work<T> {
        T run(Context context) throws Exception;
    }

    private final Work<T> work;
    private boolean done = false;
    private T result;
    private Exception failure;

    public Task(Work<T> work) {
        this.work = work;
    }

    /**
     * Runs the work on the caller's thread when the first listener is added; a library task runs
     * without waiting for listeners.
     */
    private void complete(Context context) {
        if (!done) {
            done = true;
            try {
                result = work.run(context);
            } catch (Exception e) {
                failure = e;
            }
        }
    }

    public Task<T> addOnSuccessListener(Activity activity, final OnSuccessListener<? super T> listener) {
        complete(activity);
        if (failure == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        complete(activity);
        if (failure != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onFailure(failure);
                }
            });
        }
        return this;
    }
}
