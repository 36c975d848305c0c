/*
 * Maps page-type action strings to dashboard URLs and shows them in the SDK's web activities. The
 * one-argument go picks the login or dashboard-top action from whether Dranobex reports a current
 * user. The other go overloads pass the action through action2Url. Depending on isSDK() and, for
 * the three-argument form, the modal flag, they either launch a new BsmoLoginActivity for a result
 * or redirect a web activity that is already open. openUrl skips the mapping and always launches a
 * new BsmoLoginActivity.
 */
package com.tallerex.dranobex.sdk.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tallerex.dranobex.sdk.android.api.BsmoUser;
import com.tallerex.dranobex.sdk.android.api.Dranobex;
import com.tallerex.dranobex.sdk.android.impl.common.BsmoInternalConstant;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoLogUtil;

import jp.dranobex.chat.BsmoLobiManager;

import klb.android.lovelive.R;

/**
 * ダッシュボードへ遷移するユーティリティーです。
 */
public class BsmoDashboard {
    /**
     * Action keys accepted by go and action2Url. ACTION_REGISTER has no branch in action2Url, so
     * it resolves to the default mobile top page like any other unmatched string.
     */
    public static final String ACTION_TOP = "top";
    public static final String ACTION_MYAPPS = "myapps";
    public static final String ACTION_MYPAGE = "mypage";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_INAPPLOGIN = "inapplogin";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_APP_TOP = "apptop";
    public static final String ACTION_GAME = "game";
    public static final String ACTION_CHAT = "chat";
    public static final String ACTION_DASHBOARD_TOP = "dashboardtop";

    /**
     * Private constructor: the class only offers static methods.
     */
    private BsmoDashboard() {

    }

    /**
     * ダッシュボードへ遷移します。
     */
    public static void go(Context context) {
        //ログイン状態の場合は、dashboardtopへ遷移させる。

        BsmoUser user = Dranobex.getSharedInstance().getCurrentUser();
        // A null current user means nobody is signed in, so the login page is shown instead of the
        // dashboard top.
        if (user == null){

            go(context,ACTION_LOGIN);
        }else{
            go(context,ACTION_DASHBOARD_TOP);

        }
    }

    /**
     * ダッシュボードへ遷移します。
     *
     * @param action 遷移ページ種別
     */
    public static void go(Context context, String action) {

        BsmoLogUtil.d("DranobexSDK BsmoDashboard", "gogo dashboard " + action);

        String url = action2Url(action);
        // In SDK mode context must be an Activity, because it is cast to start the page for a
        // result with request code 0.
        if (Dranobex.getSharedInstance().isSDK()) {
            // SDKモードの場合、ActivityでWebViewを開く

            Intent intent = new Intent(context, BsmoLoginActivity.class);
            intent.putExtra("url", url);
            // Only the login action sets the cantClose extra to true; every other action omits it.
            if(ACTION_LOGIN.equals(action)){
                intent.putExtra("cantClose", true);
            }
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            // SDKモード以外の場合、すでに開いているBsmoLoginActivityがあれば、そこで指定ページを開く
            BsmoLoginActivity act = BsmoLoginActivity.sharedInstance;
            // sharedInstance is set in BsmoLoginActivity.onCreate and cleared in onDestroy. A null
            // here means no login activity is open, and the call does nothing.
            if(act != null){
                act.go(url);
            }
        }
    }

    /**
     * ダッシュボードをWebViewで表示します。
     *
     * @param action 遷移ページ
     * @param modal  モーダルモードにするかどうか
     */
    public static void go(Context context, String action, boolean modal) {

        BsmoLogUtil.d("DranobexSDK BsmoDashboard", "go dashboard " + action);

        String url = action2Url(action);
        // Modal always starts a new BsmoLoginActivity with request code 9999, like openUrl.
        // Non-modal reuses the foreground activity and does nothing if it is not one of the SDK
        // web activities.
        if (modal) {
            // Modalモードの場合、新しくBsmoLoginActivityを開いて表示する
            Intent intent = new Intent(context, BsmoLoginActivity.class);
            intent.putExtra("url", url);
            if(ACTION_LOGIN.equals(action)){
                intent.putExtra("cantClose", true);
            }
            ((Activity) context).startActivityForResult(intent, 9999);
        } else {
            if (Dranobex.getSharedInstance().isSDK()) {
                // SDKモードの場合、既存のを上書きする
                Activity current = BsmoHelpers.getCurrentActivity();
                // BsmoLoginActivity extends BsmoWebActivity, so a foreground login page is
                // redirected here too.
                if (current != null && current instanceof BsmoWebActivity) {
                    ((BsmoWebActivity) current).go(url);
                }
            } else {
                // SDKモード以外でModal以外の場合、現在のActivityの種類に応じて上書きする
                Activity current = BsmoHelpers.getCurrentActivity();
                if (current != null) {
                    if (current instanceof BsmoWebActivity) {
                        ((BsmoWebActivity) current).go(url);
                    } else if (current instanceof BsmoLoginActivity) {
                        ((BsmoLoginActivity) current).go(url);
                    }
                }
            }
        }
    }

    /**
     * Opens any URL in a new BsmoLoginActivity with request code 9999, without mapping an action;
     * context must be an Activity.
     */
    public static void openUrl(Context context, String url) {

        Intent intent = new Intent(context, BsmoLoginActivity.class);
        intent.putExtra("url", url);
        ((Activity) context).startActivityForResult(intent, 9999);
    }


    protected static String action2Url(String action) {
        // Default for unmatched actions. A null action also lands here, because equals is called
        // on the constants and null matches none of them.
        String url = "https://www.dranobex.jp/m/";

        if (ACTION_TOP.equals(action)) {
            url = "https://www.dranobex.jp/m/";
        } else if (ACTION_MYAPPS.equals(action)) {
            url = "https://www.dranobex.jp/m/apps/my_apps.htm";
        } else if (ACTION_MYPAGE.equals(action)) {
            url = "https://www.dranobex.jp/m/dashboard/?to=mypage";
        } else if (ACTION_LOGIN.equals(action)) {
            url = BsmoInternalConstant.URL_LOGIN;
        } else if (ACTION_INAPPLOGIN.equals(action)) {
            url = "https://www.dranobex.jp/m/login/";
        } else if (ACTION_APP_TOP.equals(action)) {
            // Reads the app id string through the foreground activity's resources and puts it in
            // the key query parameter.
            url = String.format("https://www.dranobex.jp/m/apps/detail.htm?key=%s", BsmoHelpers.getCurrentActivity().getString(Dranobex.getSharedInstance().getResourceId(R.string.bsmo_app_id, "string", "bsmo_app_id")));
        } else if (ACTION_DASHBOARD_TOP.equals(action)){
            //ダッシュボードのトップページはbundle内のindex.htmlに切り替える
            boolean isEnableLobi = BsmoLobiManager.getSharedInstance().isEnableLobi();
            // The dashboard top is a bundled asset page, and isEnableLobi() chooses the variant:
            // true gives index.html, false gives index_nochat.html.
            if (isEnableLobi == true){
                //Lobi対応ページ
                url = "file:///android_asset/bsmo_html/index.html";
            }else {
                //Lobi非対応ページ
                url = "file:///android_asset/bsmo_html/index_nochat.html";
            }
        } else if (ACTION_GAME.equals(action)) {
            url = "https://www.dranobex.jp/m/dashboard/?to=apps";
        } else if (ACTION_CHAT.equals(action)){
            //ここのURLもisSDK()の結果で変わる。
            if (Dranobex.getSharedInstance().isSDK()){

                // The chat target depends on SDK mode: chat_db in SDK mode, chat2 otherwise.
                url = "https://www.dranobex.jp/m/dashboard/?to=chat_db";
            }else {
                url = "https://www.dranobex.jp/m/dashboard/?to=chat2";

            }
        }
        return url;
    }
}
