/*
 * Holds the service URLs. URL_LOGIN and URL_OAUTH_AUTHORIZE are fixed from URL_BASE when the class
 * loads, while getBaseUrl, used for the person API request, reads the property on every call.
 */
package com.tallerex.dranobex.sdk.android.impl.common;

/**
 * SDK内部で使うURLなどの定数です。
 */
public class BsmoInternalConstant {
    /** The service's base URL; the system property dranobex.base_url points a run elsewhere. */
    public static final String URL_BASE = "https://www.dranobex.jp/";
    public static final String URL_LOGIN = URL_BASE + "m/login/sdk.htm";
    public static final String URL_OAUTH_AUTHORIZE = URL_BASE + "oauth/authorize";
    public static final String PATH_PERSON_SELF = "rest/wapi/person/@me/@self/";

    public static String getBaseUrl() {
        return System.getProperty("dranobex.base_url", URL_BASE);
    }
}
