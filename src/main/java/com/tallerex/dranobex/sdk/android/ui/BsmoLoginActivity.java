package com.tallerex.dranobex.sdk.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.tallerex.dranobex.sdk.android.api.Dranobex;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoLogUtil;

import jp.dranobex.chat.BsmoLobiManager;

import klb.android.lovelive.R;

/**
 * ブシモのログインページを表示するActivityです。
 */
public class BsmoLoginActivity extends BsmoWebActivity {
    /**
     * Static holder of the most recently created instance; null when none is alive.
     */
    public static BsmoLoginActivity sharedInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedInstance = this;
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so destroying an older activity
        // after a newer one was created keeps the newer reference.
        if (sharedInstance == this) {
            sharedInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void shouldOverrideUrlLoadingApp(WebView view, String url) {

        // Sign-up and the signed-in case both finish this activity after handing work off.
        if (url.startsWith("app://yes")) {
            // 新規登録する
            Dranobex.getSharedInstance().oauthAuthorization(this);
            this.finish();
        } else if (url.startsWith("app://logined")) {
            // ログイン済み

            // コールバック用のActivityに処理を渡す
            Intent intent = new Intent(getApplicationContext(), BsmoOAuthCallbackActivity.class);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            this.finish();
        } else if (url.startsWith("app://no")) {
            // 登録せずにアプリを起動する
            if (Dranobex.getSharedInstance().isSDK()) {
                // SDKモードの場合、そのままActivityを閉じる
                this.finish();
            } else {
                // SDKモード以外の場合、ブラウザーでhttps://www.dranobex.jp/m/を開く
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dranobex.jp/m/"));
                // In this branch the activity stays open; only the SDK-mode branch finishes it.
                startActivity(intent);
            }

        }else if(url.startsWith("app://chat2?")){

            //クエリパラメータを取り出すようにする。
            if (BsmoLobiManager.getSharedInstance().isEnableLobi() == false){
                // When isEnableLobi() is false, the chat link only shows an error alert and
                // nothing opens.
                BsmoHelpers.alert(getString(Dranobex.getSharedInstance().getResourceId(R.string.bsmo_error_title_open_app,
                        "string","bsmo_error_title_open_app")),
                        getString(Dranobex.getSharedInstance().getResourceId(R.string.bsmo_error,"string","bsmo_error")));
            }else {
                //クエリ情報からClientIdを取りだす処理
                Uri uri = Uri.parse(url);
                String clientId = uri.getQueryParameter("clientId");
                String encryptedExId = uri.getQueryParameter("encryptedExId");
                String encryptIv = uri.getQueryParameter("encryptIv");
                // All three query values must be present to open chat for that account. If any one
                // is missing, the overload without account data is used.
                if ((clientId != null) && (encryptedExId != null) && (encryptIv != null)){
                    BsmoLogUtil.d("openLobiChat", "switchAccount with clientId:" + clientId + ", encryptedExId:" + encryptedExId + ", encryptIv" + encryptIv);
                    BsmoLobiManager.getSharedInstance().presentLobiChat(clientId,encryptedExId,encryptIv, BsmoLoginActivity.this);
                }else {
                    BsmoLogUtil.d("openLobiChat", "switchAccount without clientId, encryptedExId, encryptIv");
                    BsmoLobiManager.getSharedInstance().presentLobiChat(BsmoLoginActivity.this);
                }
            }

        }
    }
}
