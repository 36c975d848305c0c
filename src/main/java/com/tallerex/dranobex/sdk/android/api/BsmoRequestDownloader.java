/*
 * Runs each HTTP GET on a new thread of its own and hands the outcome to the listener on the main
 * thread. request appends the params as query parameters, reads the whole body and passes status
 * and bytes to an Answer; each start method supplies the Answer that turns them into a result.
 * respond and fail post to the main looper, so a listener never runs on the request thread. Any
 * exception, whether in the connection or inside an Answer, ends as ERROR_NETWORK with status 0.
 */
package com.tallerex.dranobex.sdk.android.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tallerex.dranobex.sdk.android.impl.common.BsmoInternalConstant;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoLogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * サービスへのリクエストです。通信は別スレッドで行い、結果はメインスレッドで返します。
 */
public class BsmoRequestDownloader {
    /**
     * Error ids for onError: ERROR_NETWORK for any thrown exception, with status 0; ERROR_HTTP
     * comes only from the file download, with the answered status.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;

    /** Requests the base URL plus path and answers the JSON object under itemKey as a map. */
    public void startRequestResponseItem(String path, HashMap<String, String> params, final String itemKey,
            final BsmoOnRequestResultListener<HashMap<String, String>> listener) {
        request(BsmoInternalConstant.getBaseUrl() + path, params, new Answer() {
            public void answer(int statusCode, byte[] body) throws Exception {
                HashMap<String, String> item = null;
                // Only a 200 is parsed; any other status still reaches onResponse, with a null
                // map, so callers must check statusCode themselves.
                if (statusCode == 200) {
                    item = new HashMap<String, String>();
                    // A body that isn't JSON, or has no object under itemKey, throws here and ends
                    // as ERROR_NETWORK. optString turns each value into text, so a number 5
                    // becomes "5".
                    JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject(itemKey);
                    for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                        String key = keys.next();
                        item.put(key, json.optString(key));
                    }
                }
                respond(listener, statusCode, item);
            }
        }, listener);
    }

    /** Requests the URL and saves a 200 answer to filePath; any other answer is an error. */
    public void startRequestResponseFile(String url, HashMap<String, String> params, final String filePath,
            final BsmoOnRequestResultListener<String> listener) {
        request(url, params, new Answer() {
            public void answer(int statusCode, byte[] body) throws Exception {
                if (statusCode != 200) {
                    fail(listener, ERROR_HTTP, statusCode);
                    return;
                }
                // A file that can't be opened or written throws and is reported as ERROR_NETWORK;
                // try-with-resources closes the stream either way.
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    out.write(body);
                }
                respond(listener, statusCode, null);
            }
        }, listener);
    }

    private interface Answer {
        void answer(int statusCode, byte[] body) throws Exception;
    }

    private static <T> void respond(final BsmoOnRequestResultListener<T> listener, final int statusCode, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onResponse(statusCode, result);
            }
        });
    }

    private static void fail(final BsmoOnRequestResultListener<?> listener, final int errorId, final int statusCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onError(errorId, statusCode);
            }
        });
    }

    private static void request(final String url, final Map<String, String> params, final Answer answer,
            final BsmoOnRequestResultListener<?> listener) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Uri.Builder encodes each value, so {b=x y} adds b=x%20y; HashMap order
                    // decides the query order. A null params map throws and ends as ERROR_NETWORK.
                    Uri.Builder uri = Uri.parse(url).buildUpon();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        uri.appendQueryParameter(param.getKey(), param.getValue());
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                    // Both limits are in milliseconds; a timeout throws and becomes ERROR_NETWORK.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int statusCode = connection.getResponseCode();
                    // Statuses of 400 and up are read from the error stream, which can be null
                    // when no body came; the body is then empty.
                    InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        for (int read; (read = in.read(buffer)) >= 0;) {
                            body.write(buffer, 0, read);
                        }
                        in.close();
                    }
                    connection.disconnect();
                    // The Answer runs on this background thread, so file writes and JSON parsing
                    // stay off the main thread and their exceptions land in the catch below.
                    answer.answer(statusCode, body.toByteArray());
                } catch (Exception e) {
                    BsmoLogUtil.e("request failed: " + url, e);
                    fail(listener, ERROR_NETWORK, 0);
                }
            }
        }, "BsmoRequestDownloader").start();
    }
}
