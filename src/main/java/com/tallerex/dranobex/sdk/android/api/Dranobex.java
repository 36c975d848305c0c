/*
 * Singleton front of the account SDK: the signed-in user is kept in memory and the access token in
 * the SDK's private preferences. Sign-in starts at authorization (the login page) or
 * oauthAuthorization (the browser), and the callback URI comes back to oauthCallback or
 * twitterCallback. oauthCallback keeps a token only after the person API has accepted it. Resource
 * lookups go through getResourceId, so an id absent from the app's resources falls back to the
 * resource of the same name. BsmoHelpers.setup must run first, since preferences and resources
 * come from its shared context.
 */
package com.tallerex.dranobex.sdk.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.tallerex.dranobex.sdk.android.impl.common.BsmoInternalConstant;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers;
import com.tallerex.dranobex.sdk.android.ui.BsmoDashboard;
import com.tallerex.dranobex.sdk.android.ui.BsmoLoginActivity;

import java.util.HashMap;

import klb.android.lovelive.R;

/**
 * SDKの入口です。アクセストークンはSDKのプライベート設定の"access_token"に保存します。
 */
public class Dranobex {
    private static Dranobex sharedInstance = null;
    /**
     * Held only in memory: after the process restarts, isAuthorized can be true while this is null
     * until oauthCallback runs again.
     */
    private BsmoUser currentUser = null;

    public static synchronized Dranobex getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Dranobex();
        }
        return sharedInstance;
    }

    /**
     * Only checks that some token is stored; the token isn't checked with the service here, and no
     * current user is needed.
     */
    public boolean isAuthorized() {
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return BsmoHelpers.getSharedPreferencesPrivate().getString("access_token", null);
    }

    public BsmoUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(BsmoUser user) {
        currentUser = user;
    }

    /** Forgets the access token and the user. */
    public void removeUserInfo() {
        // commit writes synchronously, so isAuthorized is already false when this returns.
        BsmoHelpers.getSharedPreferencesPrivate().edit().remove("access_token").commit();
        currentUser = null;
    }

    /** Opens the login page. */
    public void authorization(Activity activity) {
        BsmoDashboard.go(activity, BsmoDashboard.ACTION_LOGIN);
    }

    /** Opens the service's OAuth authorization page in the browser; it answers to the callback scheme. */
    public void oauthAuthorization(Activity activity) {
        Uri uri = Uri.parse(BsmoInternalConstant.URL_OAUTH_AUTHORIZE).buildUpon()
                .appendQueryParameter("consumer_key", getString(activity, R.string.bsmo_consumer_key, "bsmo_consumer_key"))
                .appendQueryParameter("callback", getString(activity, R.string.bsmo_callback_scheme, "bsmo_callback_scheme") + "://")
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Takes the access token that the callback carries, loads its user through the person API,
     * stores both and closes the callback screen; shows bsmo_error when there is no token or the
     * request fails.
     */
    public void oauthCallback(Uri uri, final Activity activity) {
        final String token = uri.getQueryParameter("access_token");
        // An absent or empty token shows the error at once and sends no request.
        if (token == null || token.isEmpty()) {
            showError(activity);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", token);
        params.put("consumerKey", getString(activity, R.string.bsmo_consumer_key, "bsmo_consumer_key"));
        // The token is checked by loading the person API's self entry; the listener runs on the
        // main thread, so finish and the alert are called there.
        new BsmoRequestDownloader().startRequestResponseItem(BsmoInternalConstant.PATH_PERSON_SELF, params, "entry",
                new BsmoOnRequestResultListener<HashMap<String, String>>() {
                    @Override
                    public void onResponse(int statusCode, HashMap<String, String> result) {
                        // A non-200 status comes with a null result, so it has to be rejected
                        // before a user is built; the token is then never stored.
                        if (statusCode != 200) {
                            showError(activity);
                            return;
                        }
                        // Stored only after the service answered 200, so an unknown token leaves
                        // isAuthorized false.
                        BsmoHelpers.getSharedPreferencesPrivate().edit().putString("access_token", token).commit();
                        setCurrentUser(new BsmoUser(result));
                        activity.finish();
                    }

                    @Override
                    public void onError(int errorId, int statusCode) {
                        showError(activity);
                    }
                });
    }

    /** Goes on with the login in the SDK's web screen at the page that "done" names. */
    public void twitterCallback(Uri uri, Activity activity) {
        Intent intent = new Intent(activity, BsmoLoginActivity.class);
        // A callback without done passes a null url to the login screen.
        intent.putExtra("url", uri.getQueryParameter("done"));
        activity.startActivity(intent);
        activity.finish();
    }

    public boolean isSDK() {
        return BsmoHelpers.getSharedContext().getResources().getBoolean(R.bool.bsmo_is_sdk);
    }

    /** The id when the app has it, else the app's resource of that type and name. */
    public int getResourceId(int id, String type, String name) {
        Context context = BsmoHelpers.getSharedContext();
        try {
            // getResourceName throws NotFoundException for an id that this app's resources lack;
            // only that throw matters, and the returned name is unused.
            context.getResources().getResourceName(id);
            return id;
        } catch (Resources.NotFoundException e) {
            // getIdentifier answers 0 when no resource of that name and type exists.
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }
    }

    private String getString(Context context, int id, String name) {
        return context.getString(getResourceId(id, "string", name));
    }

    private void showError(Context context) {
        BsmoHelpers.alert(null, getString(context, R.string.bsmo_error, "bsmo_error"));
    }
}
