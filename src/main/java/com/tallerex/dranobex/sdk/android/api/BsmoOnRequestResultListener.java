/*
 * Callback pair for BsmoRequestDownloader: onResponse gets the HTTP status and result, onError an
 * error id.
 */
package com.tallerex.dranobex.sdk.android.api;

/**
 * リクエスト結果のリスナーです。どちらもメインスレッドで呼ばれます。
 */
public interface BsmoOnRequestResultListener<T> {
    void onResponse(int statusCode, T result);

    /** The request failed: errorId tells why, statusCode is the answer's, or 0 when none came. */
    void onError(int errorId, int statusCode);
}
