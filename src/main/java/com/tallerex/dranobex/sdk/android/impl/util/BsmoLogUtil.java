/*
 * Thin wrappers over android.util.Log: the one-argument d and the e with a Throwable use the fixed
 * TAG, the others take the caller's tag.
 */
package com.tallerex.dranobex.sdk.android.impl.util;

import android.util.Log;

/**
 * SDKのログ出力です。
 */
public class BsmoLogUtil {
    private static final String TAG = "DranobexSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
