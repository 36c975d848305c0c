/*
 * Read-only view over the person API's entry map; each getter returns that key's value, or null
 * when the entry lacks it.
 */
package com.tallerex.dranobex.sdk.android.api;

import java.util.HashMap;

/**
 * ユーザー情報です。person APIの"entry"から作ります。
 */
public class BsmoUser {
    private final HashMap<String, String> entry;

    public BsmoUser(HashMap<String, String> entry) {
        this.entry = entry;
    }

    public String getUserId() {
        return entry.get("id");
    }

    public String getNickname() {
        return entry.get("nickname");
    }

    public String getThumbnailUrl() {
        return entry.get("thumbnailUrl");
    }
}
