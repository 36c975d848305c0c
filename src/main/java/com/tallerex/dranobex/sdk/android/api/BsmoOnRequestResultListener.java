package com.tallerex.dranobex.sdk.android.api;

/**
 * リクエスト結果のリスナーです。どちらもメインスレッドで呼ばれます。
 */
public interface BsmoOnRequestResultListener<T> {
    void onResponse(int statusCode, T result);

    /** No answer came: errorId tells why, statusCode is 0. */
    void onError(int errorId, int statusCode);
}
